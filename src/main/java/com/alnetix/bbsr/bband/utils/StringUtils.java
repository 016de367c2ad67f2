/*
 * String helpers: MD5 gives the lowercase 32-character hex digest of a string's UTF-8 bytes.
 * isMobileNumber accepts exactly 11 digits starting with 1 and then 3 to 9.
 */
package com.alnetix.bbsr.bband.utils;

import java.security.MessageDigest;
import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static String MD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns a negative byte into 0–255, for example -1 becomes 255 and prints
                // as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null input throws NullPointerException inside the try, and that also comes out
            // wrapped in this RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public static boolean isMobileNumber(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}

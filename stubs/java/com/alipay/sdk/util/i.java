// Stand-in for the Alipay SDK's internal utility class com.alipay.sdk.util.i, as H5AuthActivity
// uses it: url check, user-agent suffix, and reading an installed package's signature.
package com.alipay.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

public class i {

    /** A package's signature bytes. */
    public static class a {
        public byte[] a;

        public a(byte[] signature) {
            this.a = signature;
        }
    }

    /** True for a non-empty http or https url. */
    public static boolean b(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String lower = url.trim().toLowerCase();
        return (lower.startsWith("http://") && lower.length() > 7)
                || (lower.startsWith("https://") && lower.length() > 8);
    }

    /** Suffix appended to the WebView's user agent. */
    public static String c(Context context) {
        return " (AlipaySDK-stand-in)";
    }

    /** First signature of an installed package, or null when absent or on error. */
    public static a a(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info == null || info.signatures == null || info.signatures.length == 0) return null;
            Signature first = info.signatures[0];
            return first == null ? null : new a(first.toByteArray());
        } catch (Throwable t) {
            return null;
        }
    }

    /** Lower-case hex of the given bytes (null in, null out). */
    public static String a(byte[] signature) {
        if (signature == null) return null;
        StringBuilder sb = new StringBuilder(signature.length * 2);
        for (byte b : signature) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}

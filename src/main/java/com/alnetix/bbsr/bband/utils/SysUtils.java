/*
 * Writes a bitmap to the given file as a JPEG at quality 90, replacing any existing content. The
 * finally block closes the stream even when compression throws.
 */
package com.alnetix.bbsr.bband.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SysUtils {

    public static void saveBitmapToJPG(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}

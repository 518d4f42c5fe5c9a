/*
 * Converts a bitmap to PNG bytes that fit the thumbnail limit, halving the image until they do.
 */
package com.privetia.senior.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {
    /** WeChat refuses a thumbnail of more than 32 KB. */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    /**
     * The bitmap as PNG bytes, scaled down until they fit in a WeChat thumbnail.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        Bitmap scaled = bmp;
        byte[] result;
        while (true) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.PNG, 100, output);
            result = output.toByteArray();
            // Stops when the bytes fit or the width is below 2; a 400-pixel-wide image that never
            // fits goes 200, 100, 50, 25, 12, 6, 3, 1, and the bytes at width 1 are returned
            // whatever their size.
            if (result.length <= THUMB_MAX_BYTES || scaled.getWidth() < 2) {
                break;
            }
            Bitmap smaller = Bitmap.createScaledBitmap(scaled, scaled.getWidth() / 2,
                    Math.max(1, scaled.getHeight() / 2), true);
            // Each intermediate copy is recycled as soon as it is replaced, but the caller's
            // bitmap is recycled only when needRecycle asks.
            if (scaled != bmp) {
                scaled.recycle();
            }
            scaled = smaller;
        }
        if (scaled != bmp) {
            scaled.recycle();
        }
        if (needRecycle) {
            bmp.recycle();
        }
        return result;
    }
}

/*
 * Prepares bitmaps for sharing: it scales an image down to a small thumbnail and encodes a bitmap
 * as JPEG bytes.
 */
package com.brilavan.core.common.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    private static final int THUMB_SIZE = 120;

    /**
     * 缩成微信缩略图大小（thumbData 不超过 32KB）
     */
    public static Bitmap bmpCompress(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The longer side is scaled to at most 120 and images are never enlarged; for example,
        // 480×240 gives scale 0.25 and 120×60, while 100×50 stays at scale 1.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(width, height));
        // The floor of 1 keeps very thin images valid; for example, 1000×3 gives 3×0.12=0.36,
        // which rounds to 0 and becomes 1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The output is always JPEG at quality 85, whatever format the bitmap came from.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
        // The bitmap is recycled only after compress has finished, and the caller must not use it
        // afterwards when needRecycle is true.
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }
}

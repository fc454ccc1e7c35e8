package com.cyvorio.teacher.base.utils;

import android.graphics.Bitmap;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * @return the bitmap scaled to width × height, or null when the source is missing or
     * recycled, a size is not positive, or there is not enough memory
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        try {
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}

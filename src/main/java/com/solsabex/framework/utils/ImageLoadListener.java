/*
 * A no-op ImageLoader.ImageLoadListener for callers that must pass a listener but ignore the
 * bitmap.
 */
package com.solsabex.framework.utils;

import android.graphics.Bitmap;

/**
 * 不做任何处理的图片加载回调，作为 displayImage 的默认第四个参数
 */
public class ImageLoadListener implements ImageLoader.ImageLoadListener {

    @Override
    public void onLoadComplete(String url, Bitmap bitmap, Object attach) {
    }
}

package com.solsabex.framework.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载，基于 Universal-Image-Loader（内存和磁盘缓存）
 */
public class ImageLoader {

    /**
     * 图片加载完成的回调；加载失败时不回调
     */
    public interface ImageLoadListener {
        void onLoadComplete(String url, Bitmap bitmap, Object attach);
    }

    private static ImageLoader instance;

    private final com.nostra13.universalimageloader.core.ImageLoader loader;

    private ImageLoader() {
        loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(BaseApp.getAppContext()));
        }
    }

    /**
     * The first call sets up Universal-Image-Loader with the application context, unless it is
     * set up already.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Shows defaultRes while loading and when the url is empty or fails (0 = leave the view as it is).
     */
    public void displayImage(String url, ImageView imageView, int defaultRes) {
        displayImage(url, imageView, defaultRes, null);
    }

    /**
     * As above; listener hears the loaded bitmap with the ImageView as attach.
     */
    public void displayImage(String url, ImageView imageView, int defaultRes, final ImageLoadListener listener) {
        SimpleImageLoadingListener uilListener = null;
        if (listener != null) {
            uilListener = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    listener.onLoadComplete(imageUri, loadedImage, view);
                }
            };
        }
        loader.displayImage(url, imageView, buildOptions(defaultRes), uilListener);
    }

    /**
     * Loads the bitmap without a view; listener gets it with attach.
     */
    public void loadImage(String url, final Object attach, final ImageLoadListener listener) {
        loader.loadImage(url, buildOptions(0), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (listener != null) {
                    listener.onLoadComplete(imageUri, loadedImage, attach);
                }
            }
        });
    }

    public void pause() {
        loader.pause();
    }

    public void resume() {
        loader.resume();
    }

    private static DisplayImageOptions buildOptions(int defaultRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}

/*
 * Queues runnables on the main looper; they always run later, even when posted from the main
 * thread.
 */
package com.solsabex.framework.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程执行
 */
public class HandlerUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        mainHandler.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }
}

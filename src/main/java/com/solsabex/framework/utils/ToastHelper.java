/*
 * Shows a short toast from any thread: inline on the main thread, posted through HandlerUtils
 * otherwise.
 */
package com.solsabex.framework.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * 显示 Toast，可在任意线程调用
 */
public class ToastHelper {

    public static void showToast(Context context, final String msg) {
        // Uses the application context so the toast keeps no activity; with no context given it
        // falls back to BaseApp, and before onCreate nothing is shown.
        final Context ctx = context != null ? context.getApplicationContext() : BaseApp.getAppContext();
        if (ctx == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        } else {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

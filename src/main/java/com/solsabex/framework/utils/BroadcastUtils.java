/*
 * Wraps LocalBroadcastManager bound to the application context, so broadcasts stay inside the
 * process; it relies on BaseApp.onCreate having set the context.
 */
package com.solsabex.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 应用内广播
 */
public class BroadcastUtils {

    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The same receiver object must later be passed to unregisterLocalReceiver.
        LocalBroadcastManager.getInstance(BaseApp.getAppContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(BaseApp.getAppContext()).unregisterReceiver(receiver);
    }

    /**
     * Delivered asynchronously on the main thread to the receivers registered above.
     */
    public static void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(BaseApp.getAppContext()).sendBroadcast(intent);
    }
}

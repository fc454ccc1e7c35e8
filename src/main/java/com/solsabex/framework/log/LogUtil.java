/*
 * Writes debug messages to logcat and also to the "debug_service" entry of the service locator
 * when that entry is a DebugService.
 */
package com.solsabex.framework.log;

import android.util.Log;

import com.solsabex.framework.service.Framework;
import com.solsabex.framework.service.ServiceLocator;
import com.solsabex.framework.service.debug.DebugService;

/**
 * 日志：写到 logcat，debug服务开启时也写进debug日志
 */
public class LogUtil {

    private static final String TAG = "solsabex";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(msg));
        toDebugService(String.valueOf(msg));
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        // The debug line carries the tag as a prefix: tag "net", msg "ok" gives "net: ok".
        toDebugService(tag + ": " + msg);
    }

    private static void toDebugService(String line) {
        ServiceLocator locator = Framework.getInstance().getServiceLocator();
        if (locator == null) {
            return;
        }
        Object service = locator.getService("debug_service");
        // Also false when no service is registered under that name.
        if (service instanceof DebugService) {
            ((DebugService) service).log(line);
        }
    }
}

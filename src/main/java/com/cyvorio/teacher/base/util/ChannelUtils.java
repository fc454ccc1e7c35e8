/*
 * Reads the UMENG_CHANNEL entry from the app's own manifest meta-data and returns it as text. It
 * falls back to DEFAULT_CHANNEL when there is no meta-data, no such entry, an empty value, or the
 * package lookup fails.
 */
package com.cyvorio.teacher.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 渠道: the distribution channel, from the manifest's UMENG_CHANNEL meta-data.
 */
public class ChannelUtils {

    public static final String DEFAULT_CHANNEL = "official";

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                // A numeric meta-data value comes back as a non-String object, so the value is
                // compared and returned through toString.
                if (channel != null && !TextUtils.isEmpty(channel.toString())) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }
}

/*
 * Reads versionName from the package record of the given context's own package.
 */
package com.solsabex.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用版本
 */
public class VersionUtils {

    /**
     * The versionName of this package, or "" when it has none.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup and a null versionName both give an empty string, so callers never
            // get null.
            return "";
        }
    }
}

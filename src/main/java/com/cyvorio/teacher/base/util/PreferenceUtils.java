package com.cyvorio.teacher.base.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solsabex.framework.utils.BaseApp;

/**
 * App-wide settings, kept in the application's default SharedPreferences.
 */
public class PreferenceUtils {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApp.getAppContext());
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * @return the stored value, or null when the key was never set or was set to null
     */
    public static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(String key, String value) {
        if (value == null) {
            getPreferences().edit().remove(key).apply();
        } else {
            getPreferences().edit().putString(key, value).apply();
        }
    }

    public static void setString(String key, String value) {
        putString(key, value);
    }
}

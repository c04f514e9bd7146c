/*
 * Every read and write goes through the default preferences of the shared application context, so
 * GlobalConfig.init must have run first.
 */
package com.lantarix.meegasdk.core.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lantarix.meegasdk.core.app.GlobalConfig;

/**
 * Reads and writes the default shared preferences, the same file the settings screen writes.
 */
public class PreferenceUtils {
    private PreferenceUtils() {

    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(GlobalConfig.getContext());
    }

    public static boolean getPrefBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void setPrefBoolean(String key, boolean value) {
        // apply updates memory at once and writes the file in the background, so a later read in
        // this process already sees the value.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static int getPrefInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void increasePrefInt(String key) {
        // A missing key counts as 0, so the first call stores 1.
        getPreferences().edit().putInt(key, getPrefInt(key, 0) + 1).apply();
    }

    public static String getPrefString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void setPrefString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}

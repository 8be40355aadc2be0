package com.netease.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values kept in the app's default shared preferences.
 */
public class PrefHelper {

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }
}

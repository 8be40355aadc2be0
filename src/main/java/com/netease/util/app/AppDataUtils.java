/*
 * Keeps values for the life of the process in the map held by the application object, so any
 * component with a Context can share them. All three methods ignore an empty or null key: put and
 * clear do nothing, and get returns null.
 */
package com.netease.util.app;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stores values in the application-wide map of {@link MyApplication}.
 */
public class AppDataUtils {

    public static void putValue(final Context context, final String key, final Object value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The cast needs the manifest's application class to be MyApplication; any other class
        // throws ClassCastException.
        MyApplication application = (MyApplication) context.getApplicationContext();
        application.mSaveData.put(key, value);
    }

    public static Object getValue(final Context context, final String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        MyApplication application = (MyApplication) context.getApplicationContext();
        return application.mSaveData.get(key);
    }

    public static void clearValue(final Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        MyApplication application = (MyApplication) context.getApplicationContext();
        application.mSaveData.remove(key);
    }

}

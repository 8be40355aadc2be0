/*
 * Resolves a class from its fully qualified name and returns null instead of throwing when the
 * name is empty or the class cannot be loaded. A lookup checks sClassMap first and then falls back
 * to the context's class loader, all while holding a lock on that map.
 */
package com.netease.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class ClassUtils {

    private static final HashMap<String, Class<?>> sClassMap = new HashMap<String, Class<?>>();

    public static Class<?> getClass(Context context, String name) {
        synchronized (sClassMap) {
            Class clazz;
            if (!TextUtils.isEmpty(name)) {
                try {
                    clazz = sClassMap.get(name);
                    if (clazz == null) {
                        // Any failure here, including a missing class or a null context, is caught
                        // below and yields null.
                        clazz = context.getClassLoader().loadClass(name);
                    }
                } catch (Exception e) {
                    clazz = null;
                }
            } else {
                clazz = null;
            }

            return clazz;
        }
    }
}

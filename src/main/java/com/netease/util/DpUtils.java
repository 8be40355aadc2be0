/*
 * Reads the screen's density scale factor from the context's resources. For example, a 320 dpi
 * screen gives 2.0, so one dp is two pixels.
 */
package com.netease.util;

import android.content.Context;
import android.util.DisplayMetrics;

/*
 * 获取密度工具类
 */
public class DpUtils {
    public static float getDisplayDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }
}

/*
 * Records analytics events through MobileAgent, but sends only a random sample of about one call
 * in ten. Both overloads drop the event when the type (or the label) is empty or the context is
 * null. Otherwise a random draw decides whether the event reaches MobileAgent.
 */
package com.netease.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mobileanalysis.MobileAgent;

/**
 * 对用户行为进行记录,分析使用数据
 * 
 */
public class AnchorUtil {

    public static final String EVENT_MAGAZINE_OPEN = "magazine_open";
    public static final String EVENT_READ_PAGE = "read_page";
    public static final String EVENT_CLICK_SHARE = "click_share";
    public static final String EVENT_CLICK_RECOMMEND = "click_recommend";
    public static final String EVENT_DOWNLOAD_COMPELTE = "download_complete";
    public static final String EVENT_DOWNLOAD_START = "download_start";
    public static final String EVENT_DRAWER_OPEN = "drawer_open";
    public static final String EVENT_ADIMAGE_SHOW_SUCCESS = "ad_image_show_success";

    /**
     * 10%抽样
     * 
     * @param context
     * @param type
     * @param label
     */
    public static void setEvent(Context context, String type, String label) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(label))
            ;
        else {
            // Math.random() is in [0,1), so id is an integer from 0 to 99. The ten listed values
            // make a hit 10 in 100; for example, a draw of 0.173 gives 17, which is sent.
            int id = (int) (Math.random() * 100);
            if (context != null) {
                // The application context is what gets passed to MobileAgent, not whatever context
                // the caller supplied.
                context = context.getApplicationContext();
                if (id == 3 || id == 17 || id == 24 || id == 38 || id == 45 || id == 53 || id == 66
                        || id == 75 || id == 82 || id == 98)
                    MobileAgent.setEvent(context, type, label);
            }
        }
    }

    /**
     * 10%抽样
     * 
     * @param context
     * @param type
     */
    public static void setEvent(Context context, String type) {
        // Same sampling as the labelled overload, but only the type is checked and passed on.
        if (TextUtils.isEmpty(type))
            ;
        else {
            int id = (int) (Math.random() * 100);
            if (context != null) {
                context = context.getApplicationContext();
                if (id == 3 || id == 17 || id == 24 || id == 38 || id == 45 || id == 53 || id == 66
                        || id == 75 || id == 82 || id == 98)
                    MobileAgent.setEvent(context, type);
            }
        }
    }
}

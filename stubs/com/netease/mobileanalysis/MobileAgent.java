/*
 * Stand-in for the MobileAgent analytics SDK (com.netease.mobileanalysis): not the real SDK.
 * It sends nothing; it keeps the settings, session state and events it is given, which tests read.
 */
package com.netease.mobileanalysis;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileAgent {

    public static String sKey;
    public static String sMid;
    public static String sVersion;
    public static boolean sCatchingErrors;
    public static boolean sInSession;
    /** Each event as "type" or "type:label", in arrival order. */
    public static final List<String> sEvents = new ArrayList<String>();

    public static synchronized void setmCustomKey(String key) {
        sKey = key;
    }

    public static synchronized void setmCustomeMid(String mid) {
        sMid = mid;
    }

    public static synchronized void setCustomeVersion(String version) {
        sVersion = version;
    }

    public static synchronized void getErrorOnCreate(Context context) {
        sCatchingErrors = true;
    }

    public static synchronized void sessionStart(Context context) {
        sInSession = true;
    }

    public static synchronized void sessionEnd(Context context) {
        sInSession = false;
    }

    public static synchronized void setEvent(Context context, String type, String label) {
        sEvents.add(type + ":" + label);
    }

    public static synchronized void setEvent(Context context, String type) {
        sEvents.add(type);
    }
}

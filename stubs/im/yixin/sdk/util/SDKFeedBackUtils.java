/*
 * Stand-in for the Yixin SDK's error feedback: not the real SDK. Error reports go to the Android
 * log only.
 */
package im.yixin.sdk.util;

import android.util.Log;

public final class SDKFeedBackUtils {
    private static final SDKFeedBackUtils INSTANCE = new SDKFeedBackUtils();

    private SDKFeedBackUtils() {
    }

    public static SDKFeedBackUtils getInstance() {
        return INSTANCE;
    }

    public void postErrorLog(Class<?> cls, String msg, Throwable t) {
        Log.e(cls.getSimpleName(), msg, t);
    }
}

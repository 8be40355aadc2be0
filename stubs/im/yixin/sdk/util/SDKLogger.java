/*
 * Stand-in for the Yixin SDK's logger: not the real SDK. Writes to the Android log, tagged with
 * the calling class.
 */
package im.yixin.sdk.util;

import android.util.Log;

public final class SDKLogger {
    private SDKLogger() {
    }

    public static void i(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), msg);
    }

    public static void e(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), msg);
    }

    public static void e(Class<?> cls, String msg, Throwable t) {
        Log.e(cls.getSimpleName(), msg, t);
    }
}

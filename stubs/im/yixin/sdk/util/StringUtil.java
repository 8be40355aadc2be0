/*
 * Stand-in for the Yixin SDK's string helpers: not the real SDK.
 */
package im.yixin.sdk.util;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}

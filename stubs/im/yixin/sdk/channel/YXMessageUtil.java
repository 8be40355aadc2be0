/*
 * Stand-in for the Yixin SDK's message helpers: not the real SDK.
 */
package im.yixin.sdk.channel;

public final class YXMessageUtil {
    private YXMessageUtil() {
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}

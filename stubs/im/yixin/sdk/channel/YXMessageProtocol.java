/*
 * Stand-in for the Yixin SDK's message protocol: not the real SDK. The extras that tell who sent
 * an intent between the Yixin client and an app: app id, command, SDK version, app package.
 */
package im.yixin.sdk.channel;

import android.content.Intent;
import android.os.Bundle;

public class YXMessageProtocol {
    public static final String APP_ID = "yx.msg.appid";
    public static final String COMMAND = "yx.msg.command";
    public static final String SDK_VERSION = "yx.msg.sdkversion";
    public static final String APP_PACKAGE = "yx.msg.apppackage";
    public static final int VERSION = 1;

    private String appId;
    private String command;
    private int sdkVersion;
    private String appPackage;

    /** The protocol an intent carries, or null when it carries no extras. */
    public static YXMessageProtocol parseProtocol(Intent intent) {
        Bundle b = intent == null ? null : intent.getExtras();
        if (b == null) {
            return null;
        }
        YXMessageProtocol p = new YXMessageProtocol();
        p.appId = b.getString(APP_ID);
        p.command = b.getString(COMMAND);
        p.sdkVersion = b.getInt(SDK_VERSION);
        p.appPackage = b.getString(APP_PACKAGE);
        return p;
    }

    public static void put(Intent intent, String appId, String command, String appPackage) {
        intent.putExtra(APP_ID, appId).putExtra(COMMAND, command).putExtra(SDK_VERSION, VERSION)
                .putExtra(APP_PACKAGE, appPackage);
    }

    public boolean isValid() {
        return !YXMessageUtil.isBlank(appId) && !YXMessageUtil.isBlank(command) && !YXMessageUtil.isBlank(appPackage)
                && sdkVersion > 0;
    }

    public String getAppId() {
        return appId;
    }

    public String getCommand() {
        return command;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public String getAppPackage() {
        return appPackage;
    }
}

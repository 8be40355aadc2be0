/*
 * Stand-in for the Weibo client app as the SDK sees it on the device: not the real SDK or app.
 * The client counts as installed when its package is installed; it is reached by intents: an SSO
 * authorization (started for result, answered with the token bundle, or "error" in the extras)
 * and a share request (answered by an intent to the caller carrying the response extras).
 */
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class WeiboClient {
	public static final String PACKAGE = "com.sina.weibo";
	public static final String ACTION_SSO = "com.sina.weibo.action.SSO_AUTHORIZE";
	public static final String ACTION_SHARE = "com.sina.weibo.action.SHARE";
	public static final String ACTION_RESPONSE = "com.sina.weibo.action.SHARE_RESPONSE";
	public static final String EXTRA_ERR_CODE = "weibo.errCode";
	public static final String EXTRA_ERR_MSG = "weibo.errMsg";

	private WeiboClient() {
	}

	public static boolean isInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** True when the installed client has an activity for the action. */
	public static boolean handles(Context context, String action) {
		return context.getPackageManager().resolveActivity(new Intent(action).setPackage(PACKAGE), 0) != null;
	}
}

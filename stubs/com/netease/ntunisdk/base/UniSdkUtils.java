// Stand-in for the UniSDK's log helper: not the real SDK.
package com.netease.ntunisdk.base;

import android.util.Log;

public class UniSdkUtils {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}

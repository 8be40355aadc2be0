/*
 * Stand-in for the NetEase push client's PushManager: not the real SDK. The service hands this
 * install a device id when it starts, kept in the app's preferences so it stays the same across runs.
 */
package com.netease.pushclient;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	private static Context sContext;
	private static String sDevId;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void startService() {
		SharedPreferences prefs = sContext.getSharedPreferences("pushclient", Context.MODE_PRIVATE);
		sDevId = prefs.getString("dev_id", null);
		if (sDevId == null) {
			sDevId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("dev_id", sDevId).commit();
		}
	}

	public static String getDevId() {
		return sDevId;
	}
}

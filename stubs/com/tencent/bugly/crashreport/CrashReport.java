/*
 * Stand-in for Tencent Bugly's CrashReport: not the real SDK. It keeps what it is given (app id,
 * channel, version, user id) and sends no reports.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
	private static String sAppId;
	private static UserStrategy sStrategy;
	private static String sUserId;

	public static class UserStrategy {
		private final Context mContext;
		private String mAppChannel;
		private String mAppVersion;

		public UserStrategy(Context context) {
			mContext = context;
		}

		public void setAppChannel(String appChannel) {
			mAppChannel = appChannel;
		}

		public void setAppVersion(String appVersion) {
			mAppVersion = appVersion;
		}
	}

	public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
		sAppId = appId;
		sStrategy = strategy;
		Log.i("CrashReport", "init " + appId + " channel " + strategy.mAppChannel + " version " + strategy.mAppVersion);
	}

	public static void setUserId(String userId) {
		sUserId = userId;
	}
}

// Stand-in for the UniSDK's entry point: not the real SDK. The app is built with one channel,
// cc_record, whose class is com.netease.ntunisdk.SdkCCRecord. init reads the SDK's configuration,
// the app's asset unisdk.properties (APPID, ...), into the channel's props before its init runs.
package com.netease.ntunisdk.base;

import android.content.Context;

import com.netease.ntunisdk.SdkCCRecord;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SdkMgr {
	private static SdkBase inst;

	public static void init(Context ctx) {
		inst = new SdkCCRecord(ctx);
		Properties config = new Properties();
		try (InputStream in = ctx.getAssets().open("unisdk.properties")) {
			config.load(in);
		} catch (IOException e) {
			UniSdkUtils.i("UniSDK", "no configuration: " + e);
		}
		for (String key : config.stringPropertyNames()) {
			inst.setPropStr(key, config.getProperty(key));
		}
	}

	public static SdkBase getInst() {
		return inst;
	}

	public static void destroyInst() {
		inst = null;
	}
}

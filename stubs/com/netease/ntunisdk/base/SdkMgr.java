// Stand-in for the UniSDK's entry point: not the real SDK. The app is built with one channel,
// cc_record, whose class is com.netease.ntunisdk.SdkCCRecord.
package com.netease.ntunisdk.base;

import android.content.Context;

import com.netease.ntunisdk.SdkCCRecord;

public class SdkMgr {
	private static SdkBase inst;

	public static void init(Context ctx) {
		inst = new SdkCCRecord(ctx);
	}

	public static SdkBase getInst() {
		return inst;
	}

	public static void destroyInst() {
		inst = null;
	}
}

// Stand-in for the UniSDK's init callback: not the real SDK.
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
	/** 0 when the channel is ready. */
	void finishInit(int code);
}

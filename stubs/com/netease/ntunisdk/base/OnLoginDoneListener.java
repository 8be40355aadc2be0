// Stand-in for the UniSDK's login callback: not the real SDK.
package com.netease.ntunisdk.base;

public interface OnLoginDoneListener {
	/** 0 logged in, 1 cancelled, any other code a failure. */
	void loginDone(int code);
}

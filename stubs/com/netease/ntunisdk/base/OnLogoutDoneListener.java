// Stand-in for the UniSDK's logout callback: not the real SDK.
package com.netease.ntunisdk.base;

public interface OnLogoutDoneListener {
	void logoutDone(int code);
}

// Stand-in for the UniSDK's exit callbacks: not the real SDK.
package com.netease.ntunisdk.base;

public interface OnExitListener {
	void exitApp();

	void onOpenExitViewFailed();
}

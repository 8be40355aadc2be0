// Stand-in for the UniSDK's continue-game callback: not the real SDK.
package com.netease.ntunisdk.base;

public interface OnContinueListener {
	void continueGame();
}

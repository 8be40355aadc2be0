// Stand-in for the UniSDK's order result callback: not the real SDK.
package com.netease.ntunisdk.base;

public interface OnOrderCheckListener {
	void orderCheckDone(OrderInfo order);
}

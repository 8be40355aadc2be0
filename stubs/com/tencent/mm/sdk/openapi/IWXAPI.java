/*
 * Stand-in for the WeChat SDK's API: not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** Sends the request to the WeChat client as an intent; false when it cannot be sent. */
	boolean sendReq(SendMessageToWX.Req req);
}

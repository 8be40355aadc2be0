/*
 * Stand-in for the Weibo SDK's share API: not the real SDK.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean isWeiboAppInstalled();

	/** True when the installed client takes share requests. */
	boolean isWeiboAppSupportAPI();

	/** Sends the request to the client as an intent; false when it cannot take it. */
	boolean sendRequest(SendMultiMessageToWeiboRequest request);

	/** Hands a client response carried by the intent to the handler; false for any other intent. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}

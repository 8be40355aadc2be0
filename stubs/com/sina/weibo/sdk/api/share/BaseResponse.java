/*
 * Stand-in for the Weibo SDK's share response: not the real SDK. errCode 0 is success, 1 a
 * cancel, anything else a failure described by errMsg.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}

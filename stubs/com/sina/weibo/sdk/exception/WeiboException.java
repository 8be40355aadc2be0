/*
 * Stand-in for the Weibo SDK's exception: not the real SDK.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}

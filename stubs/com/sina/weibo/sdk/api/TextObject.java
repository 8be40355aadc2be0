/*
 * Stand-in for the Weibo SDK's text part of a share message: not the real SDK.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}

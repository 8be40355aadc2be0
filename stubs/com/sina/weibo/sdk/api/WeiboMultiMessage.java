/*
 * Stand-in for the Weibo SDK's share message: not the real SDK.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}

/*
 * Stand-in for the WeChat SDK's send-message request: not the real SDK. The session scene sends
 * to a chat, the timeline scene posts to the user's moments.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}

/*
 * Stand-in for the WeChat SDK's API factory: not the real SDK. The WeChat client counts as
 * installed when its package is installed; a registered app's requests reach it as intents.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Accepts any app id in registerApp; sendReq then needs the WeChat package installed and starts an
 * activity with the message as extras, in a new task when the context is no activity.
 */
public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String ACTION_SEND = "com.tencent.mm.action.SEND_MESSAGE";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXAPI(context, appId);
	}

	private static class WXAPI implements IWXAPI {
		private final Context mContext;
		private String mAppId;
		private boolean mRegistered;

		WXAPI(Context context, String appId) {
			mContext = context;
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mAppId = appId;
			mRegistered = true;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			if (!mRegistered || !isWXAppInstalled()) {
				return false;
			}
			WXMediaMessage msg = req.message;
			Intent intent = new Intent(ACTION_SEND).setPackage(WECHAT_PACKAGE);
			intent.putExtra("appId", mAppId);
			intent.putExtra("packagename", mContext.getPackageName());
			intent.putExtra("scene", req.scene);
			intent.putExtra("title", msg.title);
			intent.putExtra("description", msg.description);
			intent.putExtra("thumbData", msg.thumbData);
			if (msg.mediaObject != null) {
				intent.putExtra("webpageUrl", msg.mediaObject.webpageUrl);
			}
			if (!(mContext instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			mContext.startActivity(intent);
			return true;
		}
	}
}

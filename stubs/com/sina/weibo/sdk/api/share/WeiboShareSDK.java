/*
 * Stand-in for the Weibo SDK's share API factory: not the real SDK. The API talks to the Weibo
 * client by intents (see com.sina.weibo.sdk.WeiboClient).
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.WeiboClient;

/**
 * Talks to the Weibo client only by intents: registerApp succeeds only with the client installed,
 * sendRequest also needs the client to handle the share action, and handleWeiboResponse builds a
 * BaseResponse from a response intent.
 */
public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareAPI(context, appKey);
	}

	private static class ShareAPI implements IWeiboShareAPI {
		private final Context mContext;
		private final String mAppKey;
		private boolean mRegistered;

		ShareAPI(Context context, String appKey) {
			mContext = context;
			mAppKey = appKey;
		}

		@Override
		public boolean registerApp() {
			mRegistered = isWeiboAppInstalled();
			return mRegistered;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return WeiboClient.isInstalled(mContext);
		}

		@Override
		public boolean isWeiboAppSupportAPI() {
			return isWeiboAppInstalled() && WeiboClient.handles(mContext, WeiboClient.ACTION_SHARE);
		}

		@Override
		public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
			if (!mRegistered || !isWeiboAppSupportAPI()) {
				return false;
			}
			Intent intent = new Intent(WeiboClient.ACTION_SHARE).setPackage(WeiboClient.PACKAGE);
			intent.putExtra("appKey", mAppKey);
			intent.putExtra("packagename", mContext.getPackageName());
			intent.putExtra("transaction", request.transaction);
			if (request.multiMessage.textObject != null) {
				intent.putExtra("text", request.multiMessage.textObject.text);
			}
			if (request.multiMessage.imageObject != null) {
				intent.putExtra("imageData", request.multiMessage.imageObject.imageData);
			}
			mContext.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !WeiboClient.ACTION_RESPONSE.equals(intent.getAction()) || !intent.hasExtra(WeiboClient.EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResponse resp = new BaseResponse();
			resp.errCode = intent.getIntExtra(WeiboClient.EXTRA_ERR_CODE, 0);
			resp.errMsg = intent.getStringExtra(WeiboClient.EXTRA_ERR_MSG);
			handler.onResponse(resp);
			return true;
		}
	}
}

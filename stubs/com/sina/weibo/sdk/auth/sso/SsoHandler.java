/*
 * Stand-in for the Weibo SDK's SSO handler: not the real SDK. authorize asks the installed Weibo
 * client for a token through an activity started for result; the activity's onActivityResult
 * hands the result to authorizeCallBack, which tells the listener. Without a client it reports a
 * WeiboException.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WeiboClient;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	public static final int REQUEST_CODE = 1001;

	private final Activity mActivity;
	private final WeiboAuth mAuth;
	private WeiboAuthListener mListener;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		mActivity = activity;
		mAuth = auth;
	}

	public void authorize(WeiboAuthListener listener) {
		mListener = listener;
		if (!WeiboClient.isInstalled(mActivity)) {
			mListener = null;
			listener.onWeiboException(new WeiboException("Weibo client is not installed"));
			return;
		}
		Intent intent = new Intent(WeiboClient.ACTION_SSO).setPackage(WeiboClient.PACKAGE);
		intent.putExtra("appKey", mAuth.appKey);
		intent.putExtra("redirectUri", mAuth.redirectUrl);
		intent.putExtra("scope", mAuth.scope);
		intent.putExtra("packagename", mActivity.getPackageName());
		mActivity.startActivityForResult(intent, REQUEST_CODE);
	}

	/** OK with the token bundle -> onComplete; OK with "error" -> onWeiboException; else onCancel. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		WeiboAuthListener listener = mListener;
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		mListener = null;
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			String error = data.getStringExtra("error");
			if (error != null) {
				listener.onWeiboException(new WeiboException(error + ": " + data.getStringExtra("error_description")));
			} else {
				listener.onComplete(data.getExtras());
			}
		} else {
			listener.onCancel();
		}
	}
}

/*
 * Stand-in for the Weibo SDK's OAuth 2 access token: not the real SDK. It keeps the token, the
 * refresh token, the user id and the expiry time (ms since the epoch); a session is valid while it
 * has a token and the expiry time lies ahead.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String mToken;
	private String mRefreshToken;
	private String mUid;
	private long mExpiresTime = 0;

	public Oauth2AccessToken() {
	}

	/** Reads access_token, refresh_token, uid and expires_in (seconds) from the SSO bundle. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (values != null) {
			token.setToken(values.getString("access_token"));
			token.setRefreshToken(values.getString("refresh_token"));
			token.setUid(values.getString("uid"));
			token.setExpiresIn(values.getString("expires_in"));
		}
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		mRefreshToken = refreshToken;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}

	/** Sets the expiry time to now plus the given number of seconds; empty leaves it as it is. */
	public void setExpiresIn(String expiresIn) {
		if (!TextUtils.isEmpty(expiresIn)) {
			setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
		}
	}
}

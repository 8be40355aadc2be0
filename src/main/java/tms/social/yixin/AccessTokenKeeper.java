package tms.social.yixin;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Yixin token set (uid, access token, refresh token, expiry time in ms) in the app's
 * preferences.
 */
public class AccessTokenKeeper 
{
	private static final String PREFERENCES_NAME	= "com_yixin_sdk_android";
	private static final String KEY_UID				= "uid";
	private static final String KEY_ACCESS_TOKEN	= "access_token";
	private static final String KEY_REFRESH_TOKEN	= "refresh_token";
	private static final String KEY_EXPIRES_TIME	= "expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) 
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		editor.commit();
	}

	/**
	 * Never null: with nothing stored, every field of the token is empty (null, expiry 0).
	 */
	public static Oauth2AccessToken readAccessToken(Context context) 
	{
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(pref.getString(KEY_UID, null));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, null));
		token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, null));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}

	public static void clear(Context context) 
	{
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}

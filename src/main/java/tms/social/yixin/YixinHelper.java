/*
 * Connects the game to the Yixin social SDK and its OAuth and game web APIs, keeping one shared
 * access token and API handle in static fields. yixin_init must run first, because it creates the
 * API handle and loads the stored token that every other method reads. Login runs sendAuth, then
 * yixin_access_token exchanges the returned code for tokens, and yixin_user_info then reports the
 * user to Social. The remaining methods post messages, invite friends, report game start and end,
 * and upload board values on background threads, and they report outcomes through Social
 * callbacks.
 */
package tms.social.yixin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.doctor2.DoctorTheGame;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.exception.WeiboException;

import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.meta.AppMessage;
import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tms.social.Social;
import tms.social.weibo.OpenAPIRaw;

public class YixinHelper 
{
	/**
	 * APP_ID identifies the game both to the SDK factory and to the OAuth endpoints; CLIENT_SECRET
	 * is sent only in the code exchange and refresh requests.
	 */
	public static final String APP_ID			= "gaYOUR_YIXIN_APP_ID";
	public static final String CLIENT_SECRET	= "YOUR_YIXIN_CLIENT_SECRET";
	public static final String REDIRECT_URL		= "http://redirect.example";
	public static final String GAME_URL			= "http://game.example";
	/**
	 * The three %s slots are filled, in order, with response type, client id and redirect URL, so
	 * sendAuth produces
	 * "...response_type=code&client_id=<APP_ID>&redirect_url=<REDIRECT_URL>&state=webOAuth".
	 */
	public static final String WEB_LOGIN		= "https://open.yixin.im/oauth/authorize?response_type=%s&client_id=%s&redirect_url=%s&state=webOAuth";
	private static final int THUMB_SIZE = 80;
	private static YXGameApi api						= null;
	/**
	 * The single token object shared by every request built from _token, so writes made by
	 * refresh, logout or user info are seen by all later calls.
	 */
	private static Oauth2AccessToken _token				= null;
	/**
	 * Authorization code kept from yixin_access_token so that yixin_user_info can pass it on to
	 * Social._userLogin.
	 */
	private static String yixinCode						= null;
	private static AppMessage appMsg					= new AppMessage();
	private static String share_icon					= "ic_launcher_netease.png";

	/**
	 * Records which purpose the most recent sendAuth call was made for; yixin_login sets it to
	 * true.
	 */
	public static boolean isLogin = false;
	
	public static YXGameApi getApiInstance()
	{
		return api;
	}
	
	/**
	 * Must run before any other method here, since api and _token start as null and are assigned
	 * only here.
	 */
	public static void yixin_init() 
	{
		api = YXGameApiFactory.getApiInstance(Cocos2dxActivity.getContext(), APP_ID);
	    boolean ret = api.registerGame();
	    if(!ret)
	    {
	    	Log.e("Yixin", "registerApp failed!");
	    }
	    
		// A stored token that is present but no longer passes yixin_isLogin is refreshed at once,
		// so a returning user need not sign in again.
		_token = AccessTokenKeeper.readAccessToken(Cocos2dxActivity.getContext());
		if (_token.getToken() != null && !"".equals(_token.getToken()) && !yixin_isLogin())
		{
			yixin_refresh_token();
		}
	}
	
	public static String yixin_getUid()
	{
		return _token.getUid();
	}
	
	/**
	 * Both the access and refresh tokens must be present; only then is expiry checked, through the
	 * token class's own session validity test.
	 */
	public static boolean yixin_isLogin()
	{
		if (_token.getToken() == null || _token.getRefreshToken() == null) 
		{
			return false;
		}
		return _token.isSessionValid();
	}

	/**
	 * Uses the installed Yixin app when one is present, and otherwise opens a web login dialog on
	 * the UI thread built from WEB_LOGIN. Both paths carry the same request object.
	 */
	public static void sendAuth(boolean isLogin)
	{
		final SendAuthToYX.Req req = new SendAuthToYX.Req();
		req.state = "";
		req.scope = "follow_public_account";
		// The current time in milliseconds serves as a transaction id, which differs between calls
		// made in different milliseconds.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.redirectUrl = REDIRECT_URL;
		
		YixinHelper.isLogin = isLogin;
		
		if (api.isYXAppInstalled()) 
		{
			api.sendRequest(req);
		}
		else
		{
			DoctorTheGame.getApp().runOnUiThread(new Runnable() 
			{
				public void run() {
					String path = String.format(WEB_LOGIN, "code", APP_ID, REDIRECT_URL);
					AuthDialog authDialog = new AuthDialog(DoctorTheGame.getContext(), path, req);
					authDialog.show();
				}
			});
		}
	}
	
	public static void yixin_login()
	{
		sendAuth(true);
	}
	
	/**
	 * Clears the persisted copy and blanks the shared token in place rather than replacing it, so
	 * requests already holding _token see the logged-out state. After this, yixin_isLogin returns
	 * false.
	 */
	public static void yixin_logout()
	{
		AccessTokenKeeper.clear(Cocos2dxActivity.getContext());
		_token.setToken(null);
		_token.setRefreshToken(null);
		_token.setExpiresTime(0L);
		_token.setUid(null);
	}

	/**
	 * Exchanges an OAuth authorization code for access and refresh tokens, then stores them in
	 * _token and in persistent storage.
	 */
	public static void yixin_access_token(final String code)
	{
		yixinCode = code;
		DoctorTheGame.getApp().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				OpenAPIRaw req = new OpenAPIRaw(_token) 
				{
					@Override
					public void onComplete(String response) 
					{
						try 
						{
							JSONObject json = new JSONObject(response);
							
							// A response is treated as an error when it has an "error_code" key.
							// When that key is missing, getString throws, and the catch branch
							// reads it as a success.
							try
							{
								String err = json.getString("error_code");
								Log.e("Yixin", "yixin_access_token : error code = " + err);
							}
							catch(JSONException e)
							{
								String accessToken	= json.getString("access_token");
								String refreshToken	= json.getString("refresh_token");
								String expiresIn	= json.getString("expires_in");
															
								_token.setToken(accessToken);
								_token.setRefreshToken(refreshToken);
								_token.setExpiresIn(expiresIn);
								// Expiry is an absolute time in milliseconds: for expires_in
								// "7200" it is now plus 7200 × 1000 = 7,200,000 ms. Multiplying by
								// the long 1000L keeps the product in long arithmetic.
								_token.setExpiresTime(new Date().getTime() + Integer.parseInt(expiresIn) * 1000L);
								
								// Persisting here lets yixin_init load these tokens on the next
								// launch.
								AccessTokenKeeper.writeAccessToken(Cocos2dxActivity.getContext(), _token);
							}
						}
						catch (JSONException e) 
						{
							Log.e("Yixin", e.toString());
							return;
						}
					}

					@Override
					public void onComplete4binary(ByteArrayOutputStream responseOS) 
					{
					}

					@Override
					public void onIOException(IOException e) 
					{
						Log.e("Yixin", e.toString());
					}

					@Override
					public void onError(WeiboException e) 
					{
						Log.e("Yixin", e.toString());
					}
				};
				
				WeiboParameters params = new WeiboParameters();
				params.add("code", code);
				params.add("client_id", APP_ID);
				params.add("client_secret", CLIENT_SECRET);
				params.add("grant_type", "authorization_code");

				req.request("https://open.yixin.im/oauth/token", params, "POST", req);
			}
		});	
	}
	
	/**
	 * Gets a new token pair with the stored refresh token. The response handling matches
	 * yixin_access_token, including the in-place update and persistence.
	 */
	public static void yixin_refresh_token()
	{
		DoctorTheGame.getApp().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				OpenAPIRaw req = new OpenAPIRaw(_token) 
				{
					@Override
					public void onComplete(String response) 
					{
						try 
						{
							JSONObject json = new JSONObject(response);
							
							try
							{
								String err = json.getString("error_code");
								Log.e("Yixin", "yixin_refresh_token : error code = " + err);
							}
							catch(JSONException e)
							{
								String accessToken	= json.getString("access_token");
								String refreshToken	= json.getString("refresh_token");
								String expiresIn	= json.getString("expires_in");
															
								_token.setToken(accessToken);
								_token.setRefreshToken(refreshToken);
								_token.setExpiresIn(expiresIn);
								_token.setExpiresTime(new Date().getTime() + Integer.parseInt(expiresIn) * 1000L);
								
								AccessTokenKeeper.writeAccessToken(Cocos2dxActivity.getContext(), _token);
							}
						}
						catch (JSONException e) 
						{
							Log.e("Yixin", e.toString());
							return;
						}
					}

					@Override
					public void onComplete4binary(ByteArrayOutputStream responseOS) 
					{
					}

					@Override
					public void onIOException(IOException e) 
					{
						Log.e("Yixin", e.toString());
					}

					@Override
					public void onError(WeiboException e) 
					{
						Log.e("Yixin", e.toString());
					}
				};
				
				WeiboParameters params = new WeiboParameters();
				params.add("refresh_token", _token.getRefreshToken());
				params.add("client_id", APP_ID);
				params.add("client_secret", CLIENT_SECRET);
				params.add("grant_type", "refresh_token");

				req.request("https://open.yixin.im/oauth/token", params, "POST", req);
			}
		});	
	}
	
	/**
	 * Fetches the signed-in user's profile with the current access token. On success it records
	 * the account id as the token uid and reports the user to Social. On a network or API error it
	 * calls Social._userLogout.
	 */
	public static void yixin_user_info()
	{
		DoctorTheGame.getApp().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				OpenAPIRaw req = new OpenAPIRaw(_token) 
				{
					@Override
					public void onComplete(String response) 
					{
						try 
						{
							JSONObject json = new JSONObject(response);
							
							try
							{
								String err = json.getString("error_code");
								Log.e("Yixin", "yixin_user_info : error code = " + err);
							}
							catch(JSONException e)
							{
								JSONObject user = json.getJSONObject("userinfo");
								
								String name 	= user.getString("nick");
								String icon 	= user.getString("icon");
								String accountId= user.getString("accountId");
															
								_token.setUid(accountId);
								
								Social._initMyself(accountId, name, icon);
								// Hands over the code saved by yixin_access_token, so that call
								// must come before this one for a non-null code to be passed.
								Social._userLogin(yixinCode);
							}
						}
						catch (JSONException e) 
						{
							Log.e("Yixin", e.toString());
							return;
						}
					}

					@Override
					public void onComplete4binary(ByteArrayOutputStream responseOS) 
					{
					}

					@Override
					public void onIOException(IOException e) 
					{
						Log.e("Yixin", e.toString());
						Social._userLogout();
					}

					@Override
					public void onError(WeiboException e) 
					{
						Log.e("Yixin", e.toString());
						Social._userLogout();
					}
				};
				
				WeiboParameters params = new WeiboParameters();
				params.add("access_token", _token.getToken());
				
				req.request("https://game.yixin.im/api/user/info", params, "GET", req);
			}
		});	
	}
	
	/**
	 * Takes the access token as an argument and wraps it in a new token object, so this request
	 * does not read or change the shared _token.
	 */
	public static void yixin_getFriendList(final String token)
	{
		DoctorTheGame.getApp().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				final Oauth2AccessToken tk = new Oauth2AccessToken();
				tk.setToken(token);
				
				OpenAPIRaw req = new OpenAPIRaw(tk) 
				{
					@Override
					public void onComplete(String response) 
					{
						try 
						{
							JSONObject json = new JSONObject(response);
							
							try
							{
								String err = json.getString("error_code");
								Log.e("Yixin", "yixin_getFriendList : error code = " + err);
							}
							catch(JSONException e)
							{
								JSONArray jsonFriendList = json.getJSONArray("list");
															
								// The array is sized to the full response list. An entry without
								// "accountId" is skipped, and its slot is never assigned.
								Friend[] friendList = new Friend[jsonFriendList.length()];
								for (int i= 0; i < jsonFriendList.length(); i++)
								{
									JSONObject jsonFriend = jsonFriendList.getJSONObject(i);
									
									String uid		= jsonFriend.optString("accountId", null);
									if (uid == null)
									{
										continue;
									}
									
									String name 	= jsonFriend.optString("nick", null);
									String icon 	= jsonFriend.optString("icon", null);
									// A missing or non-boolean "ingame" reads as false, which
									// gives 0; true gives 1.
									int isPlaying 	= jsonFriend.optBoolean("ingame") ? 1 : 0;
									
									if (name == null)
									{
										name = "";
									}
									
									if (icon == null)
									{
										icon = "";
									}
									
									friendList[i] = new Friend(uid, name, icon, isPlaying);
								}
								
								Social._initFriendList(friendList);
							}
						}
						catch (JSONException e) 
						{
							Log.e("Yixin", e.toString());
							return;
						}
					}

					@Override
					public void onComplete4binary(ByteArrayOutputStream responseOS) 
					{
					}

					@Override
					public void onIOException(IOException e) 
					{
						Log.e("Yixin", e.toString());
					}

					@Override
					public void onError(WeiboException e) 
					{
						Log.e("Yixin", e.toString());
					}
				};
				
				WeiboParameters params = new WeiboParameters();
				params.add("access_token", token);
				
				req.request("https://game.yixin.im/api/friend/list", params, "GET", req);
			}
		});	
	}

	/**
	 * Runs on a new thread started from the UI thread. With a non-empty token the message goes to
	 * the circle through yixin_post_cb. With a null or empty token it is sent as a web page share
	 * through the SDK request API.
	 */
	public static void yixin_post(final String title, final String msg, final String token)
	{
		DoctorTheGame.getApp().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				new Thread()
				{
					public void run()
					{
						try
						{
							if (token != null && !token.equals(""))
							{
								AppMessage appMsg = new AppMessage();
								appMsg.setAppextend("{op:\"sendMessageToCircle-AppMessage\"}");
								appMsg.setComment(msg);
								appMsg.setTitle(title);
								appMsg.setDesc(msg);
								
								yixin_post_cb(token, appMsg);
							}
							else
							{
								SendMessageToYX.Req req = new SendMessageToYX.Req();

								// The thumbnail comes from the "ic_launcher" drawable and is
								// scaled to THUMB_SIZE × THUMB_SIZE (80 × 80) pixels before
								// conversion to bytes.
								int resID			= DoctorTheGame.getApp().getResources().getIdentifier("ic_launcher", "drawable", DoctorTheGame.getApp().getPackageName());
							    Bitmap bmp 			= BitmapFactory.decodeResource(DoctorTheGame.getApp().getResources(), resID);
							    Bitmap thumbBmp 	= Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);

							    YXWebPageMessageData webObj = new YXWebPageMessageData();
							    webObj.webPageUrl							= GAME_URL;
							    YXMessage msgs 								= new YXMessage();
							    msgs.messageData							= webObj;
							    msgs.description							= msg;
							    msgs.title 									= title;
							    msgs.comment 								= msg;
							    msgs.thumbData 								= BitmapUtil.bmpToByteArray(thumbBmp, true);

							    req.message = msgs;
							    // Scene 1 is passed straight to the SDK request; no constant names
							    // it here.
							    req.scene = 1;
								api.sendRequest(req);
							}
						} 
						catch (Exception e)
				        {
							Log.e("Yixin", e.toString());
							// -1 is the failure code used for any exception thrown while building
							// or sending the post.
							Social._postFail(-1);
				        }
					}
				}.start();
			}
		});	
	}
	
	/**
	 * Sends a prepared circle message with the given token and reports the outcome to Social: 100
	 * for a null or empty token, 200 when the SDK returns false, -1 on an exception, and _postOk
	 * on success.
	 */
	public static void yixin_post_cb(final String token, final AppMessage appMsg)
	{
		DoctorTheGame.getApp().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				new Thread()
				{
					public void run()
					{
						boolean isSuc = false;
						
						try
						{
							if (token != null && !token.equals(""))
							{
								isSuc = api.sendAppMessageToCircle(token, appMsg);	
							}
							else
							{
								Social._postFail(100);
								return;
							}
							
							if (isSuc)
							{
								Social._postOk();	
							}
							else
							{
								Social._postFail(200);
							}
						} 
						catch (Exception e)
				        {
							Log.e("Yixin", e.toString());
							Social._postFail(-1);
				        }
					}
				}.start();
			}
		});	
	}
	
	/**
	 * Sends a message to one game friend. The friend's account id goes into the appextend JSON and
	 * also into the SDK call; the result is not reported, and exceptions are only logged.
	 */
	public static void yixin_post_agree(final String uid, final String title, final String msg, final String img)
	{
		DoctorTheGame.getApp().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				new Thread()
				{
					public void run()
					{
						AppMessage appMsg = new AppMessage();
						appMsg.setAppextend("{op:\"sendMessageToGameFriend-AppMessage\",accountId:\"" + uid + "\"}");
						appMsg.setDesc(msg);
						appMsg.setImage(img);
						appMsg.setTitle(title);
						
						try
						{
							api.sendAppMessageToGameFriend(_token.getToken(), uid, appMsg);	
						} 
						catch (Exception e)
				        {
							Log.e("Yixin", e.toString());
				        }
					}
				}.start();
			}
		});	
	}
	
	/**
	 * Posts to the circle using the shared access token. The SDK's boolean result chooses between
	 * the rank-rise ok and fail callbacks, and an exception is only logged, with neither callback
	 * made.
	 */
	public static void yixin_post_rank_rise(final String title, final String content, final String msg, final String img)
	{
		DoctorTheGame.getApp().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				new Thread()
				{
					public void run()
					{
						AppMessage appMsg = new AppMessage();
						appMsg.setAppextend("{op:\"sendMessageToCircle-AppMessage\"}");
						appMsg.setDesc(content);
						appMsg.setComment(msg);
						appMsg.setImage(img);
						appMsg.setTitle(title);
						
						try
						{
							boolean isSuc = api.sendAppMessageToCircle(_token.getToken(), appMsg);	
							if (isSuc)
							{
								Social._postRankRiseOk();
							}
							else
							{
								Social._postRankRiseFail();
							}
						} 
						catch (Exception e)
				        {
							Log.e("Yixin", e.toString());
				        }
					}
				}.start();
			}
		});	
	}
	
	/**
	 * Same friend message shape as yixin_post_agree, but the SDK result is reported as a
	 * rank-rise-tell ok or fail; an exception triggers neither.
	 */
	public static void yixin_post_rank_rise_tell(final String uid, final String title, final String msg, final String img)
	{
		DoctorTheGame.getApp().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				new Thread()
				{
					public void run()
					{
						AppMessage appMsg = new AppMessage();
						appMsg.setAppextend("{op:\"sendMessageToGameFriend-AppMessage\",accountId:\"" + uid + "\"}");
						appMsg.setDesc(msg);
						appMsg.setImage(img);
						appMsg.setTitle(title);
						
						try
						{
							boolean isSuc = api.sendAppMessageToGameFriend(_token.getToken(), uid, appMsg);	
							if (isSuc)
							{
								Social._postRankRiseTellOk();
							}
							else
							{
								Social._postRankRiseTellFail();
							}
						} 
						catch (Exception e)
				        {
							Log.e("Yixin", e.toString());
				        }
					}
				}.start();
			}
		});	
	}
	/**
	 * Tells the SDK a game session has begun, using the current access token. Failures are logged
	 * only; yixin_end_game is the matching end call.
	 */
	public static void yixin_begin_game()
	{
		DoctorTheGame.getApp().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				new Thread()
				{
					public void run()
					{
						try
						{
							api.onGameStart(_token.getToken());	
						} 
						catch (Exception e)
				        {
							Log.e("Yixin", e.toString());
				        }
					}
				}.start();
			}
		});	
	}
	
	public static void yixin_end_game()
	{
		DoctorTheGame.getApp().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				new Thread()
				{
					public void run()
					{
						try
						{
							api.onGameEnd(_token.getToken());	
						} 
						catch (Exception e)
				        {
							Log.e("Yixin", e.toString());
				        }
					}
				}.start();
			}
		});	
	}
	
	/**
	 * Uploads the value under the board key "score"; yixin_upload_grade uses the same call with
	 * the key "grade". The int is converted exactly to BigDecimal.
	 */
	public static void yixin_upload_score(final int score)
	{
		DoctorTheGame.getApp().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				new Thread()
				{
					public void run()
					{
						try
						{
							api.updateBoardScore(_token.getToken(), "score", new BigDecimal(score));	
						} 
						catch (Exception e)
				        {
							Log.e("Yixin", e.toString());
				        }
					}
				}.start();
			}
		});	
	}
	
	public static void yixin_upload_grade(final int grade)
	{
		DoctorTheGame.getApp().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				new Thread()
				{
					public void run()
					{
						try
						{
							api.updateBoardScore(_token.getToken(), "grade", new BigDecimal(grade));	
						} 
						catch (Exception e)
				        {
							Log.e("Yixin", e.toString());
				        }
					}
				}.start();
			}
		});	
	}
	
	/**
	 * The caller's uid is placed in appextend as a raw string, not in the JSON form the posting
	 * methods use, and the message carries an empty image.
	 */
	public static void yixin_invite_friend(final String uid, final String invitedUid, final String title, final String content)
	{
		DoctorTheGame.getApp().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				new Thread()
				{
					public void run()
					{
						try
						{
							AppMessage msg = new AppMessage();
							msg.setAppextend(uid);
							msg.setDesc(content);
							msg.setImage("");
							msg.setTitle(title);
							
							api.inviteFriend(_token.getToken(), invitedUid, msg);	
						} 
						catch (Exception e)
				        {
							Log.e("Yixin", e.toString());
				        }
					}
				}.start();
			}
		});	
	}
	
	/**
	 * Reads from api, so yixin_init must have run first.
	 */
	public static boolean yixin_isInstallApp()
	{
		return api.isYXAppInstalled();
	}
}

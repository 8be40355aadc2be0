/*
 * Bridges the game's Weibo features to the Sina Weibo SDK and reports results back through
 * Social's static callbacks. A single static OAuth token, _token, is loaded from storage by
 * weibo_init, replaced after a successful SSO login and expired on logout. It backs the uid
 * lookup, both friend queries and the rank-rise post. Login, friend queries and posts are run on
 * the UI thread. The network calls build an OpenAPIRaw whose overridden callbacks parse the JSON
 * reply, treating a present error_code field as failure and its absence as success. Only
 * weibo_post can use a token from the caller, or hand the message to the installed Weibo client
 * when it has none.
 */
package tms.social.weibo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.netease.doctor2.DoctorTheGame;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tms.social.Social;

public class WeiboHelper {

	/**
	 * Starts as a fresh, empty token rather than null; weibo_init and a successful login replace
	 * it, while weibo_logout only changes it in place.
	 */
	private static Oauth2AccessToken _token = new Oauth2AccessToken();
	
	public static long weibo_getUid() {
		// Throws NumberFormatException when the current token holds no numeric uid, as with an
		// empty token.
		return Long.parseLong(_token.getUid());
	}	
	
	//读取doctor2上次登录成功认证的token
	public static void weibo_init() {
		_token = AccessTokenKeeper.readAccessToken(Cocos2dxActivity.getContext());
	}
	
	//判断token是否有效
	public static boolean weibo_isLogin(){
		return _token.isSessionValid();
	}
	
	//登录微博获取用户授权
	public static void weibo_login(){		
		// The SSO flow is driven on the UI thread, and the listener below ends in exactly one
		// Social callback: _userLogin on success, _userLogout on an invalid token, a cancel or an
		// exception.
		DoctorTheGame.getApp().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SsoHandler sso = DoctorTheGame.getApp().getWeiboSSO();
				DoctorTheGame.lastAction = 1;
				sso.authorize(new WeiboAuthListener(){
					@Override
					public void onComplete(Bundle values) {					
						// 从 Bundle 中解析 Token
						Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);					
						//验证 Token 有效性
						if(accessToken.isSessionValid()) {
							// Only a valid token replaces _token and is persisted, so a failed
							// attempt leaves the previous token in place.
							_token = accessToken;
							//保存 Token
							AccessTokenKeeper.writeAccessToken(Cocos2dxActivity.getContext(), accessToken);
							//登录
							Social._userLogin(_token.getToken());
						} else {					
							//微博登录异常
							String code = values.getString("code");
							//检验code所对应的错误
							Log.e("doctor", String.format("Weibo login error %s",code));
							Social._userLogout();
						}
					}

					@Override
					public void onCancel() {
						//用户取消登陆
						Social._userLogout();
					}

					@Override
					public void onWeiboException(WeiboException e) {
						String error = String.format("Weibo login error %s",e.toString());
						Log.e("Weibo",error);
						Social._userLogout();
					}
				});
			}
		});
	}
	
	//登出微博
	public static void weibo_logout(){
		// Expiry time 1 lies long in the past, so the session check treats the kept token as
		// expired; clearing storage stops weibo_init from restoring it.
		_token.setExpiresTime(1);
		AccessTokenKeeper.clear(Cocos2dxActivity.getContext());
	}
	
	//获取好友列表ID
	public static void weibo_getFriendList(){
		DoctorTheGame.getApp().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OpenAPIRaw req = new OpenAPIRaw(_token) {
					@Override
					public void onComplete(String response) {
						try{
							//查看返回码
							JSONObject ret = new JSONObject(response);
							// The error check relies on getString throwing when error_code is
							// absent, so the catch block is the success path.
							try {
								String errorCode = ret.getString("error_code");
								Log.e("Weibo","friend list : error code = " + errorCode);
							}
							catch (JSONException je) {
								//取好友列表							
								JSONArray users = ret.getJSONArray("ids");
								int n = users.length();
								long[] uids= new long[n];					
								for(int i = 0; i < n; i++)
									uids[i] = users.getLong(i);
								Social._userList(uids);
							}		
						} catch (JSONException e) {
							// A reply that is not JSON, or a success reply without an ids array,
							// is only logged and Social gets no callback; an error_code reply is
							// likewise only logged.
							Log.e("Weibo",e.toString());
						}
					}
					@Override public void onComplete4binary(ByteArrayOutputStream responseOS) {}
					@Override 
					public void onIOException(IOException e) {
						Log.e("Weibo",e.toString());
					}
					@Override 
					public void onError(WeiboException e) {
						Log.e("Weibo",e.toString());
					}						
				};
				WeiboParameters params = new WeiboParameters();
				params.add("count", "5000");
				// The request object is passed as its own listener, so the overrides above receive
				// the reply.
				req.request("https://api.weibo.com/2/friendships/friends/ids.json", params, "GET", req);
			}
		});
	}
	
	//获取好友信息(昵称，头像)
	public static void weibo_getFriendInfo(long[] uids){
		DoctorTheGame.getApp().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OpenAPIRaw req = new OpenAPIRaw(_token){
					@Override
					public void onComplete(String response) {
						try {						
								//查看返回码
								JSONObject ret = new JSONObject(response);
								// A success reply is a single user object whose id, screen_name
								// and avatar_large feed one Social._userInfo call per friend.
								try {
									String errorCode = ret.getString("error_code");
									Log.e("Weibo","friend info : error code = " + errorCode);
								}
								catch (JSONException je) {
									//获取用户信息
									long uid = ret.getLong("id");
									String name = ret.getString("screen_name");
									String face = ret.getString("avatar_large");
									Social._userInfo(uid, name, face);
								}
						} catch (JSONException e) {
							Log.e("Weibo",e.toString());
						}			
					}
					@Override public void onComplete4binary(ByteArrayOutputStream responseOS) {}
					@Override public void onIOException(IOException e) {
						Log.e("Weibo",e.toString());				
					}
					@Override public void onError(WeiboException e) {
						Log.e("Weibo",e.toString());				
					}						
				};
				// The uids array is read later from a background thread, so the caller must not
				// change it after this call.
				final int totalFriendNum = uids.length;				
				// The loop sleeps 200 ms between requests, so it runs on its own thread; on the UI
				// thread 50 friends would block the interface for about 10 s.
				new Thread(new Runnable() {
					@Override
					public void run() {
						for(int i = 0; i < totalFriendNum; i++) {
							// Re-checked before each request so a logout mid-run stops the
							// remaining lookups; replies to requests already sent still arrive.
							if(!weibo_isLogin()) return;
							WeiboParameters params = new WeiboParameters();
							params.add("uid", String.valueOf(uids[i]));
							// One OpenAPIRaw instance serves every uid, so all replies come back
							// through the same callbacks.
							req.request("https://api.weibo.com/2/users/show.json", params, "GET", req);
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								// An interrupt does not stop the loop; the next uid is still
								// requested.
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		});
	}
	//分享微博：有token时调用接口发布，否则使用客户端分享
	public static void weibo_post(String title, String msg, String token) {
		DoctorTheGame.getApp().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(token != null && !token.equals("")){
					// Only the token string from the caller is set on tk; _token is not used on
					// this path.
					Oauth2AccessToken tk = new Oauth2AccessToken();
					tk.setToken(token);
					OpenAPIRaw req = new OpenAPIRaw(tk) {
						@Override
						public void onComplete(String response) {
							try {
								//检查是否有错误信息
								JSONObject object = new JSONObject(response);
								try {
									String errorCode = object.getString("error_code");
									Log.e("Weibo","Post : error code = " + errorCode);
									try {
										// A numeric error_code is forwarded to _postFail; a
										// non-numeric one, like each other failure here, reports
										// -1.
										int errCode = Integer.parseInt(errorCode);
										Social._postFail(errCode);
									} catch (Exception e) {
										Social._postFail(-1);
									}	
								}
								catch (JSONException je) {
									Social._postOk();
								}
							} catch (JSONException e) {
								Log.e("Weibo",e.toString());
								Social._postFail(-1);
							}					
						}
						@Override public void onComplete4binary(ByteArrayOutputStream responseOS) {}
						@Override 
						public void onIOException(IOException e) {
							Log.e("Weibo",e.toString());
							Social._postFail(-1);
						}
						@Override 
						public void onError(WeiboException e) {
							Log.e("Weibo",e.toString());
							Social._postFail(-1);							
						}
					};
					// Anything thrown while building or sending the request is reported as
					// _postFail(-1) instead of escaping the UI thread task.
					try {
						WeiboParameters params = new WeiboParameters();		
						params.add("status",msg);
						params.add("url", "http://b.hiphotos.baidu.com/image/pic/item/d53f8794a4c27d1edb87c8e018d5ad6eddc43874.jpg");
						req.request("https://api.weibo.com/2/statuses/upload_url_text.json", params, "POST", req);
					}catch (Throwable e) {
						Log.e("Weibo",e.toString());
						Social._postFail(-1);	
					}
				}else {
					//检查是否安装微博客户端
					DoctorTheGame.getWeiboApi().registerApp();
					// Without API support in the client nothing is sent and no Social callback
					// fires.
					if(DoctorTheGame.getWeiboApi().isWeiboAppSupportAPI()) {
						WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
						TextObject textObj = new TextObject();
						textObj.text = msg;
						
						ImageObject imageObj = new ImageObject();
						// The launcher icon is sent as the post's image.
						int resID = DoctorTheGame.getApp().getResources().getIdentifier("ic_launcher", "drawable", DoctorTheGame.getApp().getPackageName());
						Bitmap bmp = BitmapFactory.decodeResource(DoctorTheGame.getApp().getResources(), resID);	
						imageObj.setImageObject(bmp);						
						
						weiboMessage.imageObject = imageObj;
						weiboMessage.textObject = textObj;
						
						SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
						// The current time in milliseconds serves as the request's transaction id.
						request.transaction = String.valueOf(System.currentTimeMillis());    
						request.multiMessage = weiboMessage;
						DoctorTheGame.getWeiboApi().sendRequest(request);
					}
				}				
			}
		});
	}	
	
	public static void weibo_post_rank_rise(String title, String content, String msg, String picUrl) {
		DoctorTheGame.getApp().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Unlike weibo_post, this always uses the stored login token and takes the picture
				// url from the caller.
				OpenAPIRaw req = new OpenAPIRaw(_token) {
					@Override
					public void onComplete(String response) {
						try {
							//检查是否有错误信息
							JSONObject object = new JSONObject(response);
							try {
								String errorCode = object.getString("error_code");
								Log.e("Weibo","Post_rank_rise : error code = " + errorCode);
								// Any error_code, whatever its value, leads to _postRankRiseFail,
								// and its absence to _postRankRiseOk.
								Social._postRankRiseFail();
							}
							catch (JSONException je) {
								Social._postRankRiseOk();
							}
						} catch (JSONException e) {
							Log.e("Weibo",e.toString());
							Social._postRankRiseFail();
						}					
					}
					@Override public void onComplete4binary(ByteArrayOutputStream responseOS) {}
					@Override 
					public void onIOException(IOException e) {
						Log.e("Weibo",e.toString());
						Social._postRankRiseFail();
					}
					@Override 
					public void onError(WeiboException e) {
						Log.e("Weibo",e.toString());
						Social._postRankRiseFail();
					}
				};
				try {
					WeiboParameters params = new WeiboParameters();
					params.add("status",msg);
					params.add("url", picUrl);
					req.request("https://api.weibo.com/2/statuses/upload_url_text.json", params, "POST", req);
				}catch (Throwable e) {
					Log.e("Weibo",e.toString());
					Social._postRankRiseFail();	
				}			
			}
		});
	}
	
	public static boolean weibo_isInstallApp() {
		// Checks installation only; weibo_post also checks API support before sharing through the
		// client.
		return DoctorTheGame.getWeiboApi().isWeiboAppInstalled();
	}
}

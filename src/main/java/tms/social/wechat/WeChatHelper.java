/*
 * Shares a web link card to WeChat through the WeChat open SDK. init creates the static api client
 * and registers the app with WeChat. Each share method builds a WXMediaMessage with the launcher
 * icon as its thumbnail and a WXWebpageObject holding the url, wraps it in a SendMessageToWX.Req
 * and sends it through api. init must run before isInstallWeChat, post or postToFriends, since
 * each of them dereferences api. The two share methods differ in scene: post targets the timeline
 * and postToFriends a chat session.
 */
package tms.social.wechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.doctor2.DoctorTheGame;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class WeChatHelper {
	// IWXAPI 是第三方app和微信通信的openapi接口
	public static IWXAPI api;
	public static final String APPID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * Resolved once, when the class is initialised, by looking up the launcher drawable by name,
	 * so DoctorTheGame must already hold its app at that point.
	 */
	private static final int WECHAT_THUMB = DoctorTheGame.getApp().getResources().getIdentifier("ic_launcher", "drawable", DoctorTheGame.getApp().getPackageName());
	
	public static void init(){
		//通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(DoctorTheGame.getContext(), APPID);

		//将该app注册到微信
		api.registerApp(APPID);	
	}
	
	public static boolean isInstallWeChat(){
		return api.isWXAppInstalled();
	}

	public static void post(String title, String msg, String url){
		//初始化一个WXMediaMessage对象
		WXMediaMessage msg1 = new WXMediaMessage();
		//生成一个缩略图
		Bitmap thumb = BitmapFactory.decodeResource(DoctorTheGame.getApp().getResources(), WECHAT_THUMB);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
		msg1.setThumbImage(thumb);
		msg1.title = msg;
		msg1.description = msg;
		WXWebpageObject webObj = new WXWebpageObject();
		webObj.webpageUrl = url;
		msg1.mediaObject = webObj;
		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg1;
		// Timeline scene: the link goes to the user's Moments feed rather than to a chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		//调用api接口发送数据到微信
		api.sendReq(req);	
	}
	
	public static void postToFriends(String title, String msg, String url) {
		//初始化一个WXMediaMessage对象
		WXMediaMessage msg1 = new WXMediaMessage();
		//生成一个缩略图
		Bitmap thumb = BitmapFactory.decodeResource(DoctorTheGame.getApp().getResources(), WECHAT_THUMB);
		msg1.setThumbImage(thumb);
		msg1.title = title;
		msg1.description = msg;
		WXWebpageObject webObj = new WXWebpageObject();
		webObj.webpageUrl = url;
		msg1.mediaObject = webObj;
		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg1;
		// Session scene: the user picks a chat to send the link into.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		//调用api接口发送数据到微信
		api.sendReq(req);	
	}
}

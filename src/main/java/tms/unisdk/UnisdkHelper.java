/*
 * Connects the game's login, role info, order checks and product registration to the SdkMgr
 * singleton, and reports login results back through Social. login only reaches the SDK once isInit
 * is true. Both login and loginSuccessed read the SESSION property, which callUnisdkLoginSuccessed
 * stores. initItems fills DoctorTheGame.itemMap, which checkOrder reads to add an order
 * description.
 */
package tms.unisdk;

import com.netease.doctor2.DoctorTheGame;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;

import tms.social.Social;
import tms.xconfutil.RMBItem;

public class UnisdkHelper {
	
	/**
	 * login reads this flag, and until it is true every login call reports failure code 6 to
	 * Social.
	 */
	public static boolean isInit = false;

	public static void login(){
		String session = SdkMgr.getInst().getPropStr("SESSION");
		DoctorTheGame.lastAction = 2;
		if(isInit){
			// A new SDK login starts when the SDK reports no login or the stored session is null
			// or empty; otherwise the existing session is reported at once.
			if(!SdkMgr.getInst().hasLogin() || session == null || "".equals(session)){
				SdkMgr.getInst().ntLogin();
			}else{ loginSuccessed(); }
		}else{ Social._unisdkLoginFailed(6); }
	}
	
	public static void loginSuccessed(){
		String uid = SdkMgr.getInst().getPropStr("UIN");
		String session = SdkMgr.getInst().getPropStr("SESSION");
		String deviceId = SdkMgr.getInst().getPropStr("DEVICE_ID");
		String platform = SdkMgr.getInst().getPlatform();
		String channel = SdkMgr.getInst().getChannel();
		String appChannel = SdkMgr.getInst().getAppChannel();
		Social._unisdkLoginSuccessed(uid, session, deviceId, platform, channel,appChannel);
	}
	
	public static void logout(){ SdkMgr.getInst().ntLogout(); }

	/**
	 * Stores the identity under the UIN and SESSION keys that loginSuccessed and login read, then
	 * notifies the SDK.
	 */
	public static void callUnisdkLoginSuccessed(String uid, String username, String sessionId) {
		SdkMgr.getInst().setPropStr("UIN", uid);
		SdkMgr.getInst().setPropStr("USERINFO_NAME", username);
		SdkMgr.getInst().setPropStr("SESSION", sessionId);
		SdkMgr.getInst().ntGameLoginSuccess();
	}

	public static void setInfo(String uid, String name, String level, String hostId, String hostName) {
		// 设置角色数据
		SdkMgr.getInst().setUserInfo("USERINFO_UID", uid);
		SdkMgr.getInst().setUserInfo("USERINFO_NAME", name);
		SdkMgr.getInst().setUserInfo("USERINFO_GRADE", level);
		SdkMgr.getInst().setUserInfo("USERINFO_HOSTID", hostId);
		SdkMgr.getInst().setUserInfo("USERINFO_HOSTNAME", hostName);
		SdkMgr.getInst().ntUpLoadUserInfo();
	}

	public static void checkOrder(String uidInt, String orderId, String itemId) {
		OrderInfo orderInfo = new OrderInfo(itemId);
		orderInfo.setOrderId(orderId);
		orderInfo.setCount(1);
		// Items not registered through initItems get no description or etc text.
		if(DoctorTheGame.itemMap.containsKey(itemId)){
			orderInfo.setOrderDesc(DoctorTheGame.itemMap.get(itemId).name);
			orderInfo.setOrderEtc("");
		}
		SdkMgr.getInst().ntCheckOrder(orderInfo);
	}

	public static void initItems(String tmpItem) {
		System.out.print(tmpItem);
		// Needs at least five pipe-separated fields, with the first, third and fourth numeric,
		// e.g. "1|a|2|3|b". Fewer fields throw ArrayIndexOutOfBoundsException and non-numeric ones
		// throw NumberFormatException.
		String[] item = tmpItem.split("\\|");
		RMBItem rit = new RMBItem(Integer.parseInt(item[0]), item[1], 
				Integer.parseInt(item[2]), Integer.parseInt(item[3]), item[4]);
		// A repeated product id replaces the earlier map entry.
		DoctorTheGame.itemMap.put(rit.pId, rit);
		OrderInfo.regProduct(rit.pId, rit.name, rit.price, 1);
	}

	private static native void payFinish(boolean  flag ,String uidInt,
			String orderOut, String strGList);
}

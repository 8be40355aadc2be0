/*
 * Stand-in for the engine's side of tms.social.Social's natives (libdoctor): not the real engine.
 * Calls into the engine are recorded by Engine; getters answer from Engine's values.
 */
package engine;

import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tms.social.Social;
import tms.social.yixin.Friend;

/**
 * Serves the game's native Social methods under Robolectric from Engine: getters answer from
 * Engine's fields, each other call is recorded with its arguments in Engine's call log, and
 * setPushMsgVersion both records and stores its value, so a later getPushMsgVersion returns it.
 */
@Implements(value = Social.class, isInAndroidSdk = false)
public class ShadowSocial {
	@Implementation
	protected static String getGameUrl() {
		return Engine.gameUrl;
	}

	@Implementation
	protected static boolean isDebug() {
		return Engine.debug;
	}

	@Implementation
	protected static String getChannel() {
		return Engine.channel;
	}

	@Implementation
	protected static String getLoginType() {
		return Engine.loginType;
	}

	@Implementation
	protected static String[] getHostAndPort() {
		return Engine.hostAndPort.clone();
	}

	@Implementation
	protected static String[] getDownloadInfo() {
		return Engine.downloadInfo.clone();
	}

	@Implementation
	protected static String getText(String key) {
		return Engine.text(key);
	}

	@Implementation
	protected static int getPushMsgVersion() {
		return Engine.pushMsgVersion;
	}

	@Implementation
	protected static void setPushMsgVersion(int ver) {
		Engine.record("setPushMsgVersion", ver);
		Engine.pushMsgVersion = ver;
	}

	@Implementation
	protected static String getRMBItems() {
		return Engine.rmbItems;
	}

	@Implementation
	protected static void unisdkLoginSuccessed(String uid, String session, String deviceId, String platform, String channel, String appChannel) {
		Engine.record("unisdkLoginSuccessed", uid, session, deviceId, platform, channel, appChannel);
	}

	@Implementation
	protected static void unisdkLoginFailed(int code) {
		Engine.record("unisdkLoginFailed", code);
	}

	@Implementation
	protected static void unisdkLoginCancel() {
		Engine.record("unisdkLoginCancel");
	}

	@Implementation
	protected static void userLogin(String yixinCode) {
		Engine.record("userLogin", yixinCode);
	}

	@Implementation
	protected static void userLogout() {
		Engine.record("userLogout");
	}

	@Implementation
	protected static void userList(long[] uid) {
		Engine.record("userList", (Object) uid);
	}

	@Implementation
	protected static void initMyself(String uid, String name, String iconURL) {
		Engine.record("initMyself", uid, name, iconURL);
	}

	@Implementation
	protected static void initFriendList(Friend[] friendArray) {
		// The cast passes the array as one argument instead of as the varargs array itself, so the
		// record holds a single list, which Engine.format writes as the friends' uids.
		Engine.record("initFriendList", (Object) friendArray);
	}

	@Implementation
	protected static void initInvitedFriendList(Friend[] friendArray, int page, int totalPage) {
		Engine.record("initInvitedFriendList", friendArray, page, totalPage);
	}

	@Implementation
	protected static void userInfo(long uid, String name, String icon) {
		Engine.record("userInfo", uid, name, icon);
	}

	@Implementation
	protected static void postOk() {
		Engine.record("postOk");
	}

	@Implementation
	protected static void postFail(int errCode) {
		Engine.record("postFail", errCode);
	}

	@Implementation
	protected static void postRankRiseOk() {
		Engine.record("postRankRiseOk");
	}

	@Implementation
	protected static void postRankRiseFail() {
		Engine.record("postRankRiseFail");
	}

	@Implementation
	protected static void postRankRiseTellOk() {
		Engine.record("postRankRiseTellOk");
	}

	@Implementation
	protected static void postRankRiseTellFail() {
		Engine.record("postRankRiseTellFail");
	}

	@Implementation
	protected static void wechatOk() {
		Engine.record("wechatOk");
	}

	@Implementation
	protected static void wechatFail(int errCode) {
		Engine.record("wechatFail", errCode);
	}

	@Implementation
	protected static void wechatCancel() {
		Engine.record("wechatCancel");
	}

	@Implementation
	protected static void setAndroidInfo(String versionName, String versionCode, String androidId,
			PackageManager pm, String uuid, int deviceWidth, int deviceHeight,
			String osName, String osVer, String mac, String appChannel, String model,
			String cpuName, int cpuCores, int cpuFreq, String network, String deviceToken) {
		Engine.record("setAndroidInfo", versionName, versionCode, androidId, pm, uuid, deviceWidth, deviceHeight,
				osName, osVer, mac, appChannel, model, cpuName, cpuCores, cpuFreq, network, deviceToken);
	}

	@Implementation
	protected static void setAndroidGpuName(String gpuName) {
		Engine.record("setAndroidGpuName", gpuName);
	}

	@Implementation
	protected static void downloadUpdate(int size, int total) {
		Engine.record("downloadUpdate", size, total);
	}

	@Implementation
	protected static void downloadUnzip() {
		Engine.record("downloadUnzip");
	}

	@Implementation
	protected static void downloadFinished() {
		Engine.record("downloadFinished");
	}

	@Implementation
	protected static void downloadShow() {
		Engine.record("downloadShow");
	}

	@Implementation
	protected static void showComment(String key) {
		Engine.record("showComment", key);
	}

	@Implementation
	protected static void scheduleLoginFailed() {
		Engine.record("scheduleLoginFailed");
	}

	@Implementation
	protected static void payFinish(boolean isSuccess, String orderNum, String productId, String uin) {
		Engine.record("payFinish", isSuccess, orderNum, productId, uin);
	}
}

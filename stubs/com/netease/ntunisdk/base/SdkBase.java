// Stand-in for the UniSDK's channel base class: not the real SDK. It keeps the SDK's props and the
// game's listeners, and routes the game's calls to the channel subclass (here SdkCCRecord).
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

public abstract class SdkBase {
	protected Context myCtx;
	private final Map<String, String> props = new HashMap<String, String>();
	private OnLoginDoneListener loginListener;
	private OnExitListener exitListener;
	private OnOrderCheckListener orderListener;
	/** The SDK's floating button, shown by the game after login. */
	public boolean floatBtnVisible = false;

	public SdkBase(Context ctx) {
		myCtx = ctx;
		setPropStr("DEVICE_ID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	// ---- what each channel provides
	public abstract void init(OnFinishInitListener listener);

	public abstract void login();

	public abstract void logout();

	public abstract void checkOrder(OrderInfo order);

	public abstract void openManager();

	public abstract void upLoadUserInfo();

	public abstract String getChannel();

	public abstract String getSDKVersion();

	public abstract String getLoginSession();

	public abstract String getLoginUid();

	protected void gameLoginSuccess() {
	}

	public void ccStartService() {
	}

	public void ccStopService() {
	}

	public void sdkOnStart() {
	}

	public void sdkOnResume() {
	}

	public void sdkOnPause() {
	}

	public void sdkOnStop() {
	}

	public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// ---- props
	public void setPropStr(String key, String value) {
		props.put(key, value);
	}

	public String getPropStr(String key) {
		return props.get(key);
	}

	public void setPropInt(String key, int value) {
		props.put(key, String.valueOf(value));
	}

	public int getPropInt(String key, int def) {
		try {
			return Integer.parseInt(props.get(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public void setUserInfo(String key, String value) {
		setPropStr(key, value);
	}

	public boolean hasLogin() {
		return getPropInt("LOGIN_STAT", 0) == 1;
	}

	public boolean hasFeature(String feature) {
		return getPropInt(feature, 0) == 1;
	}

	public String getPlatform() {
		return "android";
	}

	public String getAppChannel() {
		return getChannel();
	}

	public int getCCPerformance() {
		return getPropInt("CC_PERFORMANCE", -1);
	}

	public int getCCWindowState() {
		return getPropInt("CC_WINDOW_STATE", 0);
	}

	// ---- listeners (callbacks run on the thread that reports them)
	public void setLoginListener(OnLoginDoneListener listener, int mode) {
		loginListener = listener;
	}

	public void setLogoutListener(OnLogoutDoneListener listener, int mode) {
	}

	public void setContinueListener(OnContinueListener listener, int mode) {
	}

	public void setExitListener(OnExitListener listener, int mode) {
		exitListener = listener;
	}

	public void setOrderListener(OnOrderCheckListener listener, int mode) {
		orderListener = listener;
	}

	protected void loginDone(int code) {
		if (loginListener != null) {
			loginListener.loginDone(code);
		}
	}

	protected void checkOrderDone(OrderInfo order) {
		if (orderListener != null) {
			orderListener.orderCheckDone(order);
		}
	}

	// ---- the game's calls
	public void ntInit(OnFinishInitListener listener) {
		init(listener);
	}

	public void ntLogin() {
		login();
	}

	public void ntLogout() {
		logout();
	}

	public void ntGameLoginSuccess() {
		gameLoginSuccess();
	}

	public void ntUpLoadUserInfo() {
		upLoadUserInfo();
	}

	/**
	 * A channel in INNER_MODE_NO_PAY, or an order for a product never registered, is not billed:
	 * the order comes back at once with status 3 (failed).
	 */
	public void ntCheckOrder(OrderInfo order) {
		if (getPropInt("INNER_MODE_NO_PAY", 0) == 1 || !OrderInfo.isRegistered(order.getProductId())) {
			UniSdkUtils.i("UniSDK", "order " + order.getOrderId() + " (" + order.getOrderDesc() + ") not billed");
			order.setOrderStatus(3);
			checkOrderDone(order);
		} else {
			checkOrder(order);
		}
	}

	public void ntCCStartService() {
		ccStartService();
	}

	public void ntSetFloatBtnVisible(boolean visible) {
		floatBtnVisible = visible;
	}

	/** The channels here have no exit view of their own. */
	public void ntOpenExitView() {
		if (exitListener != null) {
			exitListener.onOpenExitViewFailed();
		}
	}

	/** The game is leaving: the channel's services stop. */
	public void exit() {
		ccStopService();
	}

	public void handleOnStart() {
		sdkOnStart();
	}

	public void handleOnResume() {
		sdkOnResume();
	}

	public void handleOnPause() {
		sdkOnPause();
	}

	public void handleOnStop() {
		sdkOnStop();
	}

	public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		sdkOnActivityResult(requestCode, resultCode, data);
	}
}

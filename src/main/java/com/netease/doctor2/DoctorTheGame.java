/*
 * Hosts the game as a Cocos2d-x activity. It loads the native audio and game libraries, then in
 * onCreate sets up push, crash reporting and either the unified SDK or the Weibo, Yixin and WeChat
 * helpers. It then relays lifecycle, key, activity-result and intent events to whichever set is
 * active. State shared with native and helper code sits in static fields: the current instance,
 * the isUnisdk flag set in the constructor, the last checked order, and the resume time and
 * running flag that gate the back key. Exit flows through tryExit, exitApp, finish and onDestroy,
 * which ends the process once the activity is finishing.
 */
package com.netease.doctor2;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.netease.jfq.main.Jfq;
import com.netease.ntunisdk.base.OnContinueListener;
import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.pushclient.PushManager;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.fmod.FMODAudioDevice;
import org.json.JSONObject;

import tms.dataease.Installation;
import tms.social.Social;
import tms.social.wechat.WeChatHelper;
import tms.social.weibo.WeiboHelper;
import tms.social.yixin.YixinHelper;
import tms.unisdk.UnisdkHelper;
import tms.util.FileUtil;
import tms.util.NdkFileUtil;
import tms.util.Notify;
import tms.util.SysService;
import tms.xconfutil.RMBItem;

/**
 * Implements the unified SDK's login, logout, order, continue and exit callbacks and the Weibo
 * share response, so one instance receives all of them; the SDK listeners are registered in
 * initUniSDK only after a successful init.
 */
public class DoctorTheGame extends Cocos2dxActivity implements IWeiboHandler.Response, OnLoginDoneListener, OnLogoutDoneListener, OnOrderCheckListener,
		OnContinueListener, OnExitListener {

	public static int width = 0;
	public static int height = 0;

	public static int cpuFreq = 0;//cpu主频
	public static int cpuCores = 0;//cpu内核数量

	/**
	 * Each constructed instance overwrites _app, so static helpers such as exit, hiddenNav and
	 * _clearNotify act on the most recently created activity; _appRef wraps that same instance.
	 */
	private static DoctorTheGame _app;
	private static WeakReference<DoctorTheGame> _appRef;

	public static DoctorTheGame getApp() {
		return _app;
	}

	public static WeakReference<DoctorTheGame> getAppRef() {
		return _appRef;
	}

	static {
		// Runs when the class is initialised, before any instance exists, so the native methods
		// declared at the end of the class can bind to these libraries.
		System.loadLibrary("fmodex");
		System.loadLibrary("fmodevent");
		System.loadLibrary("doctor");
	}

	public DoctorTheGame() {
		_app = this;
		_appRef = new WeakReference<DoctorTheGame>(_app);
		// isUnisdk is re-read on every construction and decides whether lifecycle and result
		// events go to SdkMgr or to the Weibo, Yixin and WeChat helpers.
		isUnisdk = "login_unisdk".equals(Social._getLoginType());

		// Class.forName forces these helper classes to be loaded and statically initialised now;
		// if one is missing, construction fails with a RuntimeException.
		try {
			Class.forName(WeiboHelper.class.getCanonicalName());
			Class.forName(Notify.class.getCanonicalName());
			Class.forName(SysService.class.getCanonicalName());
			Class.forName(NdkFileUtil.class.getCanonicalName());
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * onResume sets resumeTime and isRunning, and onPause clears isRunning; the back-key handlers
	 * use both to ignore presses while paused or within 2000 ms after resuming.
	 */
	private static long resumeTime = 0;
	private static boolean isRunning = true;

	/**
	 * Static, so yixin_init runs once per process even when the activity is recreated.
	 */
	private static boolean isFirstLoad = true;
	private static long exitTime = 0;
	private static boolean isUnisdk = false;
	private static WeiboAuth _weibo_auth;
	private static SsoHandler _weibo_sso;
	/** 微博微博分享接口实例 */
	private static IWeiboShareAPI _weibo_share;
	private static boolean _ndk_debugMode;

	public static IWeiboShareAPI getWeiboApi() {
		return _weibo_share;
	}

	public static int lastAction = 0;
	public static Map<String, RMBItem> itemMap = new HashMap<String, RMBItem>();
	private static List<TimerTask> taskList = new LinkedList<TimerTask>();

	public static String osVer = "";// 系统版本号
	public static String osName = "";
	public static String mac = "";// mac地址
	public static String model = "";// 手机型号
	public static String cpuHardware = "";// cpu型号
	public static String network = "";// 网络类型，如：4g，3g，wifi等

	/**
	 * Gathers identifiers and turns every null into an empty string, then passes everything, plus
	 * the static size and CPU fields, to Social._setAndroidInfo in one call. onCreate calls it
	 * after PushManager.init, so getDevId is read after the push client is set up.
	 */
	private void readDeviceInfo() {
		String uuidStr = Installation.id(this.getContext());
		String appVerName = this.getAppVersionName(this.getContext());
		String appVerCode = this.getAppVersionCode(this.getContext());
		String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

		// ANDROID_ID can be null or empty, in which case the telephony device id is used instead.
		if (deviceId == null || "".equals(deviceId)) {
			TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		}

		String channelStr = "";
		// The channel id comes from the distro_id key of this packaged JSON file; a missing file,
		// empty content or a parse error leaves it empty.
		String channelTxt = FileUtil.readContent(getResources(), "com.netease.apk_distro/config.json");

		if (channelTxt != null && !"".equals(channelTxt)) {
			try {
				JSONObject jsonObj = new JSONObject(channelTxt);
				channelStr = jsonObj.getString("distro_id");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (appVerName == null) {
			appVerName = "";
		}

		if (appVerCode == null) {
			appVerCode = "";
		}

		if (uuidStr == null) {
			uuidStr = "";
		}

		if (osName == null) {
			osName = "";
		}

		if (osVer == null) {
			osVer = "";
		}

		if (mac == null) {
			mac = "";
		}

		if (channelStr == null) {
			channelStr = "";
		}

		if (model == null) {
			model = "";
		}

		if (cpuHardware == null) {
			cpuHardware = "";
		}

		if (network == null) {
			network = "";
		}

		// Separators are stripped, so for example "AA:BB-CC" becomes "AABBCC".
		mac = mac.replaceAll(":", "");
		mac = mac.replaceAll("-", "");

		String devToken = PushManager.getDevId();

		if (devToken == null) {
			devToken = "";
		}

		Social._setAndroidInfo(appVerName, appVerCode, deviceId, this.getContext().getPackageManager(), uuidStr, width, height, osName, osVer, mac, channelStr, model, cpuHardware, cpuCores, cpuFreq, network, devToken);
	}

	/**
	 * Each position picks lower or upper case with equal odds, then one of 26 letters; 97 and 65
	 * are the codes of 'a' and 'A'. Length 3 could give "aQz"; a length of 0 or less gives an
	 * empty string.
	 */
	public String randString(int length) {
		Random random = new Random();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < length; i++) {
			int number = random.nextInt(2);

			if (number == 0) {
				sb.append((char) (97 + random.nextInt(26)));
			} else {
				sb.append((char) (65 + random.nextInt(26)));
			}
		}

		return sb.toString();
	}

	/**
	 * Static entry point that goes through tryExit on the current instance, so the SDK exit view
	 * is used when it is available.
	 */
	public static void exit() {
		_app.tryExit();
	}

	@Override
	public boolean onKeyUp(final int keyCode, KeyEvent event) {
		// Menu and back are consumed here (true is returned) and forwarded to native code on the
		// GL thread; every other key goes to the base class.
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					onMenu();
				}
			});
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// Example: after a resume at time t, a back release at t+1500 ms is dropped
					// and one at t+2500 ms reaches onBack; nothing is sent while paused.
					if (isRunning && System.currentTimeMillis() - resumeTime > 2000) {
						onBack();
					}
				}
			});
		} else {
			ret = super.onKeyUp(keyCode, event);
		}

		return ret;
	}

	@Override
	public void onBackPressed() {
		// Uses the same running flag and 2000 ms guard as onKeyUp, and never calls super, so the
		// default back action does not finish the activity.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (isRunning && System.currentTimeMillis() - resumeTime > 2000) {
					onBack();
				}
			}
		});
	}

	public SsoHandler getWeiboSSO() {
		return _weibo_sso;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Volume keys are bound to the music stream in onCreate, onStart, onRestart and onResume
		// alike.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (isUnisdk) {
			SdkMgr.getInst().handleOnStart();
		}
		
		hiddenNavigation();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (isUnisdk) {
			SdkMgr.getInst().handleOnStart();
		}
		
		hiddenNavigation();
	}

	/**
	 * Started in onResume and stopped in onPause, so audio runs only while the activity is in the
	 * foreground.
	 */
	private FMODAudioDevice _fmod = new FMODAudioDevice();
	/**
	 * orderCheckDone sets this, and onResume consumes it once, reports it to Social and clears it.
	 */
	private static OrderInfo lastOrder = null;

	@Override
	protected void onResume() {
		super.onResume();
		_fmod.start();
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (isUnisdk) {
			SdkMgr.getInst().handleOnResume();
		}

		if (lastOrder != null) {
			// Status 2 is reported as success and any other status as failure, along with the
			// order and product ids.
			Social._payFinish(lastOrder.getOrderStatus() == 2, lastOrder.getOrderId(), lastOrder.getProductId());
			lastOrder = null;
		}
		
		hiddenNavigation();
		// Recorded last, so the 2000 ms back-key window starts after the resume work is done.
		resumeTime = System.currentTimeMillis();
		isRunning = true;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause() {
		// Audio stops and isRunning is cleared before the SDK and super.onPause run, so any back
		// press still queued on the GL thread is ignored from here on.
		_fmod.stop();
		isRunning = false;

		if (isUnisdk) {
			SdkMgr.getInst().handleOnPause();
		}
		
		hiddenNavigation();
		
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (isUnisdk) {
			SdkMgr.getInst().handleOnStop();
		}
		
		hiddenNavigation();
	}

	@Override
	protected void onDestroy() {
		// Jfq is torn down before super.onDestroy. A destroy that is not a finish still goes
		// through tryExit, so either the SDK exit view opens or the app finishes.
		Jfq.destroy(this.getContext());
		super.onDestroy();

		if (this.isFinishing()) {
			if (isUnisdk) {
				SdkMgr.destroyInst();
			}

			System.exit(0);
		} else {
			_app.tryExit();
		}
	}

	public static boolean isNdkDebugSession() {
		return _ndk_debugMode;
	}
	
	public void orderConsumeDone(OrderInfo order) {
	}

	@Override
	public void orderCheckDone(OrderInfo order) {
		// Every status is only logged; the order is kept in lastOrder whatever its status and is
		// reported on the next onResume.
		if (2 == order.getOrderStatus()) {
			Log.e("uniSdk",String.format("pay ok %d", order.getOrderStatus()));
		} else if (order.getOrderStatus() == 0) {
			Log.e("uniSdk",String.format("pay error %d", order.getOrderStatus()));
		} else if (3 == order
				.getOrderStatus()) {
			Log.e("uniSdk",String.format("pay error %d", order.getOrderStatus()));
		}else if (7 == order.getOrderStatus()) {
			Log.e("uniSdk",String.format("pay error %d", order.getOrderStatus()));
		}else if (8 == order
				.getOrderStatus()) {
			Log.e("uniSdk",String.format("pay error %d", order.getOrderStatus()));
		}else{
			Log.e("uniSdk",String.format("pay error %d", order.getOrderStatus()));
		}
		lastOrder = order;
	}

	/**
	 * Init is asynchronous. The login, logout, continue, exit and order listeners are registered
	 * only when finishInit reports mode 0, UnisdkHelper.isInit is set before them, and any
	 * exception during registration is swallowed.
	 */
	protected void initUniSDK() {
		// 初始化SDK
		SdkMgr.init(this);
		SdkMgr.getInst().setPropInt("GAME_ENGINE",
				0);
		SdkMgr.getInst().ntInit(new OnFinishInitListener() {
			@Override
			public void finishInit(final int mode) {
				if (mode == 0) {
						try {
							UnisdkHelper.isInit = true;
							SdkMgr.getInst().setLoginListener(
									DoctorTheGame.this, 1);
							SdkMgr.getInst().setLogoutListener(
									DoctorTheGame.this, 1);
							SdkMgr.getInst().setContinueListener(
									DoctorTheGame.this, 1);
							SdkMgr.getInst()
									.setExitListener(DoctorTheGame.this, 1);
							SdkMgr.getInst().setOrderListener(
									DoctorTheGame.this, 1);
						} catch (Exception e) {
						}
				}
			}
		});
	}

	/**
	 * Creates the auth object, SSO handler and share API used by getWeiboSSO, onActivityResult and
	 * onNewIntent; a share response in the launch intent is handled only when the activity is
	 * being restored.
	 */
	protected void initWeiboSDK(Bundle savedInstanceState) {
		WeiboHelper.weibo_init();
		_weibo_auth = new WeiboAuth(Cocos2dxActivity.getContext(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all");
		_weibo_sso = new SsoHandler(getApp(), _weibo_auth);

		// 微博分享
		_weibo_share = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

		if (savedInstanceState != null) {
			_weibo_share.handleWeiboResponse(getIntent(), this);
		}
	}

	/**
	 * onCreate passes the launch intent's extras here, not the saved state. share_ret defaults to
	 * -1 when absent: 0 reports a successful post, and any other value reports a failed post with
	 * that code. Only when share_ret is absent is a non-empty yixin_code used for login.
	 */
	protected void initYixinSDK(Bundle savedInstanceState) {
		if(isFirstLoad){
			YixinHelper.yixin_init();
			isFirstLoad = false;
		}

		if (savedInstanceState != null) {
			String yixin_code = savedInstanceState.getString("yixin_code");
			int share_ret = savedInstanceState.getInt("share_ret", -1);

			if (share_ret != -1) {
				if (share_ret == 0) {
					Social._postOk();
				} else {
					Social._postFail(share_ret);
				}
			} else if (yixin_code != null && !"".equals(yixin_code)) {
				Social._userLogin(yixin_code);
			}
		}
	}
	
	/**
	 * Hides the status and navigation bars in sticky immersive mode while keeping the layout
	 * stable; it must run on the UI thread, which is why hiddenNav posts to it.
	 */
	@SuppressLint("NewApi")
	public void hiddenNavigation() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Bundle bundle = (intent == null ? null : intent.getExtras());
		// Debug mode is on only when the launch extras hold the string "true" under _ndk_debug; a
		// null intent or null extras leaves it off.
		_ndk_debugMode = (bundle == null ? false : "true".equals(bundle.getString("_ndk_debug")));

		Log.v("doctor", String.format("_ndk_debugMode = %s", _ndk_debugMode ? "on" : "off"));

		if (_ndk_debugMode) {
			// Called before super.onCreate, so it runs ahead of the base activity's setup.
			waitForDebugger();
		}

		super.onCreate(savedInstanceState);

		PushManager.init(this);
		PushManager.startService();
		Log.i("push", String.valueOf(PushManager.getDevId()));

		String appVer = getAppVersionName(getContext());
        String appVerCode=getAppVersionCode(getContext());
		/* for Channel ID */
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getContext());
		strategy.setAppChannel(Social._getChannel());
		// The crash-report version joins name and code, for example name 1.2 and code 45 give
		// "1.2.45".
		strategy.setAppVersion(appVer + "." + appVerCode);
        
		CrashReport.initCrashReport(getContext(), "YOUR_BUGLY_APP_ID", true, strategy);
		
		String deviceId = Settings.Secure.getString(this.getContentResolver(),  Settings.Secure.ANDROID_ID);
		CrashReport.setUserId(deviceId);
		
		Log.i("doctor", "crashReport init success");

		readDeviceInfo();
		Log.i("doctor", "read device info success");

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		getRenderer().setOnDrawCommand(new Runnable() {
			@Override
			public void run() {
				Social.handleResumes();
			}
		});

		// Only one login stack is set up; in unified SDK mode the Weibo fields stay null, which
		// the null checks in onActivityResult and onNewIntent rely on.
		if (isUnisdk) {
			initUniSDK();
		} else {
			initWeiboSDK(savedInstanceState);
			initYixinSDK(bundle);
			WeChatHelper.init();
		}
		Log.i("doctor", "unisd init success");
		
		hiddenNavigation();
		Log.i("doctor", "hiddenNavigation success");
		
		Jfq.init(this.getContext());
		// The callback supplies a fixed app id and uses the installation id as the account, the
		// same id readDeviceInfo sends to Social.
		Jfq.setCallback(this.getContext(), new Jfq.JfqCallback() {
			@Override
			public String getAppId(Context context) {
				return "YOUR_JFQ_APP_ID";
			}

			@Override
			public String getAccount(Context context) {

				return Installation.id(Cocos2dxActivity.getContext());
			}
		});

		// The mail and push checks run every 10 minutes, once per process, each on its own timer.
		if (taskList.isEmpty()) {
			// taskList is static, so after the first onCreate it is non-empty and recreated
			// activities start no more timers; Timer(true) uses daemon threads, which do not keep
			// the process alive.
			taskList.add(new CheckMail());
			taskList.add(new CheckPushMsg());
			for (TimerTask task : taskList) {
				new Timer(true).schedule(task, 600000, 600000);
			}
		}

		Log.i("doctor", "all init success");
	}

	// Called when some action return
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the unified SDK in that mode and to the Weibo SSO handler whenever it
		// exists.
		super.onActivityResult(requestCode, resultCode, data);

		if (isUnisdk) {
			SdkMgr.getInst().handleOnActivityResult(requestCode, resultCode,
					data);
		}

		if (_weibo_sso != null) {
			_weibo_sso.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 统一SDK模式下未初始化微博分享
		if (_weibo_share != null) {
			_weibo_share.handleWeiboResponse(intent, this);
		}
	}

	/**
	 * 接收微博客户端返回的分享结果。
	 * 
	 * @param baseResp
	 *            微博返回数据对象
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// errCode 0 reports a successful post, 1 reports nothing and 2 reports a failure; any
		// other code is logged with its message and also reported as a failure.
		switch (baseResp.errCode) {
		case 0:
			Social._postOk();
			break;
		case 1:
			break;
		case 2:
			Social._postFail(baseResp.errCode);
			break;
		default:
			Log.e("Weibo", String.format("Weibo login error %s", baseResp.errCode));
			Log.e("Weibo", String.format("Weibo login error %s", baseResp.errMsg));
			Social._postFail(baseResp.errCode);
			break;
		}
	}

	/**
	 * Cancels every notification this app has posted; it goes through getApp, so an instance must
	 * exist.
	 */
	public static void _clearNotify() {
		NotificationManager nm = (NotificationManager) getApp().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	/**
	 * The id is the hash of title plus message, so posting the same pair again replaces the
	 * earlier notification. On Android O and later, a default-importance channel is created and
	 * the notification is rebuilt with it, since notifications there need a channel.
	 */
	public void showNotification(String title, String message) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title).setContentText(message).setAutoCancel(true).build();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("notify", "notify", NotificationManager.IMPORTANCE_DEFAULT));
			n = Notification.Builder.recoverBuilder(this, n).setChannelId("notify").build();
		}
		nm.notify((title + message).hashCode(), n);
	}

	/**
	 * Returns an empty string when the package lookup fails or the name is empty; readDeviceInfo
	 * and onCreate use the result as is.
	 */
	private String getAppVersionName(Context context) {
		String versionName = "";
		try {
			String pName = getBaseContext().getPackageName();
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(pName, 0);
			versionName = pinfo.versionName;
			if (TextUtils.isEmpty(versionName)) {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Follows the same pattern for versionCode as text; only a failed lookup gives an empty
	 * string, since String.valueOf of an int is never empty.
	 */
	private String getAppVersionCode(Context context) {
		String versionCode = "";
		try {
			String pName = getBaseContext().getPackageName();
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(pName, 0);
			versionCode = String.valueOf(pinfo.versionCode);
			if (TextUtils.isEmpty(versionCode)) {
				versionCode = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Returns the first signing certificate as a character string, or an empty string on any
	 * failure, including an empty signature array.
	 */
	public String getSingInfo() {
		String retsign = "";
		try {

			String pName = getBaseContext().getPackageName();
			PackageInfo pinfo = getPackageManager().getPackageInfo(pName,
					PackageManager.GET_SIGNATURES);
			Signature[] signs = pinfo.signatures;
			Signature sign = signs[0];
			retsign = sign.toCharsString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retsign;
	}

	@Override
	public void loginDone(int loginRst) {
		if (loginRst == 0) {
			SdkMgr.getInst().ntSetFloatBtnVisible(true);
			UnisdkHelper.loginSuccessed();
		} else if (loginRst == 1) {
			Social._unisdkLoginCancel();
		} else if (loginRst == 2) {
			Social._unisdkLoginFailed(loginRst);
		} else if (loginRst == 3) {
			Social._unisdkLoginFailed(loginRst);
		} else if (loginRst == 4) {
			Social._unisdkLoginFailed(loginRst);
		} else if (loginRst == 5) {
			Social._unisdkLoginFailed(loginRst);
		} else if (loginRst == 6) {
			Social._unisdkLoginFailed(loginRst);
		} else if (loginRst == 11) {
			Social._unisdkLoginFailed(loginRst);
		} else {
			Social._unisdkLoginFailed(loginRst);
		}
		
		hiddenNavigation();
	}

	@Override
	public void continueGame() {

	}

	@Override
	public void logoutDone(int logoutRst) {

	}

	/**
	 * Called from tryExit or by the SDK through the exit listener; finish leads to onDestroy with
	 * isFinishing true, where the process ends.
	 */
	@Override
	public void exitApp() {
		if (isUnisdk) {
			SdkMgr.getInst().exit();
		}
		finish();
	}

	/**
	 * Opens the SDK exit view only in unified SDK mode and when the feature is reported; otherwise
	 * it exits at once through the current instance.
	 */
	public void tryExit() {
		if (isUnisdk && SdkMgr.getInst().hasFeature("FEATURE_EXIT_VIEW")) {
			SdkMgr.getInst().ntOpenExitView();
		} else {
			_app.exitApp();
		}
	}

	@Override
	public void onOpenExitViewFailed() {

	}

	public static int getCCPerformance() {
		return SdkMgr.getInst().getCCPerformance();
	}

	/**
	 * Starts the service only when an SDK instance exists and the window state is 0.
	 */
	public static void turnOnNeteaseCC() {
		if (SdkMgr.getInst() != null) {
			int state = SdkMgr.getInst().getCCWindowState();
			if (state == 0) {
				SdkMgr.getInst().ntCCStartService();
			}
		}
	}

	/**
	 * Static wrapper that posts hiddenNavigation to the UI thread, so callers on other threads can
	 * use it.
	 */
	public static void hiddenNav() {
		getApp().runOnUiThread(new Runnable() {
			public void run() {
				getApp().hiddenNavigation();
			}
		});
	}

	/**
	 * Native callbacks bound to the libraries loaded in the static block; within this class,
	 * onBack and onMenu are only invoked on the GL thread.
	 */
	private static native void onBack();

	private static native void onMenu();

	private static native void waitForDebugger();
}

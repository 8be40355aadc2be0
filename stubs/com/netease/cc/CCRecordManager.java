// Stand-in for the CC screen recorder: not the real recorder. It keeps the recorder's state in
// memory: the registered game type, the game id the service runs for, the running service (which
// shows its floating window and records).
package com.netease.cc;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.netease.cc.record.listener.FloatWindowStateListener;

public class CCRecordManager {
	private static FloatWindowStateListener windowListener;
	private static int gameType = 0;
	private static int gameId = 0;
	private static boolean running = false;

	/**
	 * -1 when the device cannot capture its screen (before Android 5.0), 0 on a low-RAM device,
	 * else its CPU core count.
	 */
	public static int getCCRecordPerformance(Context ctx) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return -1;
		}
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		if (am.isLowRamDevice()) {
			return 0;
		}
		return Runtime.getRuntime().availableProcessors();
	}

	/** Registers the game type; false where the screen cannot be captured. */
	public static boolean regist(String account, String password, int type) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}
		gameType = type;
		return true;
	}

	public static void setFloatWindowStateListener(FloatWindowStateListener listener) {
		windowListener = listener;
	}

	/** Starts recording for the game and shows the floating window; needs a registered game type. */
	public static void startService(Context ctx, int id) {
		if (gameType == 0) {
			return;
		}
		gameId = id;
		running = true;
		if (windowListener != null) {
			windowListener.onStateChange(true);
		}
	}

	public static void stopService(Context ctx) {
		if (!running) {
			return;
		}
		running = false;
		if (windowListener != null) {
			windowListener.onStateChange(false);
		}
	}

	public static void setVideoFPS(Context ctx, boolean showSetting, int fps) {
	}

	public static void login(Context ctx, String userId, String token) {
	}

	/** The game id the service last started for. */
	public static int getGameId() {
		return gameId;
	}

	public static boolean isRecording() {
		return running;
	}

	/** The microphone is recorded while recording when the app may record audio. */
	public static boolean isRecordMic(Context ctx) {
		return running && ctx.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}
}

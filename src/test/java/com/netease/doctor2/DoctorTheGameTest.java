/*
 * Robolectric tests of the game activity DoctorTheGame. They cover how it reports device data to
 * the engine at start, how it picks social-SDK login or UniSDK from Engine.loginType, how it hides
 * the navigation bar, and which keys reach the engine on the GL thread. Engine records every call
 * it receives together with the thread name, so Engine.calls() and Engine.threads() are read side
 * by side by index. Engine.await waits for calls made asynchronously. start must be the first step
 * of every test, because stopFrames pauses the controller it stores.
 */
package com.netease.doctor2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.netease.jfq.main.Jfq;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.pushclient.PushManager;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import engine.Engine;
import tms.dataease.Installation;
import tms.social.Social;
import tms.unisdk.UnisdkHelper;

@RunWith(RobolectricTestRunner.class)
public class DoctorTheGameTest {
	private ActivityController<DoctorTheGame> game;

	/** Starts the game as the engine with this login type would; a yixin_code extra asks for userLogin. */
	private DoctorTheGame start(String loginType) {
		Engine.reset();
		Engine.loginType = loginType;
		UnisdkHelper.isInit = false;
		// The fixed ANDROID_ID a1d is the third field that setAndroidInfo is checked for below.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), DoctorTheGame.class).putExtra("yixin_code", "c1");
		game = Robolectric.buildActivity(DoctorTheGame.class, launch).setup();
		// Idling the main looper runs the work that the activity posted during setup before the
		// test inspects it.
		shadowOf(Looper.getMainLooper()).idle();
		return game.get();
	}

	@After
	public void stopFrames() {
		// Paused, never destroyed: a finishing game's onDestroy ends the JVM.
		game.pause();
	}

	/** Waits until the GL thread has run everything queued on it so far. */
	private static void syncGl(DoctorTheGame g) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The 5-second bound turns a stalled GL thread into a failed assertion instead of a hung
		// test.
		g.runOnGLThread(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	private static int count(String call) {
		// Counts exact matches of a recorded call, for example onBack().
		return Collections.frequency(Engine.calls(), call);
	}

	@Test
	public void gameStartReportsDeviceToEngineAndSetsUpSocialSdksAndAdWall() throws Exception {
		// The static device fields are set before start so the report can be compared field by
		// field. The mac AA:BB-CC must come out as AABBCC, with its separators removed.
		DoctorTheGame.width = 750;
		DoctorTheGame.height = 1000;
		DoctorTheGame.osName = "android";
		DoctorTheGame.osVer = "15";
		DoctorTheGame.mac = "AA:BB-CC";
		DoctorTheGame.model = "M1";
		DoctorTheGame.cpuHardware = "hw";
		DoctorTheGame.cpuCores = 8;
		DoctorTheGame.cpuFreq = 2000;
		DoctorTheGame.network = "wifi";
		DoctorTheGame g = start("login_weibo");

		String info = Engine.await("setAndroidInfo(", 0);
		String id = Installation.id(g);
		assertTrue(info, info.startsWith("setAndroidInfo(1.0.0, 1, a1d, "));
		assertTrue(info, info.endsWith(", " + id + ", 750, 1000, android, 15, AABBCC, netease, M1, hw, 8, 2000, wifi, "
				+ PushManager.getDevId() + ")"));
		// The ad wall takes the app id from the game and uses the installation id as its account.
		assertEquals("YOUR_JFQ_APP_ID", Jfq.getAppId(g));
		assertEquals(id, Jfq.getAccount(g));
		// Weibo/Yixin mode: the launch's yixin_code logs in; UniSDK is left alone.
		assertNotNull(Engine.await("userLogin(c1)", 5000));
		assertFalse(UnisdkHelper.isInit);

		View decor = g.getWindow().getDecorView();
		// Both flags are checked through a mask. After the visibility is cleared, hiddenNav sets
		// them again once the main looper has run what it posted.
		int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
		decor.setSystemUiVisibility(0);
		DoctorTheGame.hiddenNav();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
	}

	@Test
	public void unisdkModeInitsUnisdkInsteadOfSocialSdksAndExitsThroughIt() throws Exception {
		DoctorTheGame g = start("login_unisdk");
		assertTrue(UnisdkHelper.isInit);
		// In UniSDK mode a share success still reaches the engine as postOk, but the yixin_code
		// extra never leads to userLogin.
		Social._postOk();
		assertNotNull(Engine.await("postOk", 5000));
		assertEquals(0, count("userLogin(c1)"));

		// Exit goes to the SDK's exit view when it has one (the stand-in's reports it failed to open), else finishes.
		SdkMgr.getInst().setPropInt("FEATURE_EXIT_VIEW", 1);
		DoctorTheGame.exit();
		assertFalse(g.isFinishing());
		SdkMgr.getInst().setPropInt("FEATURE_EXIT_VIEW", 0);
		DoctorTheGame.exit();
		assertTrue(g.isFinishing());
	}

	@Test
	public void keysReachEngineOnGlThreadExceptWhilePausedOrJustResumedAudioFollowsLifeCycleAndExitFinishes() throws Exception {
		DoctorTheGame g = start("login_weibo");
		// Baseline count of live FMODAudioDevice threads, compared after the pause and the resume.
		int audio = audioThreads();
		// Right after start, back is dropped while menu gets through. onBack is recorded zero
		// times, and onMenu is found on GLThread by matching its index in calls and threads.
		g.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		g.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		syncGl(g);
		assertEquals(0, count("onBack()"));
		assertEquals("GLThread", Engine.threads().get(Engine.calls().indexOf("onMenu()")));

		// Back goes through 2001 ms after the resume; the 1999 ms case below shows it is still
		// dropped just short of that, so the cutoff falls between the two.
		ShadowSystemClock.advanceBy(Duration.ofMillis(2001));
		g.onBackPressed();
		syncGl(g);
		assertEquals("GLThread", Engine.threads().get(Engine.calls().indexOf("onBack()")));

		// Pausing stops one audio thread. Back while paused is dropped however long it has been
		// since the resume, so onBack stays at 1.
		game.pause();
		assertEquals(audio - 1, audioThreads());
		ShadowSystemClock.advanceBy(Duration.ofMillis(3000));
		g.onBackPressed();
		syncGl(g);
		assertEquals(1, count("onBack()"));

		// Resuming brings the audio thread back and restarts the back window, so back 1999 ms
		// later is still dropped.
		game.resume();
		assertEquals(audio, audioThreads());
		ShadowSystemClock.advanceBy(Duration.ofMillis(1999));
		g.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		syncGl(g);
		assertEquals(1, count("onBack()"));

		DoctorTheGame.exit();
		assertTrue(g.isFinishing());
	}

	private static int audioThreads() {
		// Counts every live thread in the JVM named FMODAudioDevice.
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			n += t.getName().equals("FMODAudioDevice") && t.isAlive() ? 1 : 0;
		}
		return n;
	}
}

/*
 * Drives a game activity through its lifecycle under Robolectric and checks the CC recording
 * service, which is reached through the SDK manager singleton. Recording starts on request, stops
 * on pause or stop, and comes back on resume. It records the microphone only after the audio
 * permission is granted. Last, after a fresh init on a low-RAM device, the performance level reads
 * 0.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;

import com.netease.cc.CCRecordManager;
import com.netease.doctor2.DoctorTheGame;
import com.netease.ntunisdk.base.SdkMgr;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SdkCCRecordTest {
	// The CC service starts from window state 0 and follows the window across pause / resume.
	@Test
	public void ccServiceFollowsTheWindow() {
		// Engine state is static, so it is reset before the login type is set and the activity is
		// built.
		Engine.reset();
		Engine.loginType = "login_unisdk";
		ActivityController<DoctorTheGame> game = Robolectric.buildActivity(DoctorTheGame.class).setup();
		SdkCCRecord cc = (SdkCCRecord) SdkMgr.getInst();
		assertEquals(1, DoctorTheGame.getCCPerformance());
		DoctorTheGame.turnOnNeteaseCC();
		assertTrue(cc.isCCRecording());
		assertEquals("the APPID of assets/unisdk.properties", 1001, CCRecordManager.getGameId());
		assertEquals(1, cc.getCCWindowState());
		assertFalse(cc.isCCRecordMic());
		shadowOf(game.get().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		assertTrue(cc.isCCRecordMic());

		game.pause();
		assertFalse(cc.isCCRecording());
		// A turn-on request made while paused does not start recording; only the resume below
		// brings it back.
		DoctorTheGame.turnOnNeteaseCC();
		assertFalse(cc.isCCRecording());
		game.resume();
		assertTrue(cc.isCCRecording());
		game.pause().stop();
		assertFalse(cc.isCCRecording());
		game.restart().resume();
		assertTrue(cc.isCCRecording());
		assertEquals(1001, CCRecordManager.getGameId());
		cc.ccStopService();
		assertEquals(0, cc.getCCWindowState());

		// The low-RAM flag is set before init runs again, so that init sees it and the performance
		// level drops from 1 to 0.
		shadowOf((ActivityManager) game.get().getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
		cc.init(code -> {});
		assertEquals(0, DoctorTheGame.getCCPerformance());
	}
}

/*
 * Robolectric tests of the Splash launcher activity, reached through the package's launch intent.
 * Splash draws a gradient background and a logo bitmap 200 pixels wide. It fills DoctorTheGame's
 * static device fields in the background. After about one second it starts DoctorTheGame and
 * finishes, unless back was pressed first, in which case it only finishes.
 */
package com.netease.doctor2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * Resolves the manifest's MAIN/LAUNCHER activity for the package and checks that it is Splash,
	 * so the test launches exactly what a home screen would.
	 */
	private ActivityController<Splash> launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.netease.doctor2");
		assertNotNull("a MAIN/LAUNCHER activity", launcher);
		assertEquals(Splash.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(Splash.class, launcher).setup();
	}

	/**
	 * Depth-first search of the view tree that returns the first ImageView found, or null if there
	 * is none.
	 */
	private static ImageView findImage(View view) {
		if (view instanceof ImageView) {
			return (ImageView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ImageView found = findImage(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void launcherShowsLogoFillsDeviceInfoAndHandsOverAfterOneSecond() throws Exception {
		// network starts empty so the wait loop below can tell when Splash has filled it in.
		DoctorTheGame.network = "";
		// The device is on Wi-Fi (Robolectric's default network has no type name).
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		// mTypeName is set by reflection so the active network reports WIFI, and Splash must then
		// report it in lower case as wifi.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		Splash splash = launch().get();

		assertTrue(splash.getWindow().getDecorView().getBackground() instanceof GradientDrawable);
		ImageView logo = findImage(splash.getWindow().getDecorView());
		assertNotNull(logo);
		assertTrue(logo.getDrawable() instanceof BitmapDrawable);
		assertEquals(200, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

		// Polls up to 100 times at 50 ms, about 5 seconds in all, without idling the main looper.
		// The fields are therefore filled off the main thread.
		for (int i = 0; i < 100 && DoctorTheGame.network.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals("wifi", DoctorTheGame.network);
		assertEquals("android", DoctorTheGame.osName);
		assertTrue(DoctorTheGame.width > 0 && DoctorTheGame.height > 0);
		assertTrue(DoctorTheGame.cpuCores >= 1);

		// No activity has started at 900 ms, and DoctorTheGame has started by 1100 ms, so the
		// hand-over falls between the two.
		shadowOf(Looper.getMainLooper()).idleFor(900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(DoctorTheGame.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backDuringTheSplashDropsTheLaunch() throws Exception {
		Splash splash = launch().get();
		// Back during the delay finishes the splash, and even after 2 seconds of looper time no
		// activity is started.
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}

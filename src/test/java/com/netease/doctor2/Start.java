package com.netease.doctor2;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import engine.Engine;

/**
 * The start command: runs the app as a phone's home screen launches it and prints what reached the
 * engine. mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-DloginType=login_unisdk]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private int screens;

	@Test
	public void start() throws Exception {
		stubserver.WeiboServer.start();
		stubserver.YixinServer.start();
		stubserver.AdServer.start();
		stubserver.AdServer.addAd("s1", "Star Farm", 0, 30, "com.example.starfarm", "2.1 MB", "1.4", "", "",
				"Grow a farm among the stars.");
		stubserver.AdServer.addAd("s2", "Word Club", 1, 50, "com.example.wordclub", "3.5 MB", "2.0",
				"Register an account and finish one round.", "Use a new account.", "Daily word puzzles.");
		// The engine knows the game server's address; no player has logged in yet.
		Engine.hostAndPort = new String[] { "127.0.0.1", String.valueOf(gameserver.GameServer.start()), "", "", "", "" };
		Engine.loginType = System.getProperty("loginType", Engine.loginType);
		System.out.println("engine login type: \"" + Engine.loginType + "\"");

		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull("no MAIN/LAUNCHER activity", intent);
		Activity previous = null;
		ActivityController<? extends Activity> shown = null;
		// Each activity the app starts is launched in turn, as the system would.
		while (intent != null) {
			System.out.println();
			if (shown != null) {
				shown.pause();
			}
			ActivityController<? extends Activity> next = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			if (shown != null && previous.isFinishing()) {
				shown.stop().destroy();
			}
			shown = next;
			previous = next.get();
			System.out.println("started " + previous.getClass().getName());
			intent = run(previous, 2000);
			shot(previous);
		}
		System.out.println("engine calls:");
		for (String call : Engine.calls()) {
			System.out.println("  " + call);
		}
	}

	/** Lets the app run (UI work and the engine's frames) for up to ms; the next activity it starts, if any. */
	private static Intent run(Activity activity, long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	private void shot(Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("basedir", "."), "target/screen-" + (++screens) + "-"
				+ activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("screen " + file);
	}
}

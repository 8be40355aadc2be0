/*
 * Stand-in for the engine's side of DoctorTheGame's natives (libdoctor): not the real engine.
 * Extends ShadowActivity so that shadowOf(activity) still works for DoctorTheGame.
 */
package engine;

import com.netease.doctor2.DoctorTheGame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(value = DoctorTheGame.class, isInAndroidSdk = false)
public class ShadowDoctorTheGame extends ShadowActivity {
	@Implementation
	protected static void onBack() {
		Engine.record("onBack");
	}

	@Implementation
	protected static void onMenu() {
		Engine.record("onMenu");
	}

	@Implementation
	protected static void waitForDebugger() {
		Engine.record("waitForDebugger");
	}
}

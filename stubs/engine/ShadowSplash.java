/*
 * Stand-in for the engine's side of Splash's native onBack (libdoctor): not the real engine.
 * Extends ShadowActivity so that shadowOf(activity) still works for Splash.
 */
package engine;

import com.netease.doctor2.Splash;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(value = Splash.class, isInAndroidSdk = false)
public class ShadowSplash extends ShadowActivity {
	@Implementation
	protected static void onBack() {
		Engine.record("onBack");
	}
}

/*
 * Stand-in for the engine's side of UnisdkHelper's native payFinish (libdoctor): not the real engine.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tms.unisdk.UnisdkHelper;

@Implements(value = UnisdkHelper.class, isInAndroidSdk = false)
public class ShadowUnisdkHelper {
	@Implementation
	protected static void payFinish(boolean flag, String uidInt, String orderOut, String strGList) {
		Engine.record("payFinish", flag, uidInt, orderOut, strGList);
	}
}

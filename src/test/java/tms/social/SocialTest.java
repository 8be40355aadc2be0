/*
 * Starts the game activity and, inside a runnable on its GL thread, calls six Social methods one
 * after another, snapshotting the Engine recorder at the end of the runnable. It then waits for
 * the last call, lets the activity pause, and checks that each of the six reached the engine
 * exactly once, in call order, on the thread named "GLThread". Engine is reset first so the
 * recorded calls start empty.
 */
package tms.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.netease.doctor2.DoctorTheGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	@Test
	public void queuedCallsReachEngineOnceInOrderOnGlThreadAfterAFrame() throws Exception {
		Engine.reset();
		ActivityController<DoctorTheGame> game = Robolectric.buildActivity(DoctorTheGame.class).setup();
		final List<String> before = new ArrayList<String>();
		final long[] uids = { 1, 2 };
		// Queued from the GL thread: nothing queued can reach the engine before this runnable ends.
		game.get().runOnGLThread(new Runnable() {
			public void run() {
				Social._userLogin("c1");
				Social._userList(uids);
				Social._postFail(-1);
				Social._userInfo(7, "n", "i");
				Social._downloadUpdate(3, 9);
				Social._postOk();
				before.addAll(Engine.calls());
			}
		});
		// postOk is queued last, so its arrival within 5 s means the earlier five have had their
		// turn.
		assertNotNull(Engine.await("postOk", 5000));
		// The extra wait gives any repeated delivery time to be recorded before the list is read.
		Thread.sleep(100);
		game.pause();

		assertFalse(before.contains("userLogin(c1)"));
		List<String> expected = Arrays.asList("userLogin(c1)", "userList([1, 2])", "postFail(-1)", "userInfo(7, n, i)",
				"downloadUpdate(3, 9)", "postOk()");
		List<String> calls = Engine.calls();
		List<String> got = new ArrayList<String>();
		// Other calls the activity makes to the engine are skipped; for each kept call the thread
		// name at the same index is checked, as threads() lines up with calls().
		for (int i = 0; i < calls.size(); i++) {
			if (expected.contains(calls.get(i))) {
				got.add(calls.get(i));
				assertEquals("GLThread", Engine.threads().get(i));
			}
		}
		// Equality with the filtered list proves each call arrived once and in the order it was
		// made.
		assertEquals(expected, got);
	}
}

/*
 * Drives a subclass of the game's broadcast receiver with three intents: one without protocol
 * data, a launch command and another command. A package named im.yixin is installed first so the
 * receiver has a client package to send to. Only the launch command may send a broadcast, which
 * carries the game id, and it sets the process-wide API instance to that id; the other command
 * goes to onOtherYixinNotify with its extras.
 */
package im.yixin.gamesdk.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import im.yixin.sdk.channel.YXMessageProtocol;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tms.social.yixin.YixinHelperTest;

@RunWith(RobolectricTestRunner.class)
public class YXGameAPIBaseBroadcastReceiverTest {
	private Bundle other;

	// "yixinlaunch" registers the game with the client; other commands reach the hook.
	@Test
	public void launchRegistersTheGameAndOtherCommandsReachTheHook() throws Exception {
		// Clears the factory's single instance so the check at the end sees the one made by this
		// launch, not one left by another test.
		YixinHelperTest.newApi();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo client = new PackageInfo();
		client.packageName = "im.yixin";
		shadowOf(app.getPackageManager()).installPackage(client);
		YXGameAPIBaseBroadcastReceiver receiver = new YXGameAPIBaseBroadcastReceiver() {
			protected String getGameId() {
				return "ga42";
			}

			protected void onOtherYixinNotify(YXMessageProtocol protocol, Bundle extras) {
				other = extras;
			}
		};
		// An intent without protocol data reaches neither path: the hook stays unset and nothing
		// is sent.
		receiver.onReceive(app, new Intent().putExtra("k", "v"));
		assertNull(other);

		Intent launch = new Intent();
		// The command is written in mixed case here and is still taken as the launch command.
		YXMessageProtocol.put(launch, "ga42", "YixinLaunch", "im.yixin");
		receiver.onReceive(app, launch);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("im.yixin", sent.get(0).getPackage());
		assertEquals("ga42", sent.get(0).getStringExtra(YXMessageProtocol.APP_ID));
		// Asking with a different id still returns the "ga42" instance, because the factory keeps
		// the first one it made.
		assertEquals("ga42", YXGameApiFactory.getApiInstance(app, "ga99").getGameId());

		Intent notify = new Intent().putExtra("k", "v");
		YXMessageProtocol.put(notify, "ga42", "boardnotify", "im.yixin");
		receiver.onReceive(app, notify);
		assertEquals("v", other.getString("k"));
		// Still one broadcast: a non-launch command sends nothing more.
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
	}
}

/*
 * Robolectric tests of the app's mail and push-message checks against a local game server. Each
 * test points Engine.hostAndPort at a server port at a chosen hour. It then runs CheckMail or
 * CheckPushMsg, either directly or through the game activity's scheduled task list, and reads the
 * texts of the posted notifications. The shared state is static: GameServer's mail and message
 * lists, which setUp clears, and Engine.pushMsgVersion and hostAndPort, which the tests set.
 */
package com.netease.doctor2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import engine.Engine;
import gameserver.GameServer;
import tms.util.NotifyTest;

@RunWith(RobolectricTestRunner.class)
public class CheckMailTest {
	/**
	 * Captured when the test instance is built and put back in tearDown, so a default zone changed
	 * during a test does not carry into later tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		Engine.reset();
		GameServer.mail.clear();
		GameServer.messages.clear();
		Robolectric.buildActivity(DoctorTheGame.class).setup();
		nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Sets the hour through NotifyTest and a six-entry address. In the tests, s1 is the key put in
	 * GameServer.mail and mail! comes back as the mail notification's text.
	 */
	private void at(int hour, int port) {
		NotifyTest.hour(hour);
		Engine.hostAndPort = new String[] { "127.0.0.1", "" + port, "s1", "mail!", "Doctor", "c1" };
	}

	/**
	 * Collects the EXTRA_TEXT of every posted notification into a set, so order and repeats do not
	 * matter.
	 */
	private Set<String> texts() {
		Set<String> s = new HashSet<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			s.add(n.extras.getString(Notification.EXTRA_TEXT));
		}
		return s;
	}

	// The app's scheduled checks ask the game server; waiting mail and newer messages notify.
	@SuppressWarnings("unchecked")
	@Test
	public void scheduledChecksNotify() throws Exception {
		at(10, GameServer.start());
		GameServer.mail.add("s1");
		GameServer.messages.addAll(Arrays.asList("a", "b", "c"));
		// With the version at 1 and messages a, b, c on the server, only b and c notify and the
		// version ends at 3, the message count.
		Engine.pushMsgVersion = 1;
		// taskList is a private static field, so it is read by reflection. Each task must already
		// be scheduled (scheduledExecutionTime > 0) and is then run here on the test thread.
		Field f = DoctorTheGame.class.getDeclaredField("taskList");
		f.setAccessible(true);
		for (TimerTask t : (List<TimerTask>) f.get(null)) {
			assertTrue(t.scheduledExecutionTime() > 0);
			t.run();
		}
		assertEquals(new HashSet<String>(Arrays.asList("mail!", "b", "c")), texts());
		assertEquals(3, Engine.pushMsgVersion);
	}

	// Quiet at night, with a malformed answer, a server that is down or no host.
	@Test
	public void quietAtNightOrWithoutServer() throws Exception {
		// At hour 23 neither check posts anything or moves pushMsgVersion, even though the server
		// holds mail and a message.
		at(23, GameServer.start());
		GameServer.mail.add("s1");
		GameServer.messages.add("a");
		new CheckMail().run();
		new CheckPushMsg().run();
		assertEquals(1, Engine.pushMsgVersion);
		// A one-shot server that reads the request, writes a fixed short reply and closes.
		final ServerSocket bad = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			public void run() {
				try {
					Socket s = bad.accept();
					s.getInputStream().read(new byte[99]);
					s.getOutputStream().write(new byte[] { 0, 0, 4, 0, 0, 0, 102 });
					s.close();
				} catch (Exception e) {
				}
			}
		}).start();
		at(10, bad.getLocalPort());
		new CheckMail().run();
		// With the socket closed, the next CheckMail finds nothing listening on that port.
		bad.close();
		new CheckMail().run();
		// An empty host is the last quiet case; together with the cases above, it must leave zero
		// notifications.
		Engine.hostAndPort[0] = "";
		new CheckPushMsg().run();
		assertEquals(0, shadowOf(nm).size());
	}

	// A reply that comes in parts, here a byte at a time, is read whole.
	@Test
	public void replyInPartsIsReadWhole() throws Exception {
		// Each reply is written one byte every 20 ms with Nagle off, so the client gets many short
		// reads and must keep reading until the reply is complete.
		byte[][] replies = { { 0, 0, 5, 0, 0, 0, 102, 1 }, { 0, 0, 17, 0, 0, 0, 104, 0, 0, 0, 2, 0, 0, 0, 1, 0, 0, 0, 1, 'z' } };
		for (final byte[] reply : replies) {
			final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			new Thread(new Runnable() {
				public void run() {
					try {
						Socket s = server.accept();
						s.setTcpNoDelay(true);
						s.getInputStream().read(new byte[99]);
						for (byte b : reply) {
							s.getOutputStream().write(b);
							Thread.sleep(20);
						}
						s.close();
					} catch (Exception e) {
					}
				}
			}).start();
			// The seventh byte picks the checker: 102 in the first reply runs CheckMail and 104 in
			// the second runs CheckPushMsg.
			at(10, server.getLocalPort());
			(reply[6] == 102 ? new CheckMail() : new CheckPushMsg()).run();
			server.close();
		}
		assertEquals(new HashSet<String>(Arrays.asList("mail!", "z")), texts());
		// The second reply moves pushMsgVersion to 2, and its last byte z is the message text that
		// gets notified.
		assertEquals(2, Engine.pushMsgVersion);
	}
}

/*
 * Exercises WeiboHelper against the local WeiboServer and a Weibo client package installed through
 * the package manager. Each test resets the Engine recorder, starts the server and builds the game
 * activity; helpers install the client (optionally with a share activity), replay the client's
 * answer to the SSO login request, and poll the recorded engine calls. Login stores a token that a
 * later weibo_init reads back; friend lists, friend profiles, posts with a token and rank posts go
 * through the server's API, while a post without a token goes through the client's share activity
 * and the answer intent it sends back. Each outcome reaches the engine as a recorded call such as
 * userLogin, userList, userInfo, postOk or postFail.
 */
package tms.social.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.netease.doctor2.DoctorTheGame;
import com.sina.weibo.sdk.WeiboClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import engine.Engine;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import stubserver.StubServers;
import stubserver.WeiboServer;

@RunWith(RobolectricTestRunner.class)
public class WeiboHelperTest {
	/**
	 * Kept so answer intents can be delivered to the running activity with newIntent.
	 */
	private ActivityController<DoctorTheGame> controller;
	private DoctorTheGame game;

	/**
	 * Runs before every test, so each one starts with no recorded calls, a running server and a
	 * fresh activity.
	 */
	@Before
	public void startGame() {
		Engine.reset();
		WeiboServer.start();
		controller = Robolectric.buildActivity(DoctorTheGame.class).setup();
		game = controller.get();
	}

	/**
	 * With share true, an activity named ShareActivity in the client package is added with a
	 * filter for ACTION_SHARE, so a share intent resolves; without it the package exists but
	 * nothing takes a share.
	 */
	private static void installClient(boolean share) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = WeiboClient.PACKAGE;
		pm.installPackage(info);
		if (share) {
			ComponentName c = new ComponentName(WeiboClient.PACKAGE, WeiboClient.PACKAGE + ".ShareActivity");
			pm.addActivityIfNotPresent(c);
			pm.addIntentFilterForActivity(c, new IntentFilter(WeiboClient.ACTION_SHARE));
		}
	}

	/** weibo_login as the engine calls it; the client answers the SSO request with result and extras. */
	private void ssoAnswer(int result, String... extras) {
		// Idling the main looper runs whatever weibo_login posted, so the SSO request has been
		// started before it is read.
		WeiboHelper.weibo_login();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(WeiboClient.ACTION_SSO, asked.intent.getAction());
		assertEquals(WeiboClient.PACKAGE, asked.intent.getPackage());
		Intent data = new Intent();
		// Extras are read as key/value pairs; an odd count would fail on the last key.
		for (int i = 0; i < extras.length; i += 2) {
			data.putExtra(extras[i], extras[i + 1]);
		}
		// Hands the result back to the activity as the answer to that request.
		shadowOf(game).receiveResult(asked.intent, result, data);
	}

	private String login(String uid) {
		installClient(false);
		// The server issues a token for uid valid for 3600 s; the SSO answer passes it along, and
		// the engine must be told userLogin with that exact token within 5 s.
		String token = WeiboServer.issueToken(uid, 3600);
		ssoAnswer(Activity.RESULT_OK, "access_token", token, "uid", uid, "expires_in", "3600");
		assertEquals("userLogin(" + token + ")", Engine.await("userLogin", 5000));
		return token;
	}

	/** Waits for n calls starting with prefix and answers them. */
	private static List<String> await(String prefix, int n) throws InterruptedException {
		List<String> found = null;
		// Polls up to 500 times with 10 ms pauses, about 5 s, rebuilding the list each round, and
		// returns what was found even if fewer than n.
		for (int i = 0; i < 500; i++) {
			found = new java.util.ArrayList<String>();
			for (String c : Engine.calls()) {
				if (c.startsWith(prefix)) {
					found.add(c);
				}
			}
			// With n 0 the first round ends the loop, so await(prefix, 0) is an immediate
			// snapshot.
			if (found.size() >= n) {
				break;
			}
			Thread.sleep(10);
		}
		return found;
	}

	@Test
	public void loginThroughSsoStoresTheTokenAndLogoutClearsIt() {
		WeiboServer.addUser("1001", "me");
		WeiboHelper.weibo_init();
		assertFalse(WeiboHelper.weibo_isLogin());
		login("1001");

		// A second init must find the token that login stored.
		WeiboHelper.weibo_init();
		assertTrue("stored token read back", WeiboHelper.weibo_isLogin());
		assertEquals(1001L, WeiboHelper.weibo_getUid());
		// expires_in 3600 counted as seconds puts expiry 3 600 000 ms after login, so the time
		// left must fall in (3 500 000, 3 600 000].
		long left = AccessTokenKeeper.readAccessToken(game).getExpiresTime() - System.currentTimeMillis();
		assertTrue("expires_in counts seconds", left > 3500000 && left <= 3600000);

		// Logout must clear both the in-memory state and the stored token, as the init after it
		// shows.
		WeiboHelper.weibo_logout();
		assertFalse(WeiboHelper.weibo_isLogin());
		WeiboHelper.weibo_init();
		assertFalse("stored token cleared", WeiboHelper.weibo_isLogin());
	}

	@Test
	public void loginWithoutClientCancelErrorOrExpiredTokenReportsLogout() throws Exception {
		// With no client installed nothing is started, yet this attempt still counts as the first
		// of the four logouts.
		WeiboHelper.weibo_login();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("no client to ask", shadowOf(game).getNextStartedActivityForResult());
		installClient(false);
		// Cancel, an "error" extra and expires_in 0 each end in userLogout, giving four with the
		// no-client attempt.
		ssoAnswer(Activity.RESULT_CANCELED);
		ssoAnswer(Activity.RESULT_OK, "error", "access_denied");
		ssoAnswer(Activity.RESULT_OK, "access_token", "abc", "uid", "5", "expires_in", "0");

		// The "user" prefix also catches userLogin, so any login among these would break the
		// equality.
		assertEquals(Arrays.asList("userLogout()", "userLogout()", "userLogout()", "userLogout()"), await("user", 4));
		assertFalse(WeiboHelper.weibo_isLogin());
	}

	@Test
	public void friendIdsReachTheEngine() throws Exception {
		WeiboServer.addUser("1101", "me", 1102, 1103);
		login("1101");
		WeiboHelper.weibo_getFriendList();
		// The friend ids arrive in the order they were given to addUser.
		assertEquals("userList([1102, 1103])", Engine.await("userList", 5000));
	}

	@Test
	public void friendListErrorCodeIsOnlyLogged() throws Exception {
		installClient(false);
		// The "revoked" token was never issued by the server, yet the SSO answer still logs in;
		// only the friend-list request then gets an error code.
		ssoAnswer(Activity.RESULT_OK, "access_token", "revoked", "uid", "1201", "expires_in", "3600");
		assertNotNull(Engine.await("userLogin", 5000));
		WeiboHelper.weibo_getFriendList();
		// 1.5 s gives a late userList time to appear; await with n 0 then takes a snapshot.
		Thread.sleep(1500);
		assertTrue(await("userList", 0).isEmpty());
	}

	@Test
	public void friendInfoPerUidStopsOnceLoggedOut() throws Exception {
		WeiboServer.addUser("1302", "amy");
		WeiboServer.addUser("1303", "bob");
		WeiboServer.addUser("1301", "me");
		login("1301");
		WeiboHelper.weibo_getFriendInfo(new long[] { 1302, 1303 });
		// One userInfo per uid, in request order, with the name and an avatar URL built from the
		// uid.
		assertEquals(Arrays.asList("userInfo(1302, amy, https://api.weibo.com/avatar/1302.jpg)",
				"userInfo(1303, bob, https://api.weibo.com/avatar/1303.jpg)"), await("userInfo", 2));

		// Ten requests for the same uid; once the third userInfo in total has arrived, logout must
		// stop the rest.
		long[] many = new long[10];
		Arrays.fill(many, 1302);
		WeiboHelper.weibo_getFriendInfo(many);
		await("userInfo", 3);
		WeiboHelper.weibo_logout();
		Thread.sleep(2500);
		// Fewer than six in total means at most three of the ten requests reached the engine.
		assertTrue(await("userInfo", 0).size() < 6);
	}

	@Test
	public void postWithTokenGoesThroughTheApi() throws Exception {
		WeiboServer.addUser("1401", "me");
		WeiboHelper.weibo_post("title", "hello", WeiboServer.issueToken("1401", 3600));
		assertEquals("postOk()", Engine.await("post", 5000));
		// A token the server never issued fails with the server's error code.
		WeiboHelper.weibo_post("title", "hello", "unknown");
		assertEquals("postFail(21332)", await("postFail", 1).get(0));
	}

	@Test
	public void postFailsWithMinusOneOnNonNumericCodeOrHttpError() throws Exception {
		// Replaces the Weibo host's handler: status "text" gets HTTP 200 with a non-numeric
		// error_code, any other status gets HTTP 500 with the same body.
		StubServers.route(WeiboServer.HOST, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				boolean text = StubServers.params(exchange).get("status").equals("text");
				StubServers.send(exchange, text ? 200 : 500, "application/json", "{\"error_code\":\"busy\"}");
			}
		});
		WeiboHelper.weibo_post("title", "text", "token");
		assertEquals("postFail(-1)", Engine.await("postFail", 5000));
		// The HTTP 500 branch must also end in postFail(-1).
		WeiboHelper.weibo_post("title", "http", "token");
		assertEquals(Arrays.asList("postFail(-1)", "postFail(-1)"), await("postFail", 2));
	}

	@Test
	public void postWithoutTokenSharesThroughTheClient() throws Exception {
		installClient(false);
		// An empty token selects the client path, but with no share activity the post starts
		// nothing.
		WeiboHelper.weibo_post("title", "hi", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("client without share API", shadowOf(game).getNextStartedActivity());

		installClient(true);
		WeiboHelper.weibo_post("title", "hi", "");
		shadowOf(Looper.getMainLooper()).idle();
		Intent share = shadowOf(game).getNextStartedActivity();
		assertEquals(WeiboClient.ACTION_SHARE, share.getAction());
		assertEquals(WeiboClient.PACKAGE, share.getPackage());
		assertEquals("hi", share.getStringExtra("text"));
		// The share carries image bytes as well as the text.
		assertTrue(share.getByteArrayExtra("imageData").length > 0);

		// The client answers with an intent to the caller's package, which the package manager resolves.
		for (int code : new int[] { 0, 1, 2 }) {
			// The answer is addressed to the package named in the share's "packagename" extra,
			// with the result code as extra.
			Intent answer = new Intent(WeiboClient.ACTION_RESPONSE).setPackage(share.getStringExtra("packagename"))
					.putExtra(WeiboClient.EXTRA_ERR_CODE, code);
			ResolveInfo to = game.getPackageManager().resolveActivity(answer, 0);
			assertNotNull("no activity takes the client's answer", to);
			assertEquals(DoctorTheGame.class.getName(), to.activityInfo.name);
			// The activity must be exported, since the answer comes from another package.
			assertTrue(to.activityInfo.exported);
			controller.newIntent(answer.setClassName(to.activityInfo.packageName, to.activityInfo.name));
		}
		// Code 0 gives postOk and 2 gives postFail(2); the expected list has no entry for code 1.
		assertEquals(Arrays.asList("postOk()", "postFail(2)"), await("post", 2));
	}

	@Test
	public void rankRiseAndClientCheck() throws Exception {
		// Nothing is installed before login, so the check is false; login installs the client, so
		// it turns true.
		assertFalse(WeiboHelper.weibo_isInstallApp());
		WeiboServer.addUser("1501", "me");
		login("1501");
		assertTrue(WeiboHelper.weibo_isInstallApp());
		WeiboHelper.weibo_post_rank_rise("t", "c", "rank up", "http://pic.example/1.png");
		assertEquals("postRankRiseOk()", Engine.await("postRank", 5000));

		WeiboHelper.weibo_logout();
		WeiboHelper.weibo_init();
		WeiboHelper.weibo_post_rank_rise("t", "c", "rank up", "http://pic.example/1.png");
		// After logout and a fresh init, the second postRank call recorded is the failure.
		assertEquals("postRankRiseFail()", await("postRank", 2).get(1));
	}
}

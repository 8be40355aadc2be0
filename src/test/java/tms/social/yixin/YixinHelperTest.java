/*
 * Tests YixinHelper against the local YixinServer: OAuth login by code, token storage and refresh,
 * profile and friend list delivered to the engine, posts with and without a token, play-time
 * reporting, scores, grades, invites and the game API's error handling. Each test resets the
 * Engine recorder and the process-wide API instance, starts the server, builds the game activity
 * and calls yixin_init. Many calls finish on other threads, so helpers poll in 10 ms steps for up
 * to 500 rounds: for a changed stored token, for an engine call while running the main looper, or
 * for how many requests a path has received. Private fields of the API object are reached by
 * reflection where a test must reset or shift them.
 */
package tms.social.yixin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.netease.doctor2.DoctorTheGame;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import engine.Engine;
import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.exception.YXGameSdkException;
import im.yixin.gamesdk.exception.YXOauthException;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.YixinServer;

@RunWith(RobolectricTestRunner.class)
public class YixinHelperTest {
	private Context app;

	@Before
	public void start() throws Exception {
		Engine.reset();
		YixinServer.start();
		// Cleared before init so init builds a new instance for this test.
		newApi();
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(DoctorTheGame.class).setup();
		YixinHelper.yixin_init();
	}

	/** The factory keeps one instance per process: tests start from none. */
	public static void newApi() throws Exception {
		Field f = YXGameApiFactory.class.getDeclaredField("yxGameApi");
		f.setAccessible(true);
		// Sets the static field to null; the next getApiInstance builds a fresh instance and
		// checks the id again.
		f.set(null, null);
	}

	/** Signs nick in on the OAuth page and returns the code of its redirect. */
	private static String code(String nick) throws Exception {
		// Fills the login page template with response type "code", the app id and the redirect
		// URL; the appended nick names the user the server signs in.
		String page = String.format(YixinHelper.WEB_LOGIN, "code", YixinHelper.APP_ID, YixinHelper.REDIRECT_URL);
		HttpURLConnection c = (HttpURLConnection) new URL(page + "&nick=" + nick).openConnection();
		// The redirect is not followed, so its Location header, which carries the code, can be
		// read.
		c.setInstanceFollowRedirects(false);
		return Uri.parse(c.getHeaderField("Location")).getQueryParameter("code");
	}

	private String login(String nick) throws Exception {
		String code = code(nick);
		// Remembering the current token makes the loop wait for a new one rather than accept one
		// left by an earlier login.
		String old = token();
		YixinHelper.yixin_access_token(code);
		// Up to 500 × 10 ms; the token is null before the first login.
		for (int i = 0; i < 500 && (token() == null || token().equals(old)); i++) {
			Thread.sleep(10);
		}
		assertTrue(YixinHelper.yixin_isLogin());
		return code;
	}

	private String token() {
		return AccessTokenKeeper.readAccessToken(app).getToken();
	}

	/**
	 * Each round runs pending main-looper tasks, then waits 10 ms on the recorder; returns null
	 * after about 500 rounds.
	 */
	public static String engine(String prefix) {
		String call = null;
		for (int i = 0; i < 500 && call == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			call = Engine.await(prefix, 10);
		}
		return call;
	}

	/** How many requests the server got for path, once there are atLeast (5 s at most). */
	private static int sent(String path, int atLeast) throws Exception {
		for (int i = 0; ; i++, Thread.sleep(10)) {
			int n = 0;
			for (String r : YixinServer.received()) {
				// The trailing space matches the path exactly, so a longer path that begins the
				// same way is not counted.
				n += r.startsWith(path + " ") ? 1 : 0;
			}
			// atLeast 0 returns on the first round, giving an immediate count.
			if (n >= atLeast || i == 500) {
				return n;
			}
		}
	}

	/** Moves the play session being timed back by ms, as if that much time had passed. */
	private static void rewind(long ms) throws Exception {
		Thread.sleep(300);
		Object api = YixinHelper.getApiInstance();
		Field f = api.getClass().getDeclaredField("gameTimeSynchronous");
		f.setAccessible(true);
		Object timing = f.get(api);
		// Both ends move by the same amount, so the session's length is kept while it seems to
		// have ended ms earlier, e.g. rewind(60000) makes a session just ended look a minute old.
		for (String name : new String[] { "startTime", "endTime" }) {
			Field t = timing.getClass().getDeclaredField(name);
			t.setAccessible(true);
			t.setLong(timing, t.getLong(timing) - ms);
		}
	}

	// A token stays good for the granted time; a stored token that has expired is refreshed
	// at init and the new set is kept for the granted time, so the next start is logged in;
	// logout clears it.
	@Test
	public void initRefreshesAnExpiredTokenAndLogoutClearsIt() throws Exception {
		assertFalse(YixinHelper.yixin_isLogin());
		login("ann");
		Oauth2AccessToken stored = AccessTokenKeeper.readAccessToken(app);
		// A day's grant leaves more than 3 600 000 ms after login.
		assertTrue("granted for a day: still logged in an hour on", stored.getExpiresTime() - System.currentTimeMillis() > 3600000);
		// An expiry of 1 ms after the epoch makes the stored token long expired.
		stored.setExpiresTime(1);
		AccessTokenKeeper.writeAccessToken(app, stored);
		// The count so far, login's code exchange included, so the next check needs exactly one
		// more.
		int refreshes = sent("/oauth/token", 1);

		YixinHelper.yixin_init();
		assertEquals(refreshes + 1, sent("/oauth/token", refreshes + 1));
		// Waits until the refresh has overwritten the stored expiry.
		for (int i = 0; i < 500 && AccessTokenKeeper.readAccessToken(app).getExpiresTime() == 1; i++) {
			Thread.sleep(10);
		}
		assertTrue("refreshed for a day", AccessTokenKeeper.readAccessToken(app).getExpiresTime() - System.currentTimeMillis() > 3600000);
		YixinHelper.yixin_init();
		assertTrue(YixinHelper.yixin_isLogin());

		YixinHelper.yixin_logout();
		assertFalse(YixinHelper.yixin_isLogin());
		// Logout clears the uid and the stored token.
		assertNull(YixinHelper.yixin_getUid());
		assertNull(token());
	}

	// The profile reaches the engine with the authorisation's code; the friend list too.
	@Test
	public void userInfoLogsInAndTheFriendListReachesTheEngine() throws Exception {
		String code = login("cat");
		YixinHelper.yixin_user_info();
		String me = engine("initMyself");
		// "initMyself(" is 11 characters, so the uid is the text from index 11 to the first comma.
		String cat = me.substring(11, me.indexOf(','));
		// The third field is empty.
		assertEquals("initMyself(" + cat + ", cat, )", me);
		// userLogin carries the OAuth code, not the token.
		assertEquals("userLogin(" + code + ")", engine("userLogin"));
		assertEquals(cat, YixinHelper.yixin_getUid());

		login("dan");
		assertTrue(YixinHelper.getApiInstance().applyAddFriend(token(), cat));
		YixinHelper.yixin_getFriendList(token());
		// Dan's list holds only cat's uid after the friend request.
		assertEquals("initFriendList([" + cat + "])", engine("initFriendList"));
	}

	@Test
	public void userInfoWithATokenTheServerNeverIssuedLogsOut() throws Exception {
		Oauth2AccessToken forged = new Oauth2AccessToken();
		forged.setToken("forged");
		forged.setRefreshToken("forged");
		// The far-off expiry keeps init from refreshing, so the server's rejection of the profile
		// request is what logs the user out.
		forged.setExpiresTime(Long.MAX_VALUE);
		AccessTokenKeeper.writeAccessToken(app, forged);
		YixinHelper.yixin_init();
		YixinHelper.yixin_user_info();
		assertEquals("userLogout()", engine("user"));
	}

	// With a token, posts go to the game API; the engine hears the outcome.
	@Test
	public void postsWithATokenReachTheServer() throws Exception {
		login("eve");
		YixinHelper.yixin_user_info();
		String eve = engine("initMyself").substring(11).split(",")[0];
		YixinHelper.yixin_post("Cured", "msg", token());
		assertEquals("postOk()", engine("post"));
		YixinHelper.yixin_post_rank_rise("Up", "content", "msg", "img");
		// The whole call, parentheses included, is used as the prefix.
		assertNotNull(engine("postRankRiseOk()"));
		YixinHelper.yixin_post_rank_rise_tell(eve, "Up", "msg", "img");
		assertNotNull(engine("postRankRiseTellOk()"));
		YixinHelper.yixin_post_agree(eve, "Agree", "msg", "img");
		// Exactly two of the posts above reach the send-message path.
		assertEquals(2, sent("/api/message/sendappmsg", 2));
	}

	@Test
	public void postFailsWithoutATokenOrWithOneNotIssued() throws Exception {
		YixinHelper.yixin_post("Cured", "msg", "forged");
		assertEquals("postFail(-1)", engine("post"));
		// An empty token with an empty message reports code 100.
		YixinHelper.yixin_post_cb("", new im.yixin.gamesdk.meta.AppMessage());
		assertNotNull(engine("postFail(100)"));
	}

	@Test
	public void postWithoutATokenSharesTheGamePageThroughTheClient() throws Exception {
		PackageInfo client = new PackageInfo();
		client.packageName = "im.yixin";
		shadowOf(app.getPackageManager()).installPackage(client);
		YixinHelper.yixin_post("Cured", "msg", "");
		Intent share = null;
		// The share starts off the test thread, so the application's started activities are
		// polled.
		for (int i = 0; i < 500 && share == null; i++, Thread.sleep(10)) {
			share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals("im.yixin", share.getPackage());
		assertEquals(YixinHelper.GAME_URL, share.getStringExtra("yx.msg.webpageurl"));
		assertEquals("Cured", share.getStringExtra("yx.msg.title"));
	}

	// Play time is kept while off Wi-Fi and sent, with all that was kept, once on Wi-Fi.
	@Test
	public void playTimeIsKeptOffWifiAndSentOnWifi() throws Exception {
		login("fay");
		// Off Wi-Fi: one 300 ms session, shifted back a minute, then a new begin, which keeps the
		// ended session in GAME_SDK_CACHE instead of sending it.
		YixinHelper.yixin_begin_game();
		Thread.sleep(300);
		YixinHelper.yixin_end_game();
		rewind(60000);
		YixinHelper.yixin_begin_game();
		for (int i = 0; i < 500 && app.getSharedPreferences("GAME_SDK_CACHE", 0).getAll().isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertEquals(1, app.getSharedPreferences("GAME_SDK_CACHE", 0).getAll().size());
		assertEquals(0, sent("/api/stat/playtime", 0));
		for (int i = 0; i < 14; i++) {
			// Fourteen more sessions in the cache's JSON form, e.g. i = 3 gives begin "3000" and
			// end "3500", making 15 kept.
			app.getSharedPreferences("GAME_SDK_CACHE", 0).edit().putString("s" + i, "{\"beginTime\":\"" + i + "000\",\"endTime\":\"" + i + "500\"}").commit();
		}

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi becomes the active connected network before the next session ends.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Thread.sleep(300);
		YixinHelper.yixin_end_game();
		rewind(60000);
		YixinHelper.yixin_begin_game();
		// 15 kept sessions plus the one just ended make 16 requests, and the cache is emptied.
		assertEquals(16, sent("/api/stat/playtime", 16));
		assertTrue(app.getSharedPreferences("GAME_SDK_CACHE", 0).getAll().isEmpty());
	}

	@Test
	public void scoresGradesAndInvitesReachTheServer() throws Exception {
		login("gil");
		YixinHelper.yixin_user_info();
		String gil = engine("initMyself").substring(11).split(",")[0];
		YixinHelper.yixin_upload_score(120);
		YixinHelper.yixin_upload_grade(3);
		// Invites gil, using gil's own uid for both ids.
		YixinHelper.yixin_invite_friend(gil, gil, "Come", "play");
		assertEquals(1, sent("/api/message/invite", 1));
		assertEquals(1, sent("/api/board/grade", 1));
		assertEquals(1, sent("/api/board/score", 1));
		// The first entry of the score board holds the 120 uploaded above.
		assertEquals("120", YixinHelper.getApiInstance().getFriendBoardList(token(), "score").get(0).getBoardScore().toString());
	}

	// Every game API call: code 1 is success, another code and HTTP 401 throw; ids need "ga".
	@Test
	public void gameApiThrowsOnAFailureCodeOrA401AndRefusesABadGameId() throws Exception {
		login("hal");
		YXGameApi api = YixinHelper.getApiInstance();
		try {
			api.applyAddFriend(token(), "nobody");
			fail();
		} catch (YXGameSdkException e) {
			// Adding an unknown uid fails with the server's code 404.
			assertEquals(404, e.getCode());
		}
		try {
			api.getFriendList("forged");
			fail();
		} catch (YXOauthException e) {
			assertTrue(e.getMessage().contains("invalid access_token"));
		}
		// Without clearing, the factory would return the existing instance whatever id is passed,
		// and the id check would not run.
		newApi();
		try {
			YXGameApiFactory.getApiInstance(app, "yx123");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}

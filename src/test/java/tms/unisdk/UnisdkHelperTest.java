/*
 * Robolectric tests of the game's UniSDK bridge in UniSDK login mode. Each test clears the
 * engine's recorded calls, builds the game activity and takes the SDK instance that setup created.
 * It then drives the bridge or the activity's SDK callbacks and reads back the engine calls as
 * strings. calls keeps the recorded calls that start with a prefix, in order. engine first runs
 * pending main-looper tasks and then waits up to 5000 ms for a call with that prefix.
 */
package tms.unisdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.netease.doctor2.DoctorTheGame;
import com.netease.ntunisdk.SdkCCRecord;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import engine.Engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnisdkHelperTest {
	private ActivityController<DoctorTheGame> game;
	private SdkBase sdk;

	@Before
	public void start() {
		Engine.reset();
		// The login type is set before the activity is built, and the first test expects the SDK
		// to be initialised once setup returns.
		Engine.loginType = "login_unisdk";
		game = Robolectric.buildActivity(DoctorTheGame.class).setup();
		sdk = SdkMgr.getInst();
	}

	private static List<String> calls(String prefix) {
		List<String> out = new ArrayList<String>();
		for (String c : Engine.calls()) {
			if (c.startsWith(prefix)) {
				out.add(c);
			}
		}
		return out;
	}

	private static String engine(String prefix) {
		// Callbacks posted to the main thread only run when the looper is idled, so this must come
		// before the wait.
		shadowOf(Looper.getMainLooper()).idle();
		return Engine.await(prefix, 5000);
	}

	// UniSDK mode inits the cc_record channel; login goes through it, then the session is kept.
	@Test
	public void loginThroughTheChannel() {
		assertTrue(UnisdkHelper.isInit);
		assertTrue(sdk instanceof SdkCCRecord);
		UnisdkHelper.login();
		// The device argument the engine receives is the ANDROID_ID, which SdkBase also stores as
		// its DEVICE_ID prop.
		String dev = Settings.Secure.getString(game.get().getContentResolver(), Settings.Secure.ANDROID_ID);
		assertEquals("unisdkLoginSuccessed(CCRecordUid, CCRecordSession, " + dev + ", android, cc_record, cc_record)",
				engine("unisdkLoginSuccessed"));
		assertTrue(sdk.floatBtnVisible);

		// After a game-side success with uid u9 and session s9, a login that follows a logout
		// reports those values, as the last assertion checks.
		UnisdkHelper.callUnisdkLoginSuccessed("u9", "Ann", "s9");
		UnisdkHelper.setInfo("u9", "Ann", "12", "3", "East");
		assertEquals(Arrays.asList("12", "East"), Arrays.asList(sdk.getPropStr("USERINFO_GRADE"), sdk.getPropStr("USERINFO_HOSTNAME")));
		UnisdkHelper.logout();
		UnisdkHelper.login();
		assertNotNull(engine("unisdkLoginSuccessed(u9, s9, "));
	}

	@Test
	public void cancelFailAndNotInitialised() {
		// Code 1 is a cancel and any other nonzero code is a failure. With the SDK marked
		// uninitialised, login reports failure 6.
		game.get().loginDone(1);
		game.get().loginDone(7);
		UnisdkHelper.isInit = false;
		UnisdkHelper.login();
		assertNotNull(engine("unisdkLoginFailed(6)"));
		assertEquals(Arrays.asList("unisdkLoginCancel()", "unisdkLoginFailed(7)", "unisdkLoginFailed(6)"), calls("unisdkLogin"));
		assertFalse(sdk.floatBtnVisible);
	}

	// cc_record does not bill; the order result is reported once, on the next resume.
	@Test
	public void orderIsReportedOnceOnResume() {
		// In "3|Gems|6|60|gems60" the price is the third field (6) and the product id is the
		// fifth.
		UnisdkHelper.initItems("3|Gems|6|60|gems60");
		assertEquals(6, DoctorTheGame.itemMap.get("gems60").price);
		UnisdkHelper.checkOrder("7", "o1", "gems60");
		// There are two resumes but only one payFinish.
		game.pause().resume().pause().resume();
		assertEquals(Arrays.asList("payFinish(false, o1, gems60, null)"), calls("payFinish"));
	}

	@Test
	public void orderCarriesTheNameAndPaidOnlyByStatus() {
		UnisdkHelper.initItems("4|Coins|1|100|coins");
		final List<OrderInfo> sent = new ArrayList<OrderInfo>();
		sdk.setOrderListener(o -> sent.add(o), 1);
		UnisdkHelper.checkOrder("7", "o2", "coins");
		// "nope" is not among the items, so its order carries no description.
		UnisdkHelper.checkOrder("7", "o3", "nope");
		assertEquals("Coins", sent.get(0).getOrderDesc());
		assertNull(sent.get(1).getOrderDesc());
		// Only status 2 counts as paid. The paid order below, with status 2, gives payFinish(true,
		// ...).
		assertNotEquals(2, sent.get(0).getOrderStatus());

		OrderInfo paid = new OrderInfo("coins");
		paid.setOrderId("o4");
		paid.setOrderStatus(2);
		// Calling the listener directly acts as the SDK's report of a paid order.
		game.get().orderCheckDone(paid);
		game.pause().resume();
		assertEquals(Arrays.asList("payFinish(true, o4, coins, null)"), calls("payFinish"));
	}
}

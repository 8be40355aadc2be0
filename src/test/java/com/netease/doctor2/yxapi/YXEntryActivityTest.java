/*
 * Robolectric tests of the Yixin login and share flow. YixinHelper sends an auth request either to
 * an installed Yixin client or to a web login page in a dialog. YXEntryActivity receives the
 * answers as a bundle, turns them into engine calls (userLogin, postOk, postFail) or toasts, and
 * finishes. setUp resets the engine, starts YixinServer, builds the game activity and only then
 * calls yixin_init. engine(prefix) from YixinHelperTest reads back the engine call being checked.
 */
package com.netease.doctor2.yxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tms.social.yixin.YixinHelperTest.engine;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.doctor2.DoctorTheGame;

import engine.Engine;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.api.SendMessageToYX;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.YixinServer;
import tms.social.yixin.YixinHelper;
import tms.social.yixin.YixinHelperTest;

@RunWith(RobolectricTestRunner.class)
public class YXEntryActivityTest {
	@Before
	public void start() throws Exception {
		Engine.reset();
		YixinServer.start();
		YixinHelperTest.newApi();
		Robolectric.buildActivity(DoctorTheGame.class).setup();
		YixinHelper.yixin_init();
	}

	/**
	 * Every answer must finish the entry activity at once, and this helper asserts that it does.
	 */
	private static YXEntryActivity entry(Intent intent) {
		YXEntryActivity a = Robolectric.buildActivity(YXEntryActivity.class, intent).setup().get();
		assertTrue(a.isFinishing());
		return a;
	}

	/**
	 * Writes a response with the given errCode into a bundle, the form a Yixin client sends, and
	 * delivers it as extras to a new entry activity.
	 */
	private static YXEntryActivity answer(BaseResp resp, int errCode) {
		resp.errCode = errCode;
		Bundle b = new Bundle();
		resp.toBundle(b);
		return entry(new Intent().putExtras(b));
	}

	private static Intent started() {
		// Robolectric's queue of started activities hands each one out once, so every call returns
		// the next.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// With the client installed the auth request goes to it; its answer logs in.
	@Test
	public void loginThroughTheClient() {
		PackageInfo client = new PackageInfo();
		client.packageName = "im.yixin";
		// Installing a package named im.yixin makes yixin_login target the client instead of the
		// web page.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
		YixinHelper.yixin_login();
		Intent req = started();
		assertEquals("im.yixin", req.getPackage());
		assertEquals(YixinHelper.REDIRECT_URL, req.getStringExtra("yx.req.auth_redirect_url"));

		SendAuthToYX.Resp resp = new SendAuthToYX.Resp();
		resp.code = "c1";
		answer(resp, 0);
		assertEquals("userLogin(c1)", engine("user"));
	}

	@Test
	public void loginWithoutTheClientThroughTheWebPage() throws Exception {
		YixinHelper.yixin_login();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		String page = shadowOf(web).getLastLoadedUrl();
		assertEquals(String.format(YixinHelper.WEB_LOGIN, "code", YixinHelper.APP_ID, YixinHelper.REDIRECT_URL), page);

		// Fetching the login page with a nick gets a redirect from YixinServer. Following is
		// turned off so its Location header can be handed to the WebView client as a navigation.
		HttpURLConnection c = (HttpURLConnection) new URL(page + "&nick=ivy").openConnection();
		c.setInstanceFollowRedirects(false);
		String redirect = c.getHeaderField("Location");
		// The client claims the redirect URL, closes the dialog and starts the entry activity with
		// the code.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
		assertFalse(dialog.isShowing());
		entry(started());
		// The code is cut from the redirect's code= parameter up to the next &.
		String code = redirect.replaceAll(".*code=([^&]*).*", "$1");
		assertEquals("userLogin(" + code + ")", engine("user"));
	}

	@Test
	public void failedLoginsAndSharesToastAndSharesReport() {
		// errCode -2 on a login only shows a toast. On shares -2 is not reported, while -4 is
		// reported as postFail(-4).
		answer(new SendAuthToYX.Resp(), -2);
		assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
		answer(new SendMessageToYX.Resp(), -2);
		answer(new SendMessageToYX.Resp(), -4);
		assertEquals("用户拒绝", ShadowToast.getTextOfLatestToast());
		assertEquals("postFail(-4)", engine("post"));
		answer(new SendMessageToYX.Resp(), 0);
		assertNotNull(engine("postOk()"));
		// Collecting every post and user call in order shows that no other login or share reached
		// the engine.
		String social = "";
		for (String call : Engine.calls()) {
			social += call.startsWith("post") || call.startsWith("user") ? call + " " : "";
		}
		assertEquals("postFail(-4) postOk() ", social);
	}

	@Test
	public void gameStartReportsTheShareResultOrCodeInItsExtras() {
		// The game activity reads share_ret and yixin_code from its launch intent. With both, the
		// share result is reported; with only the code, a login follows.
		Intent both = new Intent().putExtra("share_ret", -4).putExtra("yixin_code", "c2");
		Robolectric.buildActivity(DoctorTheGame.class, both).setup();
		assertEquals("postFail(-4)", engine("post"));
		Robolectric.buildActivity(DoctorTheGame.class, new Intent().putExtra("yixin_code", "c3")).setup();
		assertEquals("userLogin(c3)", engine("user"));
	}
}

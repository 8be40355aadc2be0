/*
 * Starts the game and checks that WeChatHelper reports WeChat missing until a package with the
 * WeChat package name is installed. It then posts once with post and once with postToFriends. Each
 * post must start an activity in that package whose extras carry the scene, the page URL and a
 * thumbnail that decodes to the launcher icon's width.
 */
package tms.social.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.doctor2.DoctorTheGame;
import com.netease.doctor2.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatHelperTest {

	@Test
	public void sharesToTimelineAndFriendsWithTheLauncherIcon() {
		Engine.reset();
		DoctorTheGame game = Robolectric.buildActivity(DoctorTheGame.class).setup().get();
		assertFalse(WeChatHelper.isInstallWeChat());
		PackageInfo info = new PackageInfo();
		info.packageName = WXAPIFactory.WECHAT_PACKAGE;
		shadowOf(game.getPackageManager()).installPackage(info);
		assertTrue(WeChatHelper.isInstallWeChat());

		Bitmap icon = BitmapFactory.decodeResource(game.getResources(), R.drawable.ic_launcher);
		// The first pass (scene 1) uses post and the second (scene 0) uses postToFriends, and the
		// loop value is the expected "scene" extra.
		for (int scene = 1; scene >= 0; scene--) {
			String url = "http://game.example/" + scene;
			if (scene == 1) {
				WeChatHelper.post("title", "msg", url);
			} else {
				WeChatHelper.postToFriends("title", "msg", url);
			}
			// Taking the next started activity removes it, so the second pass reads the friends
			// share and not the first one again.
			Intent sent = shadowOf(game).getNextStartedActivity();
			assertEquals(WXAPIFactory.WECHAT_PACKAGE, sent.getPackage());
			assertEquals(scene, sent.getIntExtra("scene", -1));
			assertEquals(url, sent.getStringExtra("webpageUrl"));
			byte[] thumb = sent.getByteArrayExtra("thumbData");
			// Only the decoded width is compared with the icon's.
			assertEquals(icon.getWidth(), BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
		}
	}
}

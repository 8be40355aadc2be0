/*
 * Exercises utility classes against Robolectric's Android: image URL resizing whose quality
 * follows the active network type, sampled analytics events, class lookup by name, Gson map
 * parsing and AsyncTask state checks. The private network helper swaps the connectivity manager's
 * active network, so the next resize call sees wifi or mobile.
 */
package com.netease.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.gson.Gson;
import com.netease.mobileanalysis.MobileAgent;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private void network(int type) {
        // Replaces the active network with a connected one of the given type; later calls in the
        // same test see it until it is replaced again.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void imgUtilResizesByNetworkAndTakesGifAndRetryToTheNewHost() {
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals("http://s.cimg.163.com/i/x.example/a.png.200x100000.75.auto.jpg",
                ImgUtil.getResizeImgUrl(ctx, "http://x.example/a.png", 200, 90));
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("http://s.cimg.163.com/i/x.example/a.png.200x100000.50.auto.jpg",
                ImgUtil.getResizeImgUrl(ctx, "x.example/a.png", 200, 90));
        // A gif goes to a second resize host that keeps the gif suffix, and the trailing true flag
        // sends a png there too.
        assertEquals("http://imgsize.ph.126.net/?imgurl=http://x.example/a.gif_200x100000x0x50.gif",
                ImgUtil.getResizeImgUrl(ctx, "x.example/a.gif", 200, 90));
        assertEquals("http://imgsize.ph.126.net/?imgurl=http://x.example/a.png_200x100000x0x50.png",
                ImgUtil.getResizeImgUrl(ctx, "http://x.example/a.png", 200, 90, true));
        // With the flag set, a gif comes back unchanged.
        assertEquals("http://x.example/a.gif", ImgUtil.getResizeImgUrl(ctx, "x.example/a.gif", 200, 90, true));
        String resized = "http://s.cimg.163.com/i/a.png.9x100000.50.auto.jpg";
        // An already resized URL and a width of 0 come back as given, and a null URL yields an
        // empty string.
        assertEquals(resized, ImgUtil.getResizeImgUrl(ctx, resized, 200, 90));
        assertEquals("x.example/a.png", ImgUtil.getResizeImgUrl(ctx, "x.example/a.png", 0, 90));
        assertEquals("", ImgUtil.getResizeImgUrl(ctx, null, 200, 90));
    }

    @Test
    public void anchorUtilSamplesAboutOneEventInTen() {
        MobileAgent.sEvents.clear();
        // Each of the 2000 rounds makes four calls, but the assertions expect only the one with a
        // context, a type and a non-empty label to be recorded, sampled to between 100 and 300 of
        // 2000 chances, about one in ten.
        for (int i = 0; i < 2000; i++) {
            AnchorUtil.setEvent(ctx, "t", "l");
            AnchorUtil.setEvent(ctx, "t", "");
            AnchorUtil.setEvent(ctx, "");
            AnchorUtil.setEvent(null, "t");
        }
        int n = MobileAgent.sEvents.size();
        assertTrue("sampled " + n, n > 100 && n < 300);
        assertEquals(n, Collections.frequency(MobileAgent.sEvents, "t:l"));
    }

    @Test
    public void classesGsonAndAsyncTasks() throws Exception {
        // getClass gives null for an unknown name, a null context or an empty name instead of
        // throwing.
        assertSame(String.class, ClassUtils.getClass(ctx, "java.lang.String"));
        assertNull(ClassUtils.getClass(ctx, "no.Such"));
        assertNull(ClassUtils.getClass(null, "java.lang.String"));
        assertNull(ClassUtils.getClass(ctx, ""));

        Gson gson = new Gson();
        // Gson parses numbers in an untyped map as doubles, so 3 comes back as 3.0 and is written
        // back as 3.0.
        assertEquals(3.0, GsonUtils.getMap(gson, "{\"a\":3}").get("a"));
        assertNull(GsonUtils.getMap(gson, "{bad"));
        assertEquals("x", GsonUtils.getMapList(gson, "[{\"a\":\"x\"}]").get(0).get("a"));
        // An object where a list is expected yields null, as malformed text does for a map.
        assertNull(GsonUtils.getMapList(gson, "{}"));
        assertEquals("{\"a\":3.0}", GsonUtils.toGsonStr(gson, GsonUtils.getMap(gson, "{\"a\":3}")));

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... v) {
                return Thread.currentThread().getName();
            }
        };
        // A task that has not yet been executed already counts as running.
        assertTrue(AsyncTaskUtils.isAsyncTaskRunning(task));
        VersionCompat.getAsyncTaskCompat().executeOnExecutor1(task);
        // The background method returns its own thread name, so a different name shows the task
        // ran off the test thread.
        assertNotEquals(Thread.currentThread().getName(), task.get(5, TimeUnit.SECONDS));
        // Idling the main looper lets the task's completion run, after which it no longer counts
        // as running.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AsyncTaskUtils.isAsyncTaskRunning(task));
        assertFalse(AsyncTaskUtils.isAsyncTaskRunning(null));
    }
}

/*
 * Robolectric tests of the free-coins ad wall. JfqMainActivity shows list, detail, record and
 * introduce fragments in R.id.main_root, loads ads and records from AdServer, and downloads
 * through DownloadManager and DownloadService. The system's part (running a started service,
 * installing or removing a package, sending its broadcast) is done by hand in helpers here. await
 * drives the main looper while background work runs. AdServer keeps the requests it receives,
 * which sent(kind, part) counts, and its down and closed sets force failures per request kind or
 * per appid.
 */
package com.netease.jfq.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.doctor.adwall.Ntes;
import com.netease.doctor2.DoctorTheGame;
import com.netease.jfq.R;
import com.netease.jfq.download.DownloadManager;
import com.netease.jfq.download.DownloadService;
import com.netease.mobileanalysis.MobileAgent;
import com.netease.util.cache.FileDiskLruCache;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import engine.Engine;
import stubserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class JfqMainActivityTest {
    /**
     * URL of the a1 ad's package; JfqModel and DownloadManager look the download up by it.
     */
    static final String A1_APK = "http://ads.example/apk/a1.apk";

    @Before
    public void freshProcess() {
        // These singletons keep the first context they were given; each test has a new application.
        ReflectionHelpers.setStaticField(DownloadManager.class, "sDownloadManager", null);
        ReflectionHelpers.setStaticField(FileDiskLruCache.class, "sNeteaseDiskLruCache", null);
        // The installer callback is static too, and clearing it keeps one test's download from
        // acting in the next.
        JfqModel.mJfqApperDownloadCallback = null;
        AdServer.start();
        addAds();
    }

    /**
     * Star Farm has empty task and notice texts and Word Club has both, which the detail tests
     * rely on.
     */
    public static void addAds() {
        AdServer.addAd("a1", "Star Farm", 0, 30, "com.example.starfarm", "2.1 MB", "1.4", "", "",
                "Grow a farm among the stars.");
        AdServer.addAd("a2", "Word Club", 1, 50, "com.example.wordclub", "3.5 MB", "2.0",
                "Register an account and finish one round.", "Use a new account.", "Daily word puzzles.");
    }

    /**
     * Each round gives 20 ms of looper time and 10 ms of real sleep, so main-thread callbacks and
     * background threads both make progress. After 1000 rounds, about 10 seconds of real time, the
     * final assert fails if the condition is still false.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Counts requests AdServer received whose text starts with kind and contains part, for example
     * adlist requests naming appid e1.
     */
    public static long sent(String kind, String part) {
        return AdServer.sent().stream().filter(s -> s.startsWith(kind) && s.contains(part)).count();
    }

    /**
     * The callback is registered before the activity is built, so every request carries this
     * test's appid and the account acc. Per-appid server state such as records keyed r1,acc
     * therefore stays apart between tests.
     */
    static JfqMainActivity open(final String appid) {
        Jfq.setCallback(RuntimeEnvironment.getApplication(), new Jfq.JfqCallback() {
            public String getAppId(Context context) {
                return appid;
            }

            public String getAccount(Context context) {
                return "acc";
            }
        });
        return Robolectric.buildActivity(JfqMainActivity.class).setup().get();
    }

    /**
     * Each screen replaces the last in main_root, so this is whichever fragment is now shown.
     */
    static Fragment top(JfqMainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_root);
    }

    /** The list row (or, for a detail, the screen) showing this name, or null. */
    public static View row(JfqMainActivity a, String name) {
        // For a detail screen the name field must match and the content view must be shown, so a
        // detail that is still loading or has failed counts as absent.
        View v = top(a).getView();
        if (!(top(a) instanceof JfqListFragment)) {
            return v != null && name.equals(text(v, R.id.jfq_name)) && v.findViewById(R.id.content).isShown() ? v : null;
        }
        ListView list = ((ListFragment) top(a)).getListView();
        // Only the rows currently laid out are searched, and rows without a name field, such as
        // the header, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            if (r.findViewById(R.id.jfq_name) != null && name.equals(text(r, R.id.jfq_name))) {
                return r;
            }
        }
        return null;
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Down, a move to the midpoint, then up, all at x 50. Dragging down (fromY < toY) pulls the
     * header and dragging up pulls the footer.
     */
    public static void drag(View v, float fromY, float toY) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    static View openDetail(JfqMainActivity a, String name) throws InterruptedException {
        await(() -> row(a, name) != null);
        ListView list = ((ListFragment) top(a)).getListView();
        View r = row(a, name);
        // The row is clicked at its adapter position. The second wait needs the detail to be on
        // top and showing its content.
        list.performItemClick(r, list.getPositionForView(r), 0);
        await(() -> row(a, name) != null && top(a) instanceof JfqDetailFragment);
        return top(a).getView();
    }

    /** The system's part: installs package pn with a launcher activity, and says so; its main activity. */
    static ComponentName install(String pn) {
        Application app = RuntimeEnvironment.getApplication();
        // A main activity named pn.Main with a MAIN/LAUNCHER filter gives the package a launch
        // intent that the app can start.
        ComponentName main = new ComponentName(pn, pn + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageInfo p = new PackageInfo();
        p.packageName = pn;
        shadowOf(app.getPackageManager()).installPackage(p);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The PACKAGE_ADDED broadcast is sent as the system would, so the app's receivers hear of
        // the install.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pn)));
        return main;
    }

    /** The system's part: runs the DownloadService the app started. */
    static void runDownloadService() {
        // Each call takes one started-service intent off the queue, so two queued downloads need
        // two calls. The service is created and started in the test thread's context.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    static boolean notified(String text) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // String.valueOf turns a CharSequence or a missing extra into a string, so every
            // notification can be compared.
            if (text.equals(String.valueOf(n.extras.get(Notification.EXTRA_TEXT)))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void switchOffShowsCloseViewAndLoadsNothing() throws Exception {
        // Appid off is on the server's closed list. The empty view shows the closed text, pull to
        // refresh is refused and no adlist request names it.
        AdServer.closed.add("off");
        JfqListFragment list = (JfqListFragment) top(open("off"));
        await(() -> list.getListView().getEmptyView() != null && list.getListView().getEmptyView().isShown());
        assertEquals("Free coins are closed for now.", ((TextView) list.getListView().getEmptyView()).getText());
        drag(list.getPullToRefreshListView(), 100, 300);
        assertFalse(list.getPullToRefreshListView().isHeaderShown());
        assertEquals(0, sent("adlist", "\"off\""));
    }

    @Test
    public void emptyViewTapRetriesAfterFailedLoad() throws Exception {
        // adlist down makes the first load fail. Exactly one request is awaited before the server
        // comes back, and a tap on the empty view then loads the rows.
        AdServer.down.add("adlist");
        JfqMainActivity a = open("e1");
        ListView list = ((ListFragment) top(a)).getListView();
        await(() -> list.getEmptyView() != null && list.getEmptyView().isShown() && sent("adlist", "\"e1\"") == 1);
        AdServer.down.remove("adlist");
        list.getEmptyView().performClick();
        await(() -> row(a, "Star Farm") != null);
        assertFalse(list.getEmptyView().isShown());
    }

    @Test
    public void appAlreadyInstalledShowsCompletedAndClaimsItsPoints() throws Exception {
        // Word Club's package is installed before the wall opens. Its row shows the completed
        // status instead of the status button, and the app claims its points with one ntescpa
        // request for that package.
        PackageInfo p = new PackageInfo();
        p.packageName = "com.example.wordclub";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        JfqMainActivity a = open("i1");
        await(() -> row(a, "Word Club") != null);
        assertTrue(row(a, "Word Club").findViewById(R.id.jfq_status2).isShown());
        assertFalse(row(a, "Word Club").findViewById(R.id.jfq_status).isShown());
        assertEquals("Download", text(row(a, "Star Farm"), R.id.jfq_status));
        await(() -> sent("ntescpa", "163_mobile_jfq_account\",\"pn\":\"com.example.wordclub") == 1);
    }

    @Test
    public void rowTapShowsDetailWithRedPointsInTaskText() throws Exception {
        View d = openDetail(open("d1"), "Star Farm");
        assertEquals("30 coins", text(d, R.id.jfq_point));
        TextView task = (TextView) d.findViewById(R.id.jfq_prompt_desc);
        // Star Farm has no task text, so the detail builds one from the name and points, with +30
        // in red.
        assertEquals("Install Star Farm and open it: +30 coins", task.getText().toString());
        Spanned s = (Spanned) task.getText();
        ForegroundColorSpan red = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
        assertEquals("+30", s.subSequence(s.getSpanStart(red), s.getSpanEnd(red)).toString());
        assertEquals(0xFFC90000, red.getForegroundColor());
        assertEquals("Coins arrive a few minutes after the task is done.", text(d, R.id.jfq_prompt_attention));
        assertEquals(2, ((GridView) d.findViewById(R.id.jfq_gridview)).getAdapter().getCount());
        assertEquals("Size: 2.1 MB", text(d, R.id.jfq_digest_size));
        assertEquals("Version: 1.4", text(d, R.id.jfq_digest_version));
        assertEquals("Grow a farm among the stars.", text(d, R.id.jfq_digest_desc));
        assertEquals("Download", text(d, R.id.jfq_prompt_progress_text));
    }

    @Test
    public void failedDetailShowsEmptyViewAndTapRetries() throws Exception {
        JfqMainActivity a = open("d2");
        // adinfo goes down only after the list has loaded, so the list works and the detail fails.
        // The finally block brings it back even if a wait fails, so the retry below can succeed.
        AdServer.down.add("adinfo");
        try {
            await(() -> row(a, "Word Club") != null);
            ListView list = ((ListFragment) top(a)).getListView();
            list.performItemClick(row(a, "Word Club"), list.getPositionForView(row(a, "Word Club")), 0);
            await(() -> top(a) instanceof JfqDetailFragment && top(a).getView().findViewById(R.id.empty).isShown());
        } finally {
            AdServer.down.remove("adinfo");
        }
        // A tap on the detail's empty view retries. row then finds the detail showing content,
        // with Word Club's own task and notice texts.
        top(a).getView().findViewById(R.id.empty).performClick();
        await(() -> row(a, "Word Club") != null);
        assertEquals("Register an account and finish one round.", text(top(a).getView(), R.id.jfq_prompt_desc));
        assertEquals("Use a new account.", text(top(a).getView(), R.id.jfq_prompt_attention));
    }

    @Test
    public void downloadInstallsAndInstallInTimeOpensAppAndEarnsPoints() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Jfq.init(app);
        JfqMainActivity a = open("g1");
        View d = openDetail(a, "Star Farm");
        TextView button = (TextView) d.findViewById(R.id.jfq_prompt_progress_text);
        button.performClick();
        runDownloadService();
        // The progress text must show at least 1 percent, for example Downloading 37%, and the
        // progress bar must be visible.
        await(() -> text(d, R.id.jfq_prompt_progress_text).matches("Downloading [1-9]\\d*%"));
        assertTrue(d.findViewById(R.id.jfq_prompt_progress).isShown());
        await(() -> "Install".equals(button.getText().toString()));
        assertTrue(JfqModel.isApperDownloaded(app, A1_APK));
        assertTrue(notified("Download complete"));
        // A finished download starts the package installer on the downloaded file at once.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(JfqModel.getDownloadedPathByUrl(app, A1_APK), install.getData().getPath());

        // Tapping Install starts the same installer intent again.
        button.performClick();
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
        String pn = "com.example.starfarm";
        // After the install broadcast, the button turns to Open. The app starts the new package's
        // main activity itself and claims the points once.
        ComponentName main = install(pn);
        await(() -> "Open".equals(button.getText().toString()));
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        await(() -> sent("ntescpa", "acc\",\"pn\":\"" + pn) == 1);

        // Removing the package and broadcasting it puts the detail button back to Download, and
        // after going back the list row shows Download as well.
        shadowOf(app.getPackageManager()).removePackage(pn);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pn)));
        await(() -> "Download".equals(button.getText().toString()));
        a.onBackPressed();
        await(() -> row(a, "Star Farm") != null && "Download".equals(text(row(a, "Star Farm"), R.id.jfq_status)));
    }

    @Test
    public void installAfterListRowDownloadOpensAppPostsPointsAndDeletesApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pn = "com.example.moongolf";
        // Moon Golf is added for this test; the wall is entered from the running game through
        // Ntes, and JfqMainActivity is built from the intent that starts.
        AdServer.addAd("a27", "Moon Golf", 0, 20, pn, "1 MB", "1.0", "", "", "Golf on the moon.");
        Engine.reset();
        ActivityController<DoctorTheGame> game = Robolectric.buildActivity(DoctorTheGame.class).setup();
        try {
            Ntes.enterAdWallNtes();
            JfqMainActivity a = Robolectric.buildActivity(JfqMainActivity.class, shadowOf(app).getNextStartedActivity())
                    .setup().get();
            await(() -> row(a, "Moon Golf") != null);
            // The status button on the list row starts the download without opening the detail.
            row(a, "Moon Golf").findViewById(R.id.jfq_status).performClick();
            runDownloadService();
            String url = "http://ads.example/apk/a27.apk";
            await(() -> notified("Download complete"));
            File apk = new File(JfqModel.getDownloadedPathByUrl(app, url));
            assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());

            ComponentName main = install(pn);
            // With no button pressed, installing the package that the row downloaded opens the
            // app, deletes the apk and claims the points.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
            assertFalse(apk.exists());
            await(() -> sent("ntescpa", "," + Jfq.getAccount(app) + "\",\"pn\":\"" + pn) == 1);
        } finally {
            game.pause();
        }
    }

    @Test
    public void failedDownloadPutsDownloadButtonBackAndNotifies() throws Exception {
        View d = openDetail(open("f1"), "Word Club");
        // apk goes down after the detail has opened. The download fails with a notification, the
        // button goes back to Download, and nothing is recorded as downloaded.
        AdServer.down.add("apk");
        try {
            d.findViewById(R.id.jfq_prompt_progress_text).performClick();
            runDownloadService();
            await(() -> notified("Download failed"));
            await(() -> "Download".equals(text(d, R.id.jfq_prompt_progress_text)));
            assertFalse(JfqModel.isApperDownloaded(RuntimeEnvironment.getApplication(), "http://ads.example/apk/a2.apk"));
        } finally {
            AdServer.down.remove("apk");
        }
        // The network lost mid-download puts it back too.
        d.findViewById(R.id.jfq_prompt_progress_text).performClick();
        runDownloadService();
        await(() -> text(d, R.id.jfq_prompt_progress_text).startsWith("Downloading "));
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        await(() -> "Download".equals(text(d, R.id.jfq_prompt_progress_text)));
    }

    /**
     * Records that onStart ran. It is a public static class so it can be created from the class
     * name composed into the URL.
     */
    public static class Custom extends DownloadManager.CustomDownloadTask {
        static boolean started;

        protected void onStart() {
            started = true;
        }
    }

    /** Notes the length of each file it is given. */
    public static class Dealer extends DownloadManager.DownloadFileDealer {
        /**
         * A concurrent map, since deal may run on a download thread while the test thread reads
         * the map.
         */
        static final Map<File, Long> seen = new ConcurrentHashMap<>();

        public boolean deal(Context context, File f) {
            seen.put(f, f.length());
            return true;
        }
    }

    @Test
    public void customTaskStartsAndFileDealerGetsWholeFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager dm = DownloadManager.getDownloadManager(app);
        Custom.started = false;
        Dealer.seen.clear();
        // The first call starts the custom task. The next two download files, one by key a1key and
        // one to a given path, and both name the Dealer in the file_dealer extra.
        dm.startDownload(2, DownloadManager.CustomDownloadTask.composeCustomDownloadTaskUrl(A1_APK, Custom.class.getName()), "c", null);
        runDownloadService();
        await(() -> Custom.started);
        Bundle b = new Bundle();
        b.putString("file_dealer", Dealer.class.getName());
        dm.startDownload(1, A1_APK, "a1key", b);
        dm.startDownload(1, "http://ads.example/apk/a2.apk", new File(app.getFilesDir(), "d/a2.apk").getPath(), b);
        runDownloadService();
        runDownloadService();
        // Each file reaches the dealer with a non-zero length equal to its final size, so deal
        // only sees whole files.
        await(() -> Dealer.seen.size() == 2);
        for (Map.Entry<File, Long> e : Dealer.seen.entrySet()) {
            assertTrue(e.getValue() > 0);
            assertEquals(e.getKey().length(), (long) e.getValue());
        }
    }

    @Test
    public void recordFooterPullOnEmptyListEndsAndRecreatedViewShowsNewRows() throws Exception {
        JfqMainActivity a = open("r2");
        // With no records for r2, the record list shows its empty view and a footer pull ends at
        // once.
        a.openRecord();
        await(() -> top(a) instanceof JfqRecordListFragment && top(a).getView() != null
                && ((ListFragment) top(a)).getListView().getEmptyView().isShown());
        JfqRecordListFragment records = (JfqRecordListFragment) top(a);
        drag(records.getPullToRefreshListView(), 300, 100);
        assertFalse(records.getPullToRefreshListView().isFooterShown());

        for (int i = 1; i <= 25; i++) {
            // 25 records are added, the newest one second old. Detaching and attaching rebuilds
            // the view, and a header pull then loads the first page of 20.
            AdServer.record("r2,acc", "Ad " + i, i * 10, System.currentTimeMillis() - i * 1000L);
        }
        a.getSupportFragmentManager().beginTransaction().detach(records).attach(records).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        drag(records.getPullToRefreshListView(), 100, 300);
        await(() -> records.getListView().getCount() == 20);
    }

    @Test
    public void recordLinkPagesRecordsAndMenuShowsIntroduceAndUpGoesBack() throws Exception {
        long now = System.currentTimeMillis();
        // Ad i earns i*10 coins and is i seconds old, so Ad 1 is the newest.
        for (int i = 1; i <= 25; i++) {
            AdServer.record("r1,acc", "Ad " + i, i * 10, now - i * 1000L);
        }
        JfqMainActivity a = open("r1");
        JfqListFragment wall = (JfqListFragment) top(a);
        // Position 0 of the wall's adapter is the header that shows the latest record.
        View header = wall.getListView().getAdapter().getView(0, null, null);
        await(() -> header.findViewById(R.id.jfq_record).isShown());
        assertEquals("Ad 1", text(header, R.id.jfq_record_name));
        assertEquals("10 coins", text(header, R.id.jfq_record_point));
        assertEquals("Today", text(header, R.id.jfq_record_time));

        header.findViewById(R.id.jfq_record).performClick();
        await(() -> top(a) instanceof JfqRecordListFragment && ((ListFragment) top(a)).getListAdapter().getCount() == 20);
        JfqRecordListFragment records = (JfqRecordListFragment) top(a);
        // Selecting the 20th row puts the list at its end, so the footer pull loads the next page.
        // The request asks for records before the 20th one's time, now - 20000, and adds the last
        // 5.
        records.getListView().setSelection(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        drag(records.getPullToRefreshListView(), 300, 100);
        assertTrue(records.getPullToRefreshListView().isFooterShown());
        await(() -> records.getListAdapter().getCount() == 25);
        assertEquals(1, sent("adrecord", "\"before\":" + (now - 20000)));
        assertFalse(records.getPullToRefreshListView().isFooterShown());

        // Home goes from the record list back to the same wall fragment instance. The introduce
        // menu item opens a WebView on the task introduction URL, and home returns again.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        await(() -> top(a) == wall && wall.getView() != null);
        shadowOf(a).clickMenuItem(R.id.jfq_introduce);
        await(() -> top(a) instanceof JfqIntroduceFragment && top(a).getView() != null);
        assertEquals(JfqModel.getTaskIntroduceUrl(), shadowOf((WebView) top(a).getView()).getLastLoadedUrl());
        assertTrue(JfqModel.getTaskIntroduceUrl().startsWith("http://ads.example/ads/android/task?appid="));
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        await(() -> top(a) == wall);
    }

    @Test
    public void gameDestroyEndsSessionAndDropsInstallerCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The session flag is static; clearing it lets the wait show that the game itself starts a
        // session.
        MobileAgent.sInSession = false;
        Engine.reset();
        ActivityController<DoctorTheGame> game = Robolectric.buildActivity(DoctorTheGame.class).setup();
        await(() -> MobileAgent.sInSession);
        game.pause().stop().destroy();
        assertFalse(MobileAgent.sInSession);
        // Empties the queue of started activities so the final check sees only what the download
        // would start.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // With the game destroyed, a finished download starts no installer. The wait also needs
        // DownloadManager to stop listing the key jfq_ plus the URL.
        JfqModel.downloadApp(app, A1_APK, "Star Farm");
        runDownloadService();
        await(() -> JfqModel.isApperDownloaded(app, A1_APK)
                && !DownloadManager.getDownloadManager(app).isDownloading(1, "jfq_" + A1_APK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

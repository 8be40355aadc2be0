package com.netease.doctor.adwall;

import static com.netease.jfq.main.JfqMainActivityTest.addAds;
import static com.netease.jfq.main.JfqMainActivityTest.await;
import static com.netease.jfq.main.JfqMainActivityTest.drag;
import static com.netease.jfq.main.JfqMainActivityTest.row;
import static com.netease.jfq.main.JfqMainActivityTest.sent;
import static com.netease.jfq.main.JfqMainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.netease.doctor2.DoctorTheGame;
import com.netease.jfq.R;
import com.netease.jfq.main.Jfq;
import com.netease.jfq.main.JfqListFragment;
import com.netease.jfq.main.JfqMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import engine.Engine;
import stubserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class NtesTest {

    @Test
    public void engineOpensAdWallWithAdRowsLatestRecordAndPullToRefresh() throws Exception {
        AdServer.start();
        addAds();
        Engine.reset();
        ActivityController<DoctorTheGame> game = Robolectric.buildActivity(DoctorTheGame.class).setup();
        try {
            Application app = RuntimeEnvironment.getApplication();
            AdServer.record(Jfq.getAppId(app) + "," + Jfq.getAccount(app), "Word Club", 50, System.currentTimeMillis());
            Ntes.enterAdWallNtes();
            JfqMainActivity a = Robolectric.buildActivity(JfqMainActivity.class, shadowOf(app).getNextStartedActivity())
                    .setup().get();
            await(() -> row(a, "Star Farm") != null && row(a, "Word Club") != null);
            assertEquals("Free coins", a.getSupportActionBar().getTitle());
            View farm = row(a, "Star Farm");
            assertEquals("Try", text(farm, R.id.jfq_condition));
            assertEquals("30 coins", text(farm, R.id.jfq_point));
            assertEquals("Download", text(farm, R.id.jfq_status));
            View club = row(a, "Word Club");
            assertEquals("Register", text(club, R.id.jfq_condition));
            assertFalse(club.findViewById(R.id.jfq_status).isShown());
            assertTrue(club.findViewById(R.id.jfq_status2).isShown());
            await(() -> sent("img", "a1_icon") > 0);

            JfqListFragment wall = (JfqListFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_root);
            View header = wall.getListView().getAdapter().getView(0, null, null);
            await(() -> header.findViewById(R.id.jfq_record).isShown());
            assertEquals("Word Club", text(header, R.id.jfq_record_name));
            assertEquals("50 coins", text(header, R.id.jfq_record_point));
            assertEquals("Today", text(header, R.id.jfq_record_time));

            long lists = sent("adlist", "");
            drag(wall.getPullToRefreshListView(), 100, 300);
            assertTrue(wall.getPullToRefreshListView().isHeaderShown());
            await(() -> sent("adlist", "") == lists + 1 && !wall.getPullToRefreshListView().isHeaderShown());
        } finally {
            game.pause();
        }
    }
}

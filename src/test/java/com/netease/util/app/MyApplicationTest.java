/*
 * Checks application-level helpers and the crash handler chain. Values put through AppDataUtils
 * can be read back through the base context too, so they are held by the application. postExe runs
 * work on a thread named MyApplication. The installed crash handler calls the application's exit
 * hook before it passes the exception on to the handler that was installed earlier.
 */
package com.netease.util.app;

import static org.junit.Assert.*;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void appDataLivesOnTheGameApplication() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDataUtils.putValue(app, "k", 5);
        // An empty key is not stored, so reading it back gives null.
        AppDataUtils.putValue(app, "", 6);
        assertEquals(5, AppDataUtils.getValue(app.getBaseContext(), "k"));
        assertNull(AppDataUtils.getValue(app, ""));
        AppDataUtils.clearValue(app, "k");
        assertNull(AppDataUtils.getValue(app, "k"));

        // A one-element array carries the worker thread's name out of the anonymous Runnable, and
        // the latch makes the test wait up to 5 seconds for it.
        final String[] thread = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        ((MyApplication) app).postExe(new Runnable() {
            public void run() {
                thread[0] = Thread.currentThread().getName();
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("MyApplication", thread[0]);
    }

    @Test
    public void crashGoesToTheAppThenTheEarlierHandler() {
        final List<Object> seen = new ArrayList<Object>();
        // The current default handler is saved and put back in the finally block so later tests
        // keep it.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                seen.add("earlier");
            }
        });
        try {
            MyApplication.BaseException.init(new MyApplication() {
                public void onExceptionExit(Throwable ex) {
                    seen.add(ex.getMessage());
                }
            });
            // Expected order: the application's hook records the message first, then the earlier
            // handler runs.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
            assertEquals("[boom, earlier]", seen.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }
}

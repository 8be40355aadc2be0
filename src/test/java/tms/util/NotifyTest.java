/*
 * Robolectric tests of Notify's alarm scheduling. Each test builds the game activity and checks
 * the trigger time of the next scheduled alarm, allowing 2000 ms of slack. hour moves the default
 * time zone so that the local clock reads the chosen hour, which makes the quiet-hour cases
 * independent of the real time. tearDown restores the time zone.
 */
package tms.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.netease.doctor2.DoctorTheGame;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
	private final TimeZone zone = TimeZone.getDefault();
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		Engine.reset();
		Robolectric.buildActivity(DoctorTheGame.class).setup();
		alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Moves the default time zone to where it is now hour o'clock; returns 08:00 of that day there. */
	public static Calendar hour(int hour) {
		// For example, at 20:00 UTC with hour 3, off = (3 - 20 + 24) % 24 = 7, so in GMT+7 the
		// local time is 03:00.
		int off = (hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + off));
		Calendar c = Calendar.getInstance();
		// Keeps the local date and sets the time to 08:00:00.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 8, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private long next() {
		return alarms.getNextScheduledAlarm().triggerAtTime;
	}

	// The engine times a notification; a shown one is cancelled by clear.
	@Test
	public void notifyLifeAlarmAndClear() {
		hour(10);
		long now = System.currentTimeMillis();
		Notify.notifyLife("t", "m", 3600);
		// A delay of 3600 s gives an alarm at now + 3,600,000 ms.
		assertEquals(now + 3600000, next(), 2000);
		// Running the task directly posts the notification without waiting for the alarm.
		new Notify.NotifyTask("t", "m").run();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("m", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
		Notify.clear();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void quietHoursMoveToEight() {
		Calendar eight = hour(3);
		// At 03:00, a notice due in 60 s moves to 08:00 the same day.
		Notify.notifyOffline("t", "m", 60);
		assertEquals(eight.getTimeInMillis(), next(), 2000);
		eight = hour(21);
		long now = System.currentTimeMillis();
		// At 21:00, a notice due at 22:00 keeps its time, but one due at 23:00 moves to 08:00 the
		// next day.
		Notify.notifyOffline("t", "m", 3600);
		assertEquals(now + 3600000, next(), 2000);
		Notify.notifyOffline("t", "m", 7200);
		eight.add(Calendar.DATE, 1);
		assertEquals(eight.getTimeInMillis(), next(), 2000);
		// A zero delay leaves no alarm scheduled.
		Notify.notifyLife("t", "m", 0);
		assertNull(alarms.getNextScheduledAlarm());
	}
}

/*
 * Stand-in for the NetEase push client's native alarm manager: not the real SDK. An alarm is made
 * with newAlarm, timed with setOnceLater (seconds from now) and scheduled by startAlarm through
 * AlarmManager; when it goes off, AlarmReceiver posts its title and text as a notification.
 */
package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.HashMap;
import java.util.Map;

public class NativePushManager {
	private static final Map<String, Intent> alarms = new HashMap<String, Intent>();
	private static final Map<String, Integer> delays = new HashMap<String, Integer>();

	public static synchronized void newAlarm(String id, String title, String msg, String extra) {
		Context ctx = Cocos2dxActivity.getContext().getApplicationContext();
		alarms.put(id, new Intent(ctx, AlarmReceiver.class).putExtra("id", id).putExtra("title", title)
				.putExtra("msg", msg).putExtra("extra", extra));
		delays.remove(id);
	}

	public static synchronized void setOnceLater(String id, int seconds) {
		delays.put(id, seconds);
	}

	public static synchronized void startAlarm(String id) {
		Intent intent = alarms.get(id);
		Integer seconds = delays.get(id);
		if (intent == null || seconds == null) {
			return;
		}
		Context ctx = Cocos2dxActivity.getContext().getApplicationContext();
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000L * seconds, PendingIntent.getBroadcast(ctx,
				id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}

	/** Posts the alarm's notification when it goes off. */
	public static class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder b = new Notification.Builder(context)
					.setSmallIcon(context.getApplicationInfo().icon)
					.setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("msg"));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				nm.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
				b.setChannelId("push");
			}
			nm.notify(intent.getStringExtra("id").hashCode(), b.build());
		}
	}
}

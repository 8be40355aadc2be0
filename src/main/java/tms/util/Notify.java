/*
 * Schedules one-shot local push alarms through NativePushManager after a delay in seconds. Any
 * fire time whose hour falls outside MIN_HOUR to MAX_HOUR is moved to MIN_HOUR. notifyLife and
 * notifyOffline each pass a fixed id key, so repeated calls reuse that alarm id. clear cancels the
 * shared Timer and calls DoctorTheGame._clearNotify.
 */
package tms.util;

import android.util.Log;

import com.netease.doctor2.DoctorTheGame;
import com.netease.pushclient.NativePushManager;

import java.util.Timer;
import java.util.TimerTask;

public class Notify {
	public static final int MIN_HOUR = 8;
	public static final int MAX_HOUR = 22;
	public static final String LIFE = "life";
	public static final String OFFLINE = "offline";
	
	private static Timer timer = null;// 推送定时器
	/**
	 * 体力通知
	 * @param title 标题
	 * @param msg 通告内容
	 * @param delay 推送延迟时间，单位(秒)
	 */
	public static void notifyLife(String title, String msg, long delay){
		notify(LIFE, title, msg, delay);
	}
	/**
	 * 离线收益通知
	 * @param title 标题
	 * @param msg 通告内容
	 * @param delay 推送延迟时间，单位(秒)
	 */
	public static void notifyOffline(String title, String msg, long delay){
		notify(OFFLINE, title, msg, delay);
	}
	/**
	 * 推送通告，落在MIN_HOUR至MAX_HOUR之外的时间推迟到MIN_HOUR
	 * @param idKey 标识
	 * @param title 标题
	 * @param msg 内容
	 * @param delay 延迟时间，单位(秒)
	 */
	public static void notify(String idKey, String title, String msg, long delay){
		// A zero or negative delay schedules nothing.
		if(delay>0){
			long pushDelay = 1000l*delay;
			if(timer==null){ timer = new Timer(); }
			long nowTime = TimeUtil.getNowTime();
			String msgTime = TimeUtil.formatFromLong(nowTime+1000l*delay, "yyyy-MM-dd HH:mm:ss");
			// Characters 11 to 12 of the formatted time are the hour. Hour 22 still passes, so
			// 22:59 is kept.
			int h = Integer.parseInt(msgTime.substring(11, 13));
			if(h<MIN_HOUR || h>MAX_HOUR){
				msgTime = msgTime.substring(0, 10);
				msgTime = String.format("%s %02d:%02d:%02d", msgTime, MIN_HOUR, 0, 0);
				long msgLong = TimeUtil.formatFromStr(msgTime, "yyyy-MM-dd HH:mm:ss");
				// Example: at 21:00 with a delay of 7200, the hour is 23, so 08:00 on the same
				// date plus one day gives a push delay of 11 hours. Hour 3 moves to 08:00 the same
				// day.
				if(h>MAX_HOUR){ msgLong += 86400000l; }
				pushDelay = msgLong-nowTime;
				Log.i("notify", msgTime);
			}
			NativePushManager.newAlarm(idKey, title, msg, "");
			// The millisecond delay is turned back into seconds and cast to int.
			NativePushManager.setOnceLater(idKey, (int)(pushDelay/1000l));
			NativePushManager.startAlarm(idKey);
		}
	}
	//清除定时器
	public static void clear(){
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		DoctorTheGame._clearNotify();
	}

	static class NotifyTask extends TimerTask{
		private String title;
		private String msg;
		public NotifyTask(String title, String msg){
			this.title = title;
			this.msg = msg;
		}

		@Override
		public void run() {
			DoctorTheGame.getApp().showNotification(title, msg);
		}
	}
}

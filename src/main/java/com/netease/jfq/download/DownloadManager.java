/*
 * Queues downloads by positive type, runs at most three per type at once, and relays their
 * progress and results to notifications and registered callbacks. The public startDownload packs
 * its parameters into an Intent and starts DownloadService. The service passes that intent back to
 * the package-private startDownload. That method skips a type and url already being handled, puts
 * a new DownloadTask in the waiting queue and calls checkRunning to promote work. Tasks report
 * through DownloadMsg objects posted to TaskHandler, and handleDownloadMsg keeps progress, updates
 * notifications and, on a final result, frees the slot and informs callbacks. The per-type queues
 * and callbacks live in unlocked SparseArrays, so public methods act only on the main thread.
 */
package com.netease.jfq.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.netease.jfq.R;
import com.netease.util.ClassUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 开发调用方法<br>
 * 1.通过DownloadManager的单例方法统一管理网络下载<br>
 * 1.1 getDownloadManager<br>
 * 2.用DownloadManager的startDownload方法去下载<br>
 */
public class DownloadManager {

	/**
	 * Keys of the Bundle carried by the service intent and kept by each task as mDown; callers may
	 * add the other PARAM_* keys through the extra Bundle of startDownload.
	 */
	public static final String PARAM_TYPE = "type";
	public static final String PARAM_URL = "url";
	public static final String PARAM_SAVE_FILE = "saveFile";
	/**
	 * 自定义URL的后台处理，如果存在则会先调用这指定的方法处理URL。一般用在非标的URL下载，比如需要分次解析一个URL再去获取文件
	 */
	public static final String PARAM_URL_DEALER = "url_dealer";
	/**
	 * 自定义文件的后台处理，如果存在则会先调用这指定的方法处理文件，如有需要可以解压
	 */
	public static final String PARAM_FILE_DEALER = "file_dealer";
	/**
	 * 说明是否需要显示通知栏
	 */
	public static final String PARAM_SHOW_NOTIFICATION = "show_notification";
	/**
	 * 自定义通知栏的创建方式
	 */
	public static final String PARAM_NOTIFICATION_DEALER = "notification_dealer";
	/**
	 * 自定义通知栏的标题
	 */
	public static final String PARAM_NOTIFICATION_TITLE = "notification_title";
	/**
	 * 自定义通知栏成功下载的点击行为
	 */
	public static final String PARAM_NOTIFICATION_CLICK_VIEW_TYPE = "notification_click_view_type";
	
	

	// 下载消息，参考DownloadProgressData
	public static final int DOWNLOAD_PROGRESS = 0;
	// 下载结果，成功
	public static final int DOWNLOAD_SUCCESS = 1;
	// 下载结果，下载取消
	public static final int DOWNLOAD_CANCEL = 2;
	// 下载结果，下载失败
	public static final int DOWNLOAD_FAILED = 3;
	// 下载结果，网络错误
	public static final int DOWNLOAD_NET_FAILED = 4;
	// 下载结果，没有可用的存储空间
	public static final int DOWNLOAD_NOSDCARD = 5;

	// 自定义下载任务的消息说明，
	public static final int CUSTOM_DOWNLOAD_MSG = 0x0F000000;
	/**
	 * handleDownloadMsg hands a what value to the task itself when it lies above
	 * CUSTOM_DOWNLOAD_MSG and at most CUSTOM_DOWNLOAD_MSG + 0xFF, that is 0x0F000001 through
	 * 0x0F0000FF.
	 */
	public static final int CUSTOM_DOWNLOAD_MSG_NUM = 0x000000FF;

	/**
	 * The limit applies to each type separately, so with two types in use up to six tasks can run
	 * together.
	 */
	private static final int PER_QUEUE_RUNNING_NUM = 3;

	/**
	 * Created lazily by getDownloadManager and kept for the life of the process.
	 */
	private static DownloadManager sDownloadManager; // 单例

	/**
	 * Taken and incremented for each accepted request and also used as that task's notification
	 * id; clearDownload resets it to 0.
	 */
	private int mTaskId;
	private Context mContext;

	private NotificationManager mNM; // 默认下载通知

	// 下载队列，管理下正被下载的task
	private SparseArray<Queue<DownloadTask>> mRunningQueue;
	/**
	 * Tasks accepted but not started, keyed by type; checkRunning moves them in FIFO order into
	 * the running queue of the same type.
	 */
	private SparseArray<Queue<DownloadTask>> mWaitingQueue;
	// 需通知的对象
	private SparseArray<WeakHashMap<DownloadCallback, Set<String>>> mCallbacks;
	/**
	 * Created in the constructor with the no-argument Handler constructor, so it delivers on the
	 * looper of the constructing thread, which getDownloadManager requires to be the main one.
	 */
	private TaskHandler mTaskHandler;
	private DownloadNotificationDealer mDefaultNotificationDealer;

	/**
	 * Returns null off the main thread, so callers must check; the context only matters on the
	 * first successful call.
	 */
	public static DownloadManager getDownloadManager(Context context) {
		if (!isMainThread()) {
			return null;
		}
		if (sDownloadManager == null) {
			sDownloadManager = new DownloadManager(context);
		}
		return sDownloadManager;
	}

	/**
	 * Keeps the application context, so the long-lived singleton does not hold on to an Activity
	 * passed in.
	 */
	public DownloadManager(Context context) {
		mDefaultNotificationDealer = new DownloadNotificationDealer();
		mTaskHandler = new TaskHandler();
		mContext = context.getApplicationContext();
		mNM = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mCallbacks = new SparseArray<WeakHashMap<DownloadCallback, Set<String>>>();
		mWaitingQueue = new SparseArray<Queue<DownloadTask>>();
		mRunningQueue = new SparseArray<Queue<DownloadTask>>();
	}

	/**
	 * Loads the named class through ClassUtils and calls its no-argument constructor; any
	 * exception, including a class of the wrong type failing the cast, yields null.
	 */
	static CustomDownloadTask getCustomDownloadTask(Context context,
			String taskClassName) {
		CustomDownloadTask task = null;
		try {
			Class<?> clz = ClassUtils.getClass(context,
					taskClassName);
			task = (CustomDownloadTask) clz.newInstance();
		} catch (Exception e) {
		}
		return task;
	}

	/**
	 * Same reflective loading as getCustomDownloadTask, and also sets the dealer's context so
	 * getContext returns it.
	 */
	static DownloadUrlDealer getDownloadUrlDealer(Context context,
			String dealerClassName) {
		DownloadUrlDealer dealer = null;
		try {
			Class<?> clz = ClassUtils.getClass(context,
					dealerClassName);
			dealer = (DownloadUrlDealer) clz.newInstance();
			dealer.mContext = context;
		} catch (Exception e) {
		}
		return dealer;
	}

	static DownloadFileDealer getDownloaderFileDealer(Context context,
			String dealerClassName) {
		DownloadFileDealer dealer = null;
		try {
			Class<?> clz = ClassUtils.getClass(context,
					dealerClassName);
			dealer = (DownloadFileDealer) clz.newInstance();
			dealer.mContext = context;
		} catch (Exception e) {
		}
		return dealer;
	}

	static DownloadNotificationDealer getDownloadNotificationDealer(
			Context context, String dealerClassName) {
		DownloadNotificationDealer dealer = null;
		try {
			Class<?> clz = ClassUtils.getClass(context,
					dealerClassName);
			dealer = (DownloadNotificationDealer) clz.newInstance();
		} catch (Exception e) {
		}
		return dealer;
	}

	/**
	 * Moves at most one task per type on each call, so each request or final result can start one
	 * more. Example: three type-1 requests start at once; a fourth waits until a final message
	 * removes one and calls this again.
	 */
	private void checkRunning() {
		// check is need stop service
		for (int i = 0; i < mWaitingQueue.size(); ++i) {
			int key = mWaitingQueue.keyAt(i);
			Queue<DownloadTask> waitingQueue = mWaitingQueue.valueAt(i);
			Queue<DownloadTask> runningQueue = mRunningQueue.get(key);
			if (runningQueue == null) {
				runningQueue = new LinkedBlockingQueue<DownloadTask>();
				mRunningQueue.put(key, runningQueue);
			}

			if (waitingQueue.size() > 0
					&& runningQueue.size() < PER_QUEUE_RUNNING_NUM) {
				DownloadTask task = waitingQueue.poll();
				if (task != null) {
					runningQueue.offer(task);
					task.startDownload();
				}
			}
		}

		// A type with waiting tasks and a free slot has just started one, so finding every running
		// queue empty means the waiting queues are empty as well.
		boolean isNeedStopService = true;

		for (int i = 0; i < mRunningQueue.size(); ++i) {
			Queue<DownloadTask> runningQueue = mRunningQueue.valueAt(i);
			if (runningQueue.size() > 0) {
				isNeedStopService = false;
			}
		}

		if (isNeedStopService) {
			stopService();
		}
	}

	private void stopService() {
		Intent intent = new Intent(mContext, DownloadService.class);
		mContext.stopService(intent);
	}

	/**
	 * Cancels the notification of every queued task and resets the id counter; the queues and
	 * their tasks are left in place.
	 */
	void clearDownload(DownloadService service) {
		mTaskId = 0;
		for (int i = 0; i < mRunningQueue.size(); ++i) {
			Queue<DownloadTask> queue = mRunningQueue.valueAt(i);
			Iterator<DownloadTask> it = queue.iterator();
			while (it.hasNext()) {
				DownloadTask task = it.next();
				if (task != null) {
					mNM.cancel(task.mId);
				}
			}
		}

		for (int i = 0; i < mWaitingQueue.size(); ++i) {
			Queue<DownloadTask> queue = mWaitingQueue.valueAt(i);
			Iterator<DownloadTask> it = queue.iterator();
			while (it.hasNext()) {
				DownloadTask task = it.next();
				if (task != null) {
					mNM.cancel(task.mId);
				}
			}
		}
	}

	/**
	 * Drops the request silently when extras are missing, the type is not positive, the url is
	 * empty or an active task already has this type and url. prepareDownload runs before
	 * checkRunning, which may start the task at once.
	 */
	void startDownload(DownloadService service, Intent intent) {
		Bundle down = intent != null ? intent.getExtras() : null;
		if (down != null) {
			int type = down.getInt(PARAM_TYPE);
			if (validType(type)) {
				String url = down.getString(PARAM_URL);
				if (!TextUtils.isEmpty(url)) {
					// Cancelled tasks are not matched, so asking again after a cancel queues a new
					// task even while the old one is still in a queue.
					DownloadTask oldTask = getFromTaskQueue(type, url);
					// 如果有相同urld下载正在执行当中就过滤，得等到它执行完毕
					if (oldTask == null) {
						Queue<DownloadTask> queue = mWaitingQueue.get(type);
						if (queue == null) {
							queue = new LinkedBlockingQueue<DownloadTask>();
							mWaitingQueue.put(type, queue);
						}
						DownloadTask task = new DownloadTask(down, mContext,
								this, mTaskId++);
						queue.offer(task);
						task.prepareDownload();
						checkRunning();
					}
				}
			}
		}
	}

	/**
	 * Returns the non-cancelled tasks of this type, waiting ones first, then running ones. It
	 * returns null for an invalid type and an empty list when there are none. A task without a
	 * Bundle reads as type 0 and is skipped.
	 */
	private List<DownloadTask> getFromTaskQueue(int type) {
		List<DownloadTask> tasks = new ArrayList<DownloadTask>();
		if (!validType(type)) {
			tasks = null;
		} else {
			// 遍历正在下载的task，寻找需要通信的task
			Queue<DownloadTask> currentWaitingQueue = mWaitingQueue.get(type);
			if (currentWaitingQueue != null) {
				Iterator<DownloadTask> waitingTasks = currentWaitingQueue
						.iterator();
				int iType = 0;
				while (waitingTasks.hasNext()) {
					DownloadTask task = waitingTasks.next();
					iType = task.mDown != null ? task.mDown.getInt(PARAM_TYPE)
							: 0;
					// 取消的就不管了
					if (!task.isCancelled() && isSameTypeDownload(type, iType)) {
						tasks.add(task);
					}
				}
			}

			Queue<DownloadTask> currentRunningQueue = mRunningQueue.get(type);
			if (currentRunningQueue != null) {
				Iterator<DownloadTask> runningTask = currentRunningQueue
						.iterator();
				int iType = 0;
				while (runningTask.hasNext()) {
					DownloadTask task = runningTask.next();
					iType = task.mDown != null ? task.mDown.getInt(PARAM_TYPE)
							: 0;
					// 取消的就不管了
					if (!task.isCancelled() && isSameTypeDownload(type, iType)) {
						tasks.add(task);
					}
				}
			}
		}
		return tasks;
	}

	/**
	 * Returns the first non-cancelled task whose own type matches and whose mUrl equals url,
	 * searching waiting tasks before running ones, or null.
	 */
	private DownloadTask getFromTaskQueue(int type, String url) {
		DownloadTask task = null;
		if (validType(type) && !TextUtils.isEmpty(url)) {
			// 遍历正在下载的task，寻找需要通信的task
			Queue<DownloadTask> currentWaitingQueue = mWaitingQueue.get(type);
			int iType = 0;
			String iUrl = null;
			if (currentWaitingQueue != null) {
				Iterator<DownloadTask> waitingTasks = currentWaitingQueue
						.iterator();
				while (waitingTasks.hasNext()) {
					task = waitingTasks.next();
					iType = task.mDown != null ? task.mDown.getInt(PARAM_TYPE)
							: 0;
					iUrl = task.mDown != null ? task.mUrl : null;
					// 看是否已经存在相同任务，如果存在就不添加
					if (!task.isCancelled()
							&& isSameDownload(type, iType, url, iUrl)) {
						// 取消的就不管了
						return task;
					}
				}
			}

			Queue<DownloadTask> currentRunningQueue = mRunningQueue.get(type);
			if (currentRunningQueue != null) {
				Iterator<DownloadTask> runningTask = currentRunningQueue
						.iterator();
				while (runningTask.hasNext()) {
					task = runningTask.next();
					iType = task.mDown != null ? task.mDown.getInt(PARAM_TYPE)
							: 0;
					iUrl = task.mDown != null ? task.mUrl : null;
					// 看是否已经存在相同任务，如果存在就不添加
					if (!task.isCancelled()
							&& isSameDownload(type, iType, url, iUrl)) {
						// 取消的就不管了
						return task;
					}
				}
			}
			// Needed because task still holds the last element iterated when neither loop found a
			// match.
			task = null;
		}
		return task;
	}

	/**
	 * Removes the task from both queues of its type; removing a task not present changes nothing.
	 */
	private void removeFromTaskQueue(DownloadTask task) {
		if (task != null && task.mDown != null) {
			int type = task.mDown.getInt(PARAM_TYPE);
			if (validType(type)) {
				Queue<DownloadTask> runningQueue = mRunningQueue.get(type);
				if (runningQueue != null) {
					runningQueue.remove(task);
				}
				Queue<DownloadTask> waitingQueue = mWaitingQueue.get(type);
				if (waitingQueue != null) {
					waitingQueue.remove(task);
				}
			}
		}
	}

	/**
	 * msg.obj must be a DownloadMsg; handleDownloadMsg ignores a null one.
	 */
	class TaskHandler extends Handler {
		private TaskHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			DownloadMsg downloadMsg = (DownloadMsg) msg.obj;
			handleDownloadMsg(downloadMsg);
		}
	}

	TaskHandler getTaskHandler() {
		return mTaskHandler;
	}

	/**
	 * For standard codes, mLastDownloadMsg is cleared first and set again only for progress. So
	 * after a final result, getDownloadingMsg, registerCallback and requestCallback have nothing
	 * to replay for that task.
	 */
	private void handleDownloadMsg(DownloadMsg msg) {
		if (msg != null && msg.task != null && msg.task.mDown != null) {
			// 处理自定义下载消息
			if (msg.what > CUSTOM_DOWNLOAD_MSG
					&& msg.what <= CUSTOM_DOWNLOAD_MSG + CUSTOM_DOWNLOAD_MSG_NUM) {
				msg.task.handleDownloadMsg(msg);
			} else {
				Bundle down = msg.task.mDown;
				int type = down.getInt(PARAM_TYPE);
				String url = down.getString(PARAM_URL);
				boolean showNotification = down
						.getBoolean(PARAM_SHOW_NOTIFICATION);
				msg.task.mLastDownloadMsg = null;
				switch (msg.what) {
				case DOWNLOAD_PROGRESS:
					msg.task.mLastDownloadMsg = msg;
					// msg.obj must be a DownloadProgressData here; a task's own dealer takes
					// precedence over the default one.
					if (showNotification) {
						DownloadNotificationDealer notificationDealer = msg.task.mNotificationDealer != null ? msg.task.mNotificationDealer
								: mDefaultNotificationDealer;
						notificationDealer.updateProgressNotification(mContext,
								mNM, msg, msg.task.mId,
								(DownloadProgressData) msg.obj,
								msg.task.mWhen);
					}
					notifyCallback(msg.what, type, url, msg.obj);
					break;
				case DOWNLOAD_SUCCESS:
				case DOWNLOAD_CANCEL:
				case DOWNLOAD_FAILED:
				case DOWNLOAD_NET_FAILED:
				case DOWNLOAD_NOSDCARD:
					// Removing before checkRunning frees the slot for the next waiting task of
					// this type. It also lets the service stop when nothing remains.
					removeFromTaskQueue(msg.task);
					checkRunning();
					// A cancel removes the notification, while the other results replace it with a
					// final one.
					if (msg.what != DOWNLOAD_CANCEL) {
						if (showNotification) {
							DownloadNotificationDealer notificationDealer = msg.task.mNotificationDealer != null ? msg.task.mNotificationDealer
									: mDefaultNotificationDealer;
							notificationDealer.updateNotification(mContext, mNM,
									msg, msg.task.mId, msg.task.mWhen);
						}
					} else {
						mNM.cancel(msg.task.mId);
					}
					notifyCallback(msg.what, type, url, msg.obj);
					break;

				}
			}
		}
	}

	/**
	 * Every callback registered for the type is told, whatever url it cares about. The map values
	 * are stored as null by registerCallback and not read. Because the keys are weak, a callback
	 * no longer referenced elsewhere drops out without unregisterCallback.
	 */
	private void notifyCallback(int what, int type, String url, Object obj) {
		if (validType(type) && !TextUtils.isEmpty(url)) {
			WeakHashMap<DownloadCallback, Set<String>> callbacks = mCallbacks
					.get(type);
			if (callbacks != null) {
				Iterator<DownloadCallback> iterator = callbacks.keySet()
						.iterator();
				while (iterator.hasNext()) {
					DownloadCallback callback = iterator.next();
					if (callback != null) {
						callback.onDownloadCallback(type, url, what, obj);
					}
				}
			}
		}
	}

	/**
	 * 通过DownloadService在后台下载，下载结果需调用registerCallback进行事件监听
	 * 
	 * @param type
	 * @param url
	 * @param fileName
	 * @param down
	 */
	public void startDownload(int type, String url, String fileName, Bundle down) {
		// Ignored off the main thread or with an invalid type, empty url or empty file name. down
		// is merged after the three keys, so a type, url or saveFile entry in it replaces the
		// argument.
		if (isMainThread() && validType(type) && !TextUtils.isEmpty(url)
				&& !TextUtils.isEmpty(fileName)) {
			Intent intent = new Intent(mContext, DownloadService.class);
			intent.putExtra(PARAM_TYPE, type);
			intent.putExtra(PARAM_URL, url);
			intent.putExtra(PARAM_SAVE_FILE, fileName);
			if (down != null) {
				intent.putExtras(down);
			}
			mContext.startService(intent);
		}
	}

	/**
	 * Cancels only the first matching active task; once cancelled, it is no longer found by the
	 * lookups here.
	 */
	public void canelDownload(int type, String url) {
		if (isMainThread() && validType(type) && !TextUtils.isEmpty(url)) {
			DownloadTask task = getFromTaskQueue(type, url);
			if (task != null) {
				task.cancel();
			}
		}
	}

	/**
	 * True while a non-cancelled task with this type and url is waiting or running.
	 */
	public boolean isDownloading(int type, String url) {
		if (isMainThread() && validType(type) && !TextUtils.isEmpty(url)) {
			DownloadTask task = getFromTaskQueue(type, url);
			if (task != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the payload of the task's last progress message, a DownloadProgressData for standard
	 * progress, or null before any progress or after a final result.
	 */
	public Object getDownloadingMsg(int type, String url) {
		if (isMainThread() && validType(type) && !TextUtils.isEmpty(url)) {
			DownloadTask task = getFromTaskQueue(type, url);
			if (task != null && task.mLastDownloadMsg != null) {
				return task.mLastDownloadMsg.obj;
			}
		}
		return null;
	}

	/**
	 * 对于同一种type是可以同时下载多个不同的url的，再几个请求callback的地方会用这个方强制请求一下DownloadService报告下载进度
	 * 
	 * @param callback
	 * @param type
	 */
	public void requestCallback(DownloadCallback callback, int type) {
		// Replays only to a callback already registered for this type, one call for each active
		// task that has reported progress.
		if (isMainThread() && callback != null && validType(type)) {
			WeakHashMap<DownloadCallback, Set<String>> callbacks = mCallbacks
					.get(type);
			if (callbacks != null && callbacks.containsKey(callback)) {
				List<DownloadTask> tasks = getFromTaskQueue(type);
				if (tasks != null) {
					for (DownloadTask task : tasks) {
						if (task != null && task.mLastDownloadMsg != null) {
							callback.onDownloadCallback(type, task.mUrl,
									task.mLastDownloadMsg.what,
									task.mLastDownloadMsg.obj);
						}
					}
				}
			}
		}
	}

	/**
	 * Registering at once replays the last progress of each active task of this type. Registering
	 * again keeps one entry but replays once more.
	 */
	public void registerCallback(DownloadCallback callback, int type) {
		if (isMainThread() && callback != null && validType(type)) {
			WeakHashMap<DownloadCallback, Set<String>> callbacks = mCallbacks
					.get(type);
			if (callbacks == null) {
				callbacks = new WeakHashMap<DownloadManager.DownloadCallback, Set<String>>();
				mCallbacks.put(type, callbacks);
			}
			callbacks.put(callback, null);
			List<DownloadTask> tasks = getFromTaskQueue(type);
			if (tasks != null) {
				for (DownloadTask task : tasks) {
					if (task != null && task.mLastDownloadMsg != null) {
						callback.onDownloadCallback(type, task.mUrl,
								task.mLastDownloadMsg.what,
								task.mLastDownloadMsg.obj);
					}
				}
			}
		}
	}

	public void unregisterCallback(DownloadCallback callback, int type) {
		if (isMainThread() && callback != null && validType(type)) {
			WeakHashMap<DownloadCallback, Set<String>> callbacks = mCallbacks
					.get(type);
			if (callbacks != null) {
				callbacks.remove(callback);
			}
		}
	}

	/**
	 * what is one of the DOWNLOAD_* codes; obj is a DownloadProgressData for progress and
	 * otherwise whatever the task sent, which is null from CustomDownloadTask.finish.
	 */
	public interface DownloadCallback {
		void onDownloadCallback(int type, String url, int what, Object obj);
	}

	/**
	 * Bundle.getInt returns 0 for a missing key, so a request without a type is rejected.
	 */
	static boolean validType(int type) {
		return type > 0;
	}

	static boolean isMainThread() {
		return Looper.getMainLooper() == Looper.myLooper();
	}

	static boolean isSameTypeDownload(int type1, int type2) {
		return validType(type1) && validType(type2) && type1 == type2;
	}

	/**
	 * Needs both types valid and equal and both urls non-empty and equal.
	 */
	static boolean isSameDownload(int type1, int type2, String url1, String url2) {
		return isSameTypeDownload(type1, type2) && !TextUtils.isEmpty(url1)
				&& !TextUtils.isEmpty(url2) && url1.equals(url2);
	}

	/**
	 * A totolSize of 0 is shown as 0 percent.
	 */
	public static class DownloadProgressData {
		public long downloadSize;
		public long totolSize;
	}

	/**
	 * Carries a result code and payload from a task to TaskHandler, together with the task that
	 * sent it.
	 */
	static class DownloadMsg {
		DownloadMsg(DownloadManager dm) {
			downloadManager = dm;
		}

		DownloadManager downloadManager;
		DownloadTask task;
		int what;
		Object obj;
	}

	public static class DownloadNotificationDealer {
		@SuppressWarnings("deprecation")
		public void updateProgressNotification(Context context,
				NotificationManager nm, DownloadManager.DownloadMsg msg,
				int nofiId, DownloadProgressData progress, long when) {
			int downloadperc;

			// Example: 512 of 2048 bytes gives 51200.0 / 2048 = 25. Multiplying by 100.0 works in
			// double, so large long sizes cannot overflow; the zero check avoids dividing by zero.
			if (progress.totolSize == 0) {
				downloadperc = 0;
			} else {
				downloadperc = (int) ((progress.downloadSize * 100.0) / progress.totolSize);
			}
			Intent nullIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					nullIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Ongoing, so the user cannot dismiss it while the download runs; mWhen keeps its
			// timestamp and position steady across updates.
			NotificationCompat.Builder mNB = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.drawable.ntes_jfq_download_success_icon)
					.setLargeIcon(((BitmapDrawable) context.getResources()
							.getDrawable(R.drawable.ntes_jfq_download_large_icon))
							.getBitmap())
					.setOngoing(true)
					.setContentText(
							context.getString(R.string.biz_download_progress,
									downloadperc)
									+ "%").setContentTitle(msg.task.mShowName)
					.setContentIntent(contentIntent).setWhen(when);
			mNB.setProgress(100, downloadperc, false);
			Notification nf = mNB.build();
			nm.notify(nofiId, nf);
		}

		/**
		 * Builds the final notification under the same id, replacing the progress one. Codes other
		 * than success, failure, network failure and no storage return without posting.
		 */
		@SuppressWarnings("deprecation")
		public void updateNotification(Context context,
				NotificationManager nm, DownloadManager.DownloadMsg msg,
				int nofiId, long when) {
			int smallIcon = R.drawable.ntes_jfq_download_success_icon;
			String tickerText = "";
			String contentText = "";
			String contentTitle = msg.task.mShowName;

			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				smallIcon = R.drawable.ntes_jfq_download_success_icon;
				tickerText = context
						.getString(R.string.biz_download_success);
				contentText = context.getString(R.string.biz_download_success);
				break;
			case DOWNLOAD_FAILED:
				smallIcon = R.drawable.ntes_jfq_download_failture_icon;
				tickerText = context
						.getString(R.string.biz_download_failed);
				contentText = context.getString(R.string.biz_download_failed);
				break;
			case DOWNLOAD_NET_FAILED:
				smallIcon = R.drawable.ntes_jfq_download_failture_icon;
				tickerText = context
						.getString(R.string.biz_download_failed_net);
				contentText = context.getString(R.string.biz_download_failed_net);
				break;
			case DOWNLOAD_NOSDCARD:
				smallIcon = R.drawable.ntes_jfq_download_failture_icon;
				tickerText = context
						.getString(R.string.biz_download_failed_sdcard);
				contentText = context.getString(R.string.biz_download_failed_sdcard);
				break;
			default:
				return;
			}
			Intent intent;
			String viewType = msg.task.mDown
					.getString(PARAM_NOTIFICATION_CLICK_VIEW_TYPE);
			// With a view type, tapping opens the saved file through ACTION_VIEW with that MIME
			// type; without one the intent is empty.
			if (!TextUtils.isEmpty(viewType)) {
				intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(new File(msg.task.mSaveFile));
				intent.setDataAndType(uri, TextUtils.isEmpty(viewType) ? ""
						: viewType);
			} else {
				intent = new Intent();
			}
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Auto-cancel removes the notification once it is tapped.
			NotificationCompat.Builder mNB = new NotificationCompat.Builder(
					context)
					.setAutoCancel(true)
					.setSmallIcon(smallIcon)
					.setLargeIcon(((BitmapDrawable) context.getResources()
							.getDrawable(R.drawable.ntes_jfq_download_large_icon))
							.getBitmap())
					.setTicker(tickerText).setContentTitle(contentTitle)
					.setContentIntent(contentIntent).setContentText(contentText);
			Notification nf = mNB.build();
			nm.notify(nofiId, nf);
		}
	}

	/**
	 * Its context is set by getDownloadUrlDealer after reflective creation, not by a constructor.
	 */
	public static abstract class DownloadUrlDealer {
		private Context mContext;

		/**
		 * 统一处理URL，一般都是直接还回URL
		 * 
		 * @param context
		 * @param url
		 * @return 处理后的URL
		 */
		public abstract String deal(Context context, String url);

		public Context getContext() {
			return mContext;
		}
	}

	public static abstract class DownloadFileDealer {
		private Context mContext;

		/**
		 * 对文件进行处理，有时候下载下来的文件需要解压缩之类或者其他处理
		 * 
		 * @param context
		 * @param touchFile
		 * @return 是否处理成功
		 */
		public abstract boolean deal(Context context, File touchFile);

		public Context getContext() {
			return mContext;
		}
	}

	/**
	 * A download carried out by subclass code. It reports through updateProgress and ends with
	 * finish, and both go through the task's normal message path.
	 */
	public static abstract class CustomDownloadTask {
		private static final String CUSTOMDOWNLOADTASK_URL_PREFIX = "CustomDownloadTask_";
		DownloadTask mTask;
		Context mContext;

		protected abstract void onStart();

		/**
		 * finish结束时调用，子类可重写
		 */
		protected void onFinish() {
			
		}

		public final Context getContext() {
			return mContext;
		}

		public final Bundle getDownloadParam() {
			return mTask != null ? mTask.mDown : null;
		}

		/**
		 * The int sizes are widened into the long fields of DownloadProgressData.
		 */
		public final void updateProgress(int totalSize, int downloadSize) {
			DownloadProgressData data = new DownloadProgressData();
			data.totolSize = totalSize;
			data.downloadSize = downloadSize;
			sendMessage(DownloadManager.DOWNLOAD_PROGRESS, data);
		}

		/**
		 * The task is cancelled before the result is sent, and onFinish runs only after the
		 * message has been handed to DownloadTask.sendMessage.
		 */
		public final void finish(boolean isSuccess) {
			if (mTask != null) {
				mTask.cancel();
			}
			sendMessage(isSuccess ? DownloadManager.DOWNLOAD_SUCCESS
					: DownloadManager.DOWNLOAD_FAILED, null);
			onFinish();
		}

		private final void sendMessage(int what, Object obj) {
			DownloadTask.sendMessage(mTask, what, obj);
		}

		public static String composeCustomDownloadTaskUrl(String url,
				String customDownloadTaskClassName) {
			String newUrl = url;
			if (!TextUtils.isEmpty(url)
					&& !TextUtils.isEmpty(customDownloadTaskClassName)) {
				newUrl = CUSTOMDOWNLOADTASK_URL_PREFIX
						+ customDownloadTaskClassName + "$$" + url;
			}
			return newUrl;
		}

		public static String getCustomDownloadTaskClassName(String url) {
			String ret = null;
			if (!TextUtils.isEmpty(url)
					&& url.startsWith(CUSTOMDOWNLOADTASK_URL_PREFIX)) {
				int endIndex = url.indexOf("$$");
				ret = url.substring(CUSTOMDOWNLOADTASK_URL_PREFIX.length(), endIndex);
			}
			return ret;
		}
	}
}

/*
 * Hosts DownloadManager's work in a started, unbound service. onCreate fetches the singleton and
 * onStart hands it each start intent. Destruction or removal of the app's task makes the manager
 * cancel the notifications of queued tasks.
 */
package com.netease.jfq.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {
	
	private DownloadManager mDownloadManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mDownloadManager = DownloadManager.getDownloadManager(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mDownloadManager.clearDownload(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		if (mDownloadManager != null) {
			mDownloadManager.clearDownload(this);
		}
	}
	
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (mDownloadManager != null && intent != null) {
			mDownloadManager.startDownload(this, intent);
		}
	}
}

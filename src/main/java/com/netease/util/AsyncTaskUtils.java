/*
 * Treats a task as running when it is non-null and not FINISHED, so PENDING also counts.
 */
package com.netease.util;

import android.os.AsyncTask;

/**
 * 检查AsyncTask的运行状态
 * 
 * 
 */
public class AsyncTaskUtils {

    public static boolean isAsyncTaskRunning(AsyncTask task) {
        return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
    }
}

/*
 * Chooses, once at class load, one implementation for each compat interface based on
 * Build.VERSION.SDK_INT. The getters then hand out those shared instances. On newer platforms each
 * implementation forwards to the real API; on older ones it does nothing or falls back to an older
 * call. Callers therefore reach version-specific behaviour only through the getters, with every
 * API-level check kept in the static block.
 */
package com.netease.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Executor;

/**
 * NewApi lint is suppressed for the whole class. The newer-API calls sit only in the *_UP classes,
 * which the static block installs only after an SDK_INT check.
 */
@SuppressLint("NewApi")
public class VersionCompat {

    /**
     * These fields are assigned only in the static block, so each getter keeps returning the same
     * instance.
     */
    private static ActivityCompat ACTIVITY_COMPAT;
    private static ViewCompat VIEW_COMPAT;
    private static MotionEventCompat MOTION_EVENT_COMPAT;
    private static AsyncTaskCompat ASYNCTASK_COMPAT;
    static {
        // DONUT is API 4, so "greater than" picks the forwarding version from API 5 up. API 4 and
        // below gets the no-op.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
            ACTIVITY_COMPAT = new ActivityCompat_DONUT_UP();
        } else {
            ACTIVITY_COMPAT = new ActivityCompat_DONUT_DOWN();
        }
        
        // GINGERBREAD_MR1 is API 10, so layer types are applied from API 11 on. Earlier releases
        // ignore the call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            VIEW_COMPAT = new ViewCompat_GINGERBREAD_MR1_UP();
        } else {
            VIEW_COMPAT = new ViewCompat_GINGERBREAD_MR1_DOWN();
        }
        
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
            MOTION_EVENT_COMPAT = new MotionEventCompat_DONUT_UP();
        } else {
            MOTION_EVENT_COMPAT = new MotionEventCompat_DONUT_DOWN();
        }
        
        // Same API 11 threshold, where executeOnExecutor first exists. Below it, tasks fall back
        // to execute().
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            ASYNCTASK_COMPAT = new AsyncTaskCompat_GINGERBREAD_UP();
        } else {
            ASYNCTASK_COMPAT = new AsyncTaskCompat_GINGERBREAD_DOWN();
        }
    }
    
    
    /**
     * Never returns null, since both branches of the static block assign an instance.
     */
    public static ActivityCompat getActivityCompat() {
        return ACTIVITY_COMPAT;
    }
    
    
    public static ViewCompat getViewCompat() {
        return VIEW_COMPAT;
    }
    
    
    public static MotionEventCompat getMotionEventCompat() {
        return MOTION_EVENT_COMPAT;
    }
    
    
    public static AsyncTaskCompat getAsyncTaskCompat() {
        return ASYNCTASK_COMPAT;
    }
    
    
    /**
     * Abstracts the Activity transition override. On API 4 and below the call does nothing, and
     * the default transition stays in place.
     */
    public static interface ActivityCompat {
        public void overridePendingTransition(Activity activity, int enterAnim, int exitAnim);
    }
    
    
    private static class ActivityCompat_DONUT_UP implements ActivityCompat {

        @Override
        public void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
        
    }
    
    
    private static class ActivityCompat_DONUT_DOWN implements ActivityCompat {

        @Override
        public void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        }
        
    }
    
    
    /**
     * These values match View.LAYER_TYPE_NONE, LAYER_TYPE_SOFTWARE and LAYER_TYPE_HARDWARE. The
     * API 11+ implementation passes them straight to View.setLayerType.
     */
    public static final int LAYER_TYPE_NONE = 0;
    public static final int LAYER_TYPE_SOFTWARE = 1;
    public static final int LAYER_TYPE_HARDWARE = 2;


    public static interface ViewCompat {
        public void setLayerType(View view, int layerType, Paint paint);
    }
    
    
    private static class ViewCompat_GINGERBREAD_MR1_UP implements ViewCompat {

        @Override
        public void setLayerType(View view, int layerType, Paint paint) {
            view.setLayerType(layerType, paint);
        }
        
    }
    
    
    /**
     * Below API 11 the view keeps its default drawing, and the layer type and paint are ignored.
     */
    private static class ViewCompat_GINGERBREAD_MR1_DOWN implements ViewCompat {

        @Override
        public void setLayerType(View view, int layerType, Paint paint) {
        }
        
    }
    
    
    /**
     * The count is returned as a float, although MotionEvent reports an int; for example, two
     * fingers gives 2.0f.
     */
    public static interface MotionEventCompat {
        
        public float getPointerCount(MotionEvent event);
    }
    
    
    private static class MotionEventCompat_DONUT_UP implements MotionEventCompat {

        @Override
        public float getPointerCount(MotionEvent event) {
            return event.getPointerCount();
        }
        
    }
    
    
    private static class MotionEventCompat_DONUT_DOWN implements MotionEventCompat {

        @Override
        public float getPointerCount(MotionEvent event) {
            // Before API 5, MotionEvent has no getPointerCount, so a constant single pointer is
            // reported.
            return 1;
        }
        
    }
    
    
    /**
     * The String overloads pass params through. The executeOnExecutor1 variants are for tasks
     * taking Void and always run with an empty Void array. The overloads without an Executor use
     * AsyncTask.THREAD_POOL_EXECUTOR on API 11+.
     */
    public static interface AsyncTaskCompat {
        public AsyncTask<String, ?, ?> executeOnExecutor(AsyncTask<String, ?, ?> asyncTask, String... params);
        public AsyncTask<Void, ?, ?> executeOnExecutor1(AsyncTask<Void, ?, ?> asyncTask);
        public AsyncTask<String, ?, ?> executeOnExecutor(AsyncTask<String, ?, ?> asyncTask, Executor executor, String... params);
        public AsyncTask<Void, ?, ?> executeOnExecutor1(AsyncTask<Void, ?, ?> asyncTask, Executor executor);
    }
    
    
    private static class AsyncTaskCompat_GINGERBREAD_UP implements AsyncTaskCompat {

        @Override
        public AsyncTask<String, ?, ?> executeOnExecutor(AsyncTask<String, ?, ?> asyncTask,
                String... params) {
            // THREAD_POOL_EXECUTOR lets tasks run in parallel, whereas execute() on API 11+ runs
            // them one after another.
            return asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        
        @Override
        public AsyncTask<Void, ?, ?> executeOnExecutor1(AsyncTask<Void, ?, ?> asyncTask) {
            // new Void[0] fills the varargs, so doInBackground receives an empty array.
            return asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        @Override
        public AsyncTask<String, ?, ?> executeOnExecutor(AsyncTask<String, ?, ?> asyncTask,
                Executor executor, String... params) {
            return asyncTask.executeOnExecutor(executor, params);
        }

        @Override
        public AsyncTask<Void, ?, ?> executeOnExecutor1(AsyncTask<Void, ?, ?> asyncTask, Executor executor) {
            return asyncTask.executeOnExecutor(executor, new Void[0]);
        }
        
    }
    
    
    /**
     * Fallback for API 10 and below: every method calls execute(), and any Executor argument is
     * ignored.
     */
    private static class AsyncTaskCompat_GINGERBREAD_DOWN implements AsyncTaskCompat {

        @Override
        public AsyncTask<String, ?, ?> executeOnExecutor(AsyncTask<String, ?, ?> asyncTask,
                String... params) {
            return asyncTask.execute(params);
        }
        
        @Override
        public AsyncTask<Void, ?, ?> executeOnExecutor1(AsyncTask<Void, ?, ?> asyncTask) {
            return asyncTask.execute(new Void[0]);
        }
        
        @Override
        public AsyncTask<String, ?, ?> executeOnExecutor(AsyncTask<String, ?, ?> asyncTask,
                Executor executor, String... params) {
            return asyncTask.execute(params);
        }
        
        @Override
        public AsyncTask<Void, ?, ?> executeOnExecutor1(AsyncTask<Void, ?, ?> asyncTask, Executor executor) {
            return asyncTask.execute(new Void[0]);
        }

    }
    
}

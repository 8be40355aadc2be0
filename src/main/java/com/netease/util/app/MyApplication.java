/*
 * Holds a process-wide map that AppDataUtils reads and writes, and one background thread that runs
 * Runnables passed to postExe in the order they were posted. BaseException.init installs a global
 * uncaught-exception handler. That handler calls onExceptionExit on the registered app, which is
 * empty here, and then passes the crash to the handler that was the default before.
 */
package com.netease.util.app;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {

    private static final HandlerThread sWorkerThread = new HandlerThread("MyApplication");
    static {
        sWorkerThread.start();
    }
    /**
     * Static fields start in the order written, so the thread is already running when getLooper is
     * called.
     */
    private static final Handler sWorker = new Handler(sWorkerThread.getLooper());

    Map<String, Object> mSaveData = new HashMap<String, Object>();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void postExe(Runnable run) {
        sWorker.post(run);
    }

    public void onExceptionExit(Throwable ex) {
    }

    public static class BaseException implements Thread.UncaughtExceptionHandler {

        /**
         * Read when the class loads, before init replaces it, so the crash still reaches the
         * earlier handler.
         */
        private static Thread.UncaughtExceptionHandler sDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        private static BaseException sCustomException = new BaseException();

        private static MyApplication sApp;

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // Needs init to have run first to set sApp.
            sApp.onExceptionExit(ex);
            sDefaultExceptionHandler.uncaughtException(thread, ex);
        }

        public static void init(MyApplication app) {
            sApp = app;
            Thread.setDefaultUncaughtExceptionHandler(sCustomException);
        }
    }
}

package com.sdk.base.framework.handler;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    /**
     * A single instance created eagerly, so the check in init always compares against the same
     * object.
     */
    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler previous;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Installed once, so a second init does not make this handler its own previous one.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logged first, because the previous handler may end the process.
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        // With no earlier handler, logging is all that happens.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}

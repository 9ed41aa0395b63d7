/*
 * Gates all logcat output behind one process-wide threshold: each wrapper forwards to
 * android.util.Log only when its priority is at or above logLevel.
 */
package com.pridalio.android;

import android.util.Log;

/**
 * The SDK's logcat output. Messages below the level set by setLogLevel (an android.util.Log
 * priority) are dropped; ToastSdk.setDebugMode sets 3 (DEBUG) or 5 (WARN).
 */
public final class ToastLog {
    /**
     * Volatile, so a level set on one thread is seen by loggers on the others. Starts at WARN, so
     * only w and e print until the level is lowered.
     */
    private static volatile int logLevel = Log.WARN;

    private ToastLog() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void v(String tag, String msg) {
        // With logLevel 3 (DEBUG), 3 <= 2 is false, so verbose lines are dropped while d still
        // passes.
        if (logLevel <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (logLevel <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (logLevel <= Log.WARN) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, msg, tr);
        }
    }
}

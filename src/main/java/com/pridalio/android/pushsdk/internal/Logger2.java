/*
 * Routes the SDK's log lines to Android's Log under one tag; warnings, errors and exceptions are
 * written unconditionally, while debug lines depend on a flag that any thread may change.
 */
package com.pridalio.android.pushsdk.internal;

import android.util.Log;

/**
 * The SDK's log: errors and warnings always, debug lines only while debug is on
 * ({@code PushSdk.setDebug}).
 */
public final class Logger2 {
    private static final String TAG = "PushSdk";
    /**
     * Volatile so that a change made through setDebugEnabled on one thread is seen by logDebug on
     * the others.
     */
    private static volatile boolean debugEnabled = false;

    private Logger2() {
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void logDebug(String message) {
        if (debugEnabled) {
            Log.d(TAG, message);
        }
    }

    public static void logWarning(String message) {
        Log.w(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logException(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}

package com.pridalio.android.iap.onestore;

import android.util.Log;

public class OneStoreLogger {

    /**
     * Static, so one setting applies to every caller in the process.
     */
    private static boolean debugEnabled = false;

    /**
     * @param enabled true to print debug logs
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * @param tag tag
     * @param message message to log
     */
    static void logDebug(String tag, String message) {
        // Debug output only prints when enabled; logError always prints.
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    /**
     * @param tag tag
     * @param message message to log
     */
    static void logError(String tag, String message) {
        Log.e(tag, message);
    }

}

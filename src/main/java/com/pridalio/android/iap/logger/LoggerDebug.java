package com.pridalio.android.iap.logger;

import android.util.Log;

/**
 * Debug output of the logger's internals, behind one static switch (IapLogger.setDebugMode).
 */
public class LoggerDebug {

    private static boolean sDebugMode = false;

    private LoggerDebug() {
    }

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    public static void d(String tag, String message) {
        if (sDebugMode) {
            Log.d(tag, message);
        }
    }
}

/*
 * Stand-in for the closed billing library's process-wide debug log switch.
 */
package com.nhnent.mobill.util;

import android.util.Log;

public final class DebugLog {
    private static final String TAG = "NEIAP";
    private static volatile boolean enabled;

    private DebugLog() {
    }

    public static void enableLog() {
        enabled = true;
    }

    public static void disableLog() {
        enabled = false;
    }

    public static void i(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }
}

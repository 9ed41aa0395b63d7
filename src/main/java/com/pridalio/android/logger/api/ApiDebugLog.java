/*
 * Gates debug output behind one static switch: d forwards a tag and message to ToastLog only after
 * setEnabled(true) has been called.
 */
package com.pridalio.android.logger.api;

import com.pridalio.android.ToastLog;

public class ApiDebugLog {

    private static boolean enabled = false;

    private ApiDebugLog() {
        // Conceal this constructor
    }

    public static void setEnabled(boolean enabled) {
        ApiDebugLog.enabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            ToastLog.d(tag, msg);
        }
    }
}

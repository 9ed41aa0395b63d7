/*
 * Tests whether the caller runs on the main looper's thread, throws when the expected thread is
 * not the current one, and runs work on that thread.
 */
package com.pridalio.android.util;

import android.os.Handler;
import android.os.Looper;

public class UiThreadHelper {
    public static boolean isOnUiThread() {
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    public static void assertOnUiThread() {
        if (!isOnUiThread()) {
            throw new IllegalStateException("Expected to run on UI thread!");
        }
    }

    public static void assertNotOnUiThread() {
        if (isOnUiThread()) {
            throw new IllegalStateException("Expected not to run on UI thread!");
        }
    }

    /**
     * Runs inline when already on the main thread; otherwise it posts to the main queue and
     * returns before the runnable has run.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (!isOnUiThread()) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}

/*
 * Queues the runnable on the main looper, so it runs later on the main thread, even when posted
 * from there.
 */
package com.pridalio.android.pushsdk.concurrent;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadPoster {
    private MainThreadPoster() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

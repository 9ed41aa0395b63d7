/*
 * Posts each toast to a new main-looper Handler, so any thread can call it. The toast appears
 * after the current main-thread work, not before showToast returns.
 */
package com.pridalio.android.gamebase.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast on the main thread, whatever thread calls it.
 */
public final class SimpleToast {
    private SimpleToast() {
    }

    public static void showToast(final Context context, final String message, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }
}

/*
 * Shows a one-off AlertDialog built from a title, a message, button labels and listeners. Each
 * shorter overload fills in defaults and delegates down to the nine-argument method: cancelable
 * true, an "OK" positive label, and null for the cancel label, the click listeners and the cancel
 * listener. The full method wraps building the dialog in a Runnable and makes sure it runs on the
 * context's main looper.
 */
package com.pridalio.android.iap.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class SimpleAlertDialog {
    public static void show(Context context, String title, String message) {
        show(context, title, message, true);
    }

    public static void show(Context context, String title, String message, boolean cancelable) {
        show(context, title, message, null, cancelable);
    }

    public static void show(Context context, String title, String message, DialogInterface.OnClickListener clickListener, boolean cancelable) {
        show(context, title, message, "OK", clickListener, null, null, null, cancelable);
    }

    public static void show(Context context, String title, String message, String okButtonLabel, DialogInterface.OnClickListener okClickListener, boolean cancelable) {
        show(context, title, message, okButtonLabel, okClickListener, null, null, null, cancelable);
    }

    public static void show(Context context, String title, String message, String okButtonLabel, DialogInterface.OnClickListener okClickListener, String cancelButtonLabel, DialogInterface.OnClickListener cancelClickListener, boolean cancelable) {
        show(context, title, message, okButtonLabel, okClickListener, cancelButtonLabel, cancelClickListener, null, cancelable);
    }

    /**
     * Every parameter is final because the anonymous Runnable captures them.
     */
    public static void show(final Context context, final String title, final String message, final String okButtonLabel, final DialogInterface.OnClickListener okClickListener, final String cancelButtonLabel, final DialogInterface.OnClickListener cancelClickListener, final DialogInterface.OnCancelListener cancelListener, final boolean cancelable) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(okButtonLabel, okClickListener)
                        .setNegativeButton(cancelButtonLabel, cancelClickListener)
                        .setOnCancelListener(cancelListener)
                        .setCancelable(cancelable)
                        .create()
                        .show();
            }
        };

        // Dialogs must be shown on the main thread.
        if (Looper.myLooper() != context.getMainLooper()) {
            // Any other thread, including one with no Looper where myLooper() returns null, posts
            // the dialog to the main thread, so show returns before the dialog appears.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(runnable);
        } else {
            // Already on the main thread, the dialog is built and shown synchronously before show
            // returns.
            runnable.run();
        }
    }
}

/*
 * Static overloads fill in defaults and hand off to the longest show, which builds and shows an
 * AlertDialog on the context's main thread. When the caller is on another thread, the dialog is
 * posted there instead.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class SimpleAlertDialog {
    public static final String TAG = SimpleAlertDialog.class.getSimpleName();
    private static final String RESOURCE_POSITIVE_BUTTON_NAME = "gamebase_alert_dialog_positive_button";

    public static void show(final Context context, final String title, final String message) {
        // Make a cancelable dialog with a single button.
        show(context, title, message, true);
    }

    public static void show(final Context context, final String title, final String message, boolean cancelable) {

        // Make a dialog with a
        // Positive button set to the localized positive text.
        // No negative button.
        show(context, title, message, null, cancelable);
    }

    /**
     * Labels the single button with the current language's positive text. DisplayLanguage must be
     * initialized first, because getLanguageSet returns null before that and reading the field
     * then throws NullPointerException.
     */
    public static void show(final Context context, final String title, final String message,
                            final DialogInterface.OnClickListener okBtnListener, boolean cancelable) {

        show(context, title, message, DisplayLanguage.getLanguageSet().common_positive_button, okBtnListener, null, null, null, cancelable);
    }

    public static void show(final Context context, final String title, final String message,
                            final String positiveBtnItem, final DialogInterface.OnClickListener positiveBtnListener, boolean cancelable) {

        show(context, title, message, positiveBtnItem, positiveBtnListener, null, null, null, cancelable);
    }

    public static void show(final Context context, final String title, final String message,
                            final String positiveBtnItem, final DialogInterface.OnClickListener positiveBtnListener,
                            final String negativeBtnItem, final DialogInterface.OnClickListener negativeBtnListener, boolean cancelable) {

        show(context, title, message, positiveBtnItem, positiveBtnListener, negativeBtnItem, negativeBtnListener, null, cancelable);
    }

    public static void show(final Context context, final String title, final String message,
                            final String positiveBtnItem, final DialogInterface.OnClickListener positiveBtnListener,
                            final String negativeBtnItem, final DialogInterface.OnClickListener negativeBtnListener,
                            final DialogInterface.OnCancelListener onCancelListener, final boolean cancelable) {

        // Captures every argument so the same builder code can run either immediately or later on
        // the main thread.
        final Runnable simpleAlertDialogRunnable = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveBtnItem, positiveBtnListener)
                        .setNegativeButton(negativeBtnItem, negativeBtnListener)
                        .setOnCancelListener(onCancelListener)
                        .setCancelable(cancelable)
                        .create()
                        .show();
            }
        };

        // Dialogs must be built and shown on the UI thread. Off that thread the runnable is posted
        // to the main looper, so show returns before the dialog exists and any error surfaces on
        // the main thread.
        if (Looper.myLooper() != context.getMainLooper()) { // if thread is not a UI Thread.
            Handler h = new Handler(context.getMainLooper());
            h.post(simpleAlertDialogRunnable);
        } else {
            simpleAlertDialogRunnable.run();
        }
    }
}

/*
 * Shows an alert dialog built from the title, message, button text and stamp carried by the
 * launching Intent. The dialog can't be cancelled and the back key is ignored, so the button,
 * which finishes the activity, is the only way out. On destroy it dismisses the dialog and passes
 * the stamp to the static close listener in HeartbeatObservableActionHandler, which resolves the
 * pending heartbeat callback for that stamp.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

public class HeartbeatAlertActivity extends Activity {
    public static final String TAG = HeartbeatAlertActivity.class.getSimpleName();

    private AlertDialog mAlertDialog;
    private String mStamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        
        String title = intent.getStringExtra("alertTitle");
        String message = intent.getStringExtra("alertMessage");
        String buttonText = intent.getStringExtra("alertButtonText");
    
        // The stamp ties this alert to one pending handler and listener, and is handed back when
        // the activity is destroyed.
        mStamp = intent.getStringExtra("stamp");

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

        alertBuilder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        mAlertDialog = alertBuilder.create();
        mAlertDialog.show();
    }

    /**
     * Left empty so the back key can't close the alert.
     */
    @Override
    public void onBackPressed() {
        // Do Nothing.
    }

    private void onHeartbeatAlertDialogCloseEvent() {
        // The listener is a static field set by the handler's constructor and is null if no
        // heartbeat handler has been created yet.
        if (HeartbeatObservableActionHandler.getHeartbeatActivityCloseListener() != null) {
            HeartbeatObservableActionHandler.getHeartbeatActivityCloseListener().onClose(mStamp);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "Heartbeat Alert Activity is destroyed.");

        // Dismissed here so the dialog window isn't left attached to an activity that is going
        // away.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }

        // Runs on every destroy, not only after the button press, so the waiting heartbeat
        // callback is resolved however the activity ends.
        onHeartbeatAlertDialogCloseEvent();
        super.onDestroy();
    }
}

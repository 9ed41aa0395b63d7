/*
 * Shows a non-cancelable dialog built from the intent's extras and, when the activity is destroyed
 * for any reason, passes the intent's stamp to the kickout close listener if one is registered.
 * The button dismisses the dialog and finishes the activity, which leads to onDestroy and so to
 * the close report.
 */
package com.pridalio.android.gamebase.serverpush.kickout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * The kickout popup (extras alertTitle, alertMessage, alertButtonText, stamp). When it closes, the
 * kickout handler hears of it with the stamp.
 */
public class KickoutAlertActivity extends Activity {
    public static final String TAG = KickoutAlertActivity.class.getSimpleName();

    /**
     * Kept so onDestroy can dismiss the dialog and keep it from outliving the activity's window.
     */
    private AlertDialog mAlertDialog;
    private String mStamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Read once here; a missing extra gives null, which is passed on to the listener as null.
        mStamp = intent.getStringExtra("stamp");

        // setCancelable(false) stops outside touches and the back key from closing the dialog;
        // together with the empty onBackPressed, the button is the only way out.
        mAlertDialog = new AlertDialog.Builder(this)
                .setTitle(intent.getStringExtra("alertTitle"))
                .setMessage(intent.getStringExtra("alertMessage"))
                .setCancelable(false)
                .setPositiveButton(intent.getStringExtra("alertButtonText"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create();
        mAlertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The popup closes only through its button.
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "Kickout Alert Activity is destroyed.");

        // Dismissing here also covers a destruction that did not come through the button.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }

        // The close listener is static state on KickoutEventHandler and may be unset, in which
        // case nothing is reported.
        if (KickoutEventHandler.getKickoutActivityCloseListener() != null) {
            KickoutEventHandler.getKickoutActivityCloseListener().onClose(mStamp);
        }
        super.onDestroy();
    }
}

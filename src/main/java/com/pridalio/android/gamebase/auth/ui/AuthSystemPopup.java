/*
 * Shows a ban alert with two buttons. The detail button opens a ban detail page, and the close
 * button notifies the caller. When the detail page closes, the alert is shown again, so the
 * caller's listener fires only from the close button. The host activity must forward its
 * onActivityResult calls here so the detail page can learn it was closed.
 */
package com.pridalio.android.gamebase.auth.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;

public class AuthSystemPopup {
    /** Logging Tag */
    public static final String TAG = AuthSystemPopup.class.getSimpleName();

    private final BanDetailPage mBanDetailPage;

    public AuthSystemPopup() {
        mBanDetailPage = new BanDetailPage();
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Forwarding is required because the detail page reports closing only when its own request
     * code comes back through this call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mBanDetailPage.onActivityResult(requestCode, resultCode, data);
    }

    public void showBanPopup(final Activity activity, final BanInfo banInfo, final OnCloseListener listener) {
        Logger.d(TAG, "showBanPopup()");
        SimpleAlertDialog.show(activity, DisplayLanguage.getLanguageSet().ban_title, DisplayLanguage.getLanguageSet().ban_user_message, DisplayLanguage.getLanguageSet().common_show_detail_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mBanDetailPage.show(activity, banInfo, new BanDetailPage.OnCloseListener() {
                    @Override
                    public void onClose() {
                        Logger.v(TAG, "Ban detail page closed.");
                        // Reopening with the same arguments loops the user back to the alert until
                        // they choose the close button.
                        showBanPopup(activity, banInfo, listener);
                    }
                });
            }
        }, DisplayLanguage.getLanguageSet().common_close_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.v(TAG, "Ban popup closed.");
                if (listener != null) {
                    listener.onClose();
                }
            }
        }, false);
    }
}

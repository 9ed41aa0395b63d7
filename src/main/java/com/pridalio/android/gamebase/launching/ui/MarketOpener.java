/*
 * Opens a market URL with a view intent started for result and calls the stored listener once,
 * either when the matching result returns or at once if the intent cannot be started.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;

final class MarketOpener {
    public static final String TAG = MarketOpener.class.getSimpleName();

    public interface OnCloseListener {
        void onClose();
    }

    private OnCloseListener mCloseListener;
    private int mRequestCode;
    private String toastMessageMarketNotInstalled;

    public MarketOpener() {
        // The localized text is read once here, so a language change after construction does not
        // change the toast.
        this.toastMessageMarketNotInstalled = DisplayLanguage.getLanguageSet().android_launching_market_app_not_exist_message;
    }

    void openMarket(Activity activity, String marketUri, OnCloseListener listener, int requestCode) {
        Logger.d(TAG, "openMarket(" + marketUri + ")");

        // Stored before the intent starts so that the failure paths below can still report a
        // close.
        mCloseListener = listener;
        mRequestCode = requestCode;

        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(marketUri));
            activity.startActivityForResult(marketIntent, mRequestCode);
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "openMarket(" + marketUri + ") occur the exception");
            Logger.w(TAG, e.getMessage());
            Logger.w(TAG, "This device may do not have the market application.");
            showToastWhenMarketDoesNotExist(activity);
            onClosed();
        } catch (Exception e) {
            Logger.w(TAG, "openMarket(" + marketUri + ") occur the exception");
            Logger.w(TAG, e.getMessage());
            onClosed();
        }

    }

    public void showToastWhenMarketDoesNotExist(Activity activity) {
        Gamebase.Util.showToast(
                activity.getApplicationContext(),
                this.toastMessageMarketNotInstalled,
                Toast.LENGTH_LONG);
    }

    private void onClosed() {
        Logger.d(TAG, "Closed");
        if (null != mCloseListener) {
            mCloseListener.onClose();
            // Cleared after the call, so repeated results with the same code fire nothing more.
            mCloseListener = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == mRequestCode) {
            Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            onClosed();
        }
    }

}

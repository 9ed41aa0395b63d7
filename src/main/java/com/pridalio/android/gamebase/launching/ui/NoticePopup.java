/*
 * Shows a launch notice as a dialog, with a details button that opens the notice URL in a web view
 * when one is present. When the web view returns, the same notice is shown again from the stored
 * activity, info and listener, so the caller's listener fires only after the user presses close.
 * The owner must forward onActivityResult, and closing clears all stored state.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;

public final class NoticePopup {
    public interface OnCloseListener {
        void onClose();
    }

    private static final String TAG = NoticePopup.class.getSimpleName();

    /**
     * Fixed code shared by every instance; results are matched on it alone.
     */
    private static final int ACTIVITY_REQUEST_CODE = 38294;

    private Activity mActivity;
    private LaunchingNoticeInfo mNoticeInfo;
    private OnCloseListener mCloseListener;

    public void show(Activity activity, LaunchingNoticeInfo noticeInfo, OnCloseListener listener) {
        mActivity = activity;
        mNoticeInfo = noticeInfo;
        mCloseListener = listener;

        String positiveButtonName;
        String negativeButtonName;

        final String url = noticeInfo.getUrl();
        // Used as the close button in both dialog forms; it ends the flow through onClosed.
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClosed();
            }
        };

        // A null or empty URL gives a single close button; otherwise both details and close are
        // offered.
        if (!TextUtils.isEmpty(url)) {
            positiveButtonName = DisplayLanguage.getLanguageSet().common_show_detail_button;
            negativeButtonName = DisplayLanguage.getLanguageSet().common_close_button;

            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Captures the activity passed to this show call, which is the one that
                    // receives the web view's result.
                    WebViewIntent intent = new WebViewIntent(activity, WebViewActivity.class);
                    intent.setUrl(url);
                    intent.setBackButtonVisible(false);
                    intent.setIsDebugMode(Gamebase.isDebugMode());
                    activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
                }
            };

            SimpleAlertDialog.show(activity,
                    noticeInfo.getTitle(),
                    noticeInfo.getMessage(),
                    positiveButtonName,
                    positiveListener,
                    negativeButtonName,
                    negativeListener,
                    false);
        } else {
            positiveButtonName = DisplayLanguage.getLanguageSet().common_close_button;

            SimpleAlertDialog.show(activity,
                    noticeInfo.getTitle(),
                    noticeInfo.getMessage(),
                    positiveButtonName,
                    negativeListener,
                    false);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_REQUEST_CODE) {
            Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");

            // After a close the stored fields are null, so a late result lands in the else branch
            // and only logs, since the listener was cleared too.
            if (null != mActivity && null != mNoticeInfo) {
                // Re-entering show sets the stored fields to the same values again, so the
                // details-and-return loop can repeat any number of times.
                show(mActivity, mNoticeInfo, mCloseListener);
            } else {
                Logger.w(TAG, "mActivity == null || mNoticeInfo == null");
                onClosed();
            }
        }
    }

    private void onClosed() {
        Logger.d(TAG, "onClosed");

        mActivity = null;
        mNoticeInfo = null;
        if (null != mCloseListener) {
            mCloseListener.onClose();
            mCloseListener = null;
        }
    }

}

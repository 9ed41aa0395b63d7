package com.pridalio.android.gamebase.auth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.protocol.BanDetailProtocol;

import java.text.DateFormat;
import java.util.Locale;

final class BanDetailPage {
    /** Logging Tag */
    private static final String TAG = BanDetailPage.class.getSimpleName();

    /** Activity Result Code */
    private static final int ACTIVITY_REQUEST_CODE = 38293;

    /** Default detail url */
    private static final String DEFAULT_DETAIL_URL = "file:///android_asset/www/ban/gamebase-banInfo.html";

    /** Name of meta-data for ban page url */
    private static final String META_DATA_URL_KEY = "com.gamebase.ban.detail.url";

    /** Callback object that is called when the detail page is closed */
    private OnCloseListener mCloseListener;

    public interface OnCloseListener {
        /**
         * This function is called when the detail page is closed.
         */
        void onClose();
    }

    /**
     * Creates BanDetailPage object.
     */
    public BanDetailPage() {
    }

    /**
     * Displays detail page of the ban.
     *
     * @param activity activity opens detail page
     * @param banInfo ban information
     * @param listener close callback object
     */
    public void show(Activity activity, BanInfo banInfo, OnCloseListener listener) {
        Logger.d(TAG, "show()");

        // Calling show again before the page closes replaces the earlier listener, so that
        // listener is never called.
        mCloseListener = listener;

        String url = DEFAULT_DETAIL_URL;

        // Load url defined in AndroidManifest.xml.
        MetaData metaData = new MetaData(activity);
        // A missing or empty meta-data value keeps the bundled asset page.
        if (metaData.hasData()) {
            url = metaData.getUrl();
        }

        // Show detail page.
        showDetailWebView(activity, url, banInfo);
    }

    /**
     * Displays detail page of the ban.
     *
     * @param activity activity opens detail page
     * @param url url of detail page
     * @param banInfo ban information
     */
    private void showDetailWebView(Activity activity, String url,
            BanInfo banInfo) {
        Logger.d(TAG, "showDetailWebView(" + url + ")");

        String banPeriod = "";

        // banType must be non-null. Types other than TEMPORARY or PERMANENT, in any letter case,
        // leave the period empty.
        if (banInfo.banType.equalsIgnoreCase("TEMPORARY")) {
            Locale locale = Locale.getDefault();
            // Both dates use the device's default locale in MEDIUM style and are joined with " ~
            // ".
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
            String beginDateText = df.format(banInfo.beginDate);
            String endDateText = df.format(banInfo.endDate);
            banPeriod = beginDateText + " ~ " + endDateText;
        } else if (banInfo.banType.equalsIgnoreCase("PERMANENT")) {
            banPeriod = DisplayLanguage.getLanguageSet().ban_permanent_label;
        }

        BanDetailProtocol banDetailProtocol = new BanDetailProtocol(
                DisplayLanguage.getLanguageSet().ban_detailpage_title,
                DisplayLanguage.getLanguageSet().ban_description_label,
                DisplayLanguage.getLanguageSet().ban_user_id_label,
                banInfo.userId,
                DisplayLanguage.getLanguageSet().ban_reason_label,
                banInfo.message,
                DisplayLanguage.getLanguageSet().ban_date_label,
                banPeriod,
                DisplayLanguage.getLanguageSet().ban_detailpage_cs_guide_message,
                DisplayLanguage.getLanguageSet().ban_cs_label,
                banInfo.csUrl,
                banInfo.csInfo
        );

        WebProtocolHandler webProtocolHandler = new WebProtocolHandler();
        // The page fetches its labels and ban details through the "gamebase" / "getBanInfo"
        // protocol call.
        webProtocolHandler.setProtocol("gamebase", "getBanInfo", banDetailProtocol);

        WebViewIntent intent = new WebViewIntent(activity, WebViewActivity.class);
        intent.setWebProtocol(webProtocolHandler);
        intent.setUrl(url);
        intent.setBackButtonVisible(false);
        intent.setTitleText(DisplayLanguage.getLanguageSet().ban_title);
        intent.setIsDebugMode(Gamebase.isDebugMode());
        activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
    }

    /**
     * This function is called when the activity opened by {@link #show} is finished.
     *
     * @param requestCode request code used to open activity
     * @param resultCode result of opened activity
     * @param data intent data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are not checked, so any finish of the web view counts as a
        // close.
        if (requestCode == ACTIVITY_REQUEST_CODE) {
            Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            onClosed();
        }
    }

    /**
     * This function calls close callback.
     */
    private void onClosed() {
        Logger.d(TAG, "onClosed");
        if (mCloseListener != null) {
            mCloseListener.onClose();
            // The listener is cleared after one call, so a repeated result cannot call it twice.
            mCloseListener = null;
        }
    }

    /**
     * Reads the detail page URL from the application meta-data in AndroidManifest.xml.
     */
    private class MetaData {
        private String mUrl;

        public MetaData(Context context) {
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    // If the package is not found, mUrl stays null and the default URL is used.
                    ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle data = info.metaData;

                    if (data != null) {
                        mUrl = data.getString(META_DATA_URL_KEY);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        public boolean hasData() {
            return !TextUtils.isEmpty(mUrl);
        }

        public String getUrl() {
            return mUrl;
        }

    }
}

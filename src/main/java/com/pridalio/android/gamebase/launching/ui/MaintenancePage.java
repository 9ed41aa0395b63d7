/*
 * Shows maintenance details either in an external viewer for the maintenance URL or in the in-app
 * web view, and reports back once that screen returns a result. show stores the listener and
 * request code, then starts the screen for result; the owner must later forward onActivityResult
 * so the matching code fires the listener. The web view branch loads a page named in the app
 * manifest meta-data, or a bundled asset by default, and hands it the maintenance fields through a
 * protocol handler.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.protocol.MaintenanceProtocol;

final class MaintenancePage {

    private static final String TAG = MaintenancePage.class.getSimpleName();

    private static final String DEFAULT_DETAIL_URL = "file:///android_asset/www/maintenance/gamebase-maintenance.html";
    private static final String META_DATA_URL_KEY = "com.gamebase.maintenance.detail.url";

    /**
     * Pending callback and code of the last show call; a later show overwrites both.
     */
    private OnCloseListener mCloseListener;
    private int mRequestCode;

    public interface OnCloseListener {
        void onClose();
    }

    public void show(Activity activity, String message, LaunchingMaintenanceInfo maintenanceInfo, OnCloseListener listener,
            int requestCode) {
        Logger.d(TAG, "show()");

        String url = maintenanceInfo.getUrl();
        Logger.i(TAG, "url: " + url);

        mCloseListener = listener;
        mRequestCode = requestCode;

        String pageTypeCode = maintenanceInfo.getPageTypeCode();

        // The page type must be non-null; it is compared ignoring case, so "url_param" also goes
        // to the external viewer, and any other value uses the web view.
        if (pageTypeCode.equalsIgnoreCase("URL") || pageTypeCode.equalsIgnoreCase("URL_PARAM")) {
            showDetailExternalView(activity, url);
        } else {
            MetaData metaData = new MetaData(activity);

            // The URL from the maintenance info is dropped here: the web view loads the manifest
            // URL when one is set, otherwise the bundled default page.
            url = (metaData.hasData()) ? metaData.getUrl() : DEFAULT_DETAIL_URL;
            showDetailWebView(activity, message, url, maintenanceInfo);
        }
    }

    private void showDetailExternalView(Activity activity, String url) {
        Logger.d(TAG, "showDetailExternalView()");

        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(url));

        activity.startActivityForResult(viewIntent, mRequestCode);
    }

    private void showDetailWebView(Activity activity, String message, String url, LaunchingMaintenanceInfo maintenanceInfo) {
        Logger.d(TAG, "showDetailWebView()");

        // The launch status message and every maintenance field are bundled and registered, under
        // the gamebase/getMaintenanceInfo pair, on the handler that goes to the web view.
        MaintenanceProtocol maintenanceProtocol = new MaintenanceProtocol(message,
                maintenanceInfo.getMessage(),
                maintenanceInfo.getBeginDate(),
                maintenanceInfo.getEndDate(),
                maintenanceInfo.getTimezone(),
                maintenanceInfo.getLocalBeginDate(),
                maintenanceInfo.getLocalEndDate(),
                maintenanceInfo.getPageTypeCode());

        WebProtocolHandler webProtocolHandler = new WebProtocolHandler();
        webProtocolHandler.setProtocol("gamebase", "getMaintenanceInfo", maintenanceProtocol);

        // The maintenance message also goes along as HTML content, together with the URL and the
        // page type.
        String html = maintenanceInfo.getMessage();

        WebViewIntent intent = new WebViewIntent(activity, WebViewActivity.class);
        intent.setWebProtocol(webProtocolHandler);
        intent.setUrl(url);
        intent.setHTML(html);
        intent.setPageTypeCode(maintenanceInfo.getPageTypeCode());
        intent.setBackButtonVisible(false); // backButton always is set false

        // 제목 표시
        intent.setTitleText(DisplayLanguage.getLanguageSet().launching_maintenance_title);
        intent.setIsDebugMode(Gamebase.isDebugMode());

        activity.startActivityForResult(intent, mRequestCode);
    }

    private class MetaData {
        private String mUrl;

        /**
         * A missing package name is caught and printed, leaving the URL null; a missing meta-data
         * bundle or key also leaves it null.
         */
        public MetaData(Context context) {
            try {
                PackageManager pm = context.getPackageManager();
                if (null != pm) {
                    ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle bundle = ai.metaData;
                    if (null != bundle) {
                        mUrl = bundle.getString(META_DATA_URL_KEY);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * False for both null and empty strings, so a blank manifest entry falls back to the
         * default page.
         */
        public boolean hasData() {
            return !TextUtils.isEmpty(mUrl);
        }

        public String getUrl() {
            return mUrl;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before any show the stored code is 0 and the listener null, so a stray result does
        // nothing.
        if (requestCode == mRequestCode) {
            Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            onClosed();
        }
    }

    private void onClosed() {
        Logger.d(TAG, "Closed popup");
        if (null != mCloseListener) {
            mCloseListener.onClose();
            // Clearing the listener makes it fire at most once per show, even if results with the
            // same code repeat.
            mCloseListener = null;
        }
    }

}

/*
 * Opens URLs in an external browser or in WebViewActivity, and connects the page's events back to
 * the game through static state. showWebView stores the close and message callbacks, registers a
 * SchemeProtocol for each scheme and starts the page for a result. A lifecycle listener weakly
 * records the page activity so that closeWebView can finish it. The host must forward
 * onActivityResult for the close callback to fire. Opening another page overwrites the stored
 * callbacks.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocol;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Gamebase.WebView: the browser, and a page in WebViewActivity. URLs with one of the game's schemes
 * go to its message callback instead of loading; closing the page calls its close callback (through
 * onActivityResult). One page is open at a time.
 */
final class GamebaseWebView {
    private static final String TAG = GamebaseWebView.class.getSimpleName();
    /**
     * Passed to startActivityForResult and matched in onActivityResult; results with other request
     * codes are ignored.
     */
    static final int REQUEST_CODE = 38295;

    /**
     * Overwritten by every showWebView and cleared when the page's result arrives.
     */
    private static GamebaseCallback sCloseCallback;
    private static GamebaseDataCallback<String> sMessageCallback;
    /**
     * Weak, so a destroyed page is not kept alive; also set to null in onActivityDestroyed.
     */
    private static WeakReference<Activity> sOpenPage;
    private static Application sTrackedApplication;

    private GamebaseWebView() {
    }

    static void openWebBrowser(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // With no app able to view the URL, the failure is only logged and no callback hears
            // of it.
            Logger.w(TAG, "No browser for " + url);
        }
    }

    static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration,
                            GamebaseCallback onCloseCallback, List<String> schemeList,
                            GamebaseDataCallback<String> onMessageCallback) {
        sCloseCallback = onCloseCallback;
        sMessageCallback = onMessageCallback;

        WebViewIntent intent = new WebViewIntent(activity, WebViewActivity.class);
        intent.setUrl(url);
        intent.setIsDebugMode(Gamebase.isDebugMode());
        if (configuration != null) {
            intent.setTitleText(configuration.titleText);
            intent.setScreenOrientation(configuration.screenOrientation);
            // Zero counts as unset for the color and the layout, leaving the intent's defaults.
            if (configuration.navigationBarColor != 0) {
                intent.setNavigationBarColor(configuration.navigationBarColor);
            }
            intent.setBackButtonVisible(configuration.backButtonVisible);
            intent.setNavigationBarHeight(configuration.navigationBarHeight);
            intent.setBackButtonImageResource(configuration.backButtonImageResource);
            intent.setCloseButtonImageResource(configuration.closeButtonImageResource);
            if (configuration.layoutResourceId != 0) {
                intent.setLayoutResourceId(configuration.layoutResourceId);
            }
        }
        WebProtocolHandler handler = new WebProtocolHandler();
        if (schemeList != null) {
            for (String scheme : schemeList) {
                handler.setProtocol(Uri.parse(scheme).getScheme() != null ? Uri.parse(scheme).getScheme() : scheme,
                        "", new SchemeProtocol());
            }
        }
        intent.setWebProtocol(handler);
        // Registered before the activity starts, so its onActivityCreated is seen.
        trackOpenPage(activity.getApplication());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Remembers the WebViewActivity that comes up, so that closeWebView can finish it. */
    private static void trackOpenPage(Application application) {
        // Registers at most once for each Application.
        if (sTrackedApplication == application) {
            return;
        }
        sTrackedApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof WebViewActivity) {
                    // Any WebViewActivity that is created becomes the tracked page, including one
                    // not started through showWebView.
                    sOpenPage = new WeakReference<>(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the one being tracked.
                if (sOpenPage != null && sOpenPage.get() == activity) {
                    sOpenPage = null;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    static void closeWebView(Activity activity) {
        Activity page = (sOpenPage != null) ? sOpenPage.get() : null;
        // A page already finishing or already collected is left alone.
        if (page != null && !page.isFinishing()) {
            page.finish();
        }
    }

    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // The callback is read and both fields cleared before it is called, so a close callback
        // that opens a new page keeps that page's callbacks. Close is reported with a null
        // exception whatever resultCode is.
        GamebaseCallback callback = sCloseCallback;
        sCloseCallback = null;
        sMessageCallback = null;
        if (callback != null) {
            callback.onCallback(null);
        }
    }

    /** Hands a URL of one of the game's schemes to the message callback of the open page. */
    public static final class SchemeProtocol implements WebProtocol {
        /**
         * SchemeProtocol has no fields, so a new instance stands in for the parceled one; the
         * callback it uses comes from the static field, not from the parcel.
         */
        public static final Parcelable.Creator<SchemeProtocol> CREATOR = new Parcelable.Creator<SchemeProtocol>() {
            @Override
            public SchemeProtocol createFromParcel(Parcel source) {
                return new SchemeProtocol();
            }

            @Override
            public SchemeProtocol[] newArray(int size) {
                return new SchemeProtocol[size];
            }
        };

        @Override
        public boolean shouldHandleCustomScheme(Activity activity, android.webkit.WebView view, String url) {
            // A URL that arrives after the page's result finds the callback null and is dropped.
            if (sMessageCallback != null) {
                sMessageCallback.onCallback(url, null);
            }
            // Returns true whether or not a callback is set.
            return true;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}

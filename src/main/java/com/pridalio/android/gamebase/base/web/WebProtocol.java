package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.os.Parcelable;
import android.webkit.WebView;

/**
 * Handles a custom-scheme URL that a page in WebViewActivity opens. Parcelable, since protocols
 * travel to the activity inside its intent.
 */
public interface WebProtocol extends Parcelable {
    /** @return true when the URL was handled and the web view must not load it. */
    boolean shouldHandleCustomScheme(Activity activity, WebView view, String url);
}

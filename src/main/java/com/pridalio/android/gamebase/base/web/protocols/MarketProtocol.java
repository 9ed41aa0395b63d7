/*
 * Opens market URLs with an ACTION_VIEW intent and leaves it to the store app to resolve them.
 * IntentProtocol reuses openMarket for its store fallback. The object has no state, so parceling
 * writes nothing and CREATOR builds a fresh instance.
 */
package com.pridalio.android.gamebase.base.web.protocols;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocol;

/**
 * "market://" links: opens them in the store app.
 */
public class MarketProtocol implements WebProtocol {
    private static final String TAG = MarketProtocol.class.getSimpleName();

    public static final Parcelable.Creator<MarketProtocol> CREATOR = new Parcelable.Creator<MarketProtocol>() {
        @Override
        public MarketProtocol createFromParcel(Parcel source) {
            return new MarketProtocol();
        }

        @Override
        public MarketProtocol[] newArray(int size) {
            return new MarketProtocol[size];
        }
    };

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {
        openMarket(activity, url);
        // Returns true even when no store app exists, so the web view never loads the market: URL
        // itself.
        return true;
    }

    /**
     * Package-private helper. A missing store app is only logged, and nothing is thrown to the
     * caller.
     */
    static void openMarket(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "No store app for " + url);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

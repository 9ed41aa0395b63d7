/*
 * Handles intent-scheme URLs by parsing each one into an Intent, limiting it to browsable
 * activities and starting it. If no app can take it and it names a package,
 * MarketProtocol.openMarket opens that package's store page. The object has no state, so
 * writeToParcel writes nothing and CREATOR just makes a new instance.
 */
package com.pridalio.android.gamebase.base.web.protocols;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocol;

import java.net.URISyntaxException;

/**
 * "intent://" links: starts the intent they describe; when no app takes it, opens the store page
 * of the intent's package.
 */
public class IntentProtocol implements WebProtocol {
    private static final String TAG = IntentProtocol.class.getSimpleName();

    public static final Parcelable.Creator<IntentProtocol> CREATOR = new Parcelable.Creator<IntentProtocol>() {
        @Override
        public IntentProtocol createFromParcel(Parcel source) {
            return new IntentProtocol();
        }

        @Override
        public IntentProtocol[] newArray(int size) {
            return new IntentProtocol[size];
        }
    };

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            Logger.w(TAG, "Bad intent URL: " + url);
            // A malformed URL still returns true, so the web view does not try to load the intent:
            // text itself.
            return true;
        }
        // Adding BROWSABLE and clearing the component and selector stops a page from targeting one
        // particular component. Only activities that accept browsable intents can match.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (intent.getPackage() != null) {
                MarketProtocol.openMarket(activity, "market://details?id=" + intent.getPackage());
            }
        }
        // Returns true on every path, including when no app and no store opens.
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

package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.protocols.IntentProtocol;
import com.pridalio.android.gamebase.base.web.protocols.MarketProtocol;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WebProtocolHandler implements WebProtocol {
    private static final String TAG = WebProtocolHandler.class.getSimpleName();

    /**
     * ConcurrentHashMap rejects null values, so setProtocol with a null protocol throws a
     * NullPointerException.
     */
    private final Map<String, WebProtocol> mWebProtocolMap = new ConcurrentHashMap<String, WebProtocol>();

    public static Parcelable.Creator<WebProtocolHandler> CREATOR = new Parcelable.Creator<WebProtocolHandler>() {
        @Override
        public WebProtocolHandler createFromParcel(final Parcel source) {
            // The new handler already holds the two default entries. Read entries with the same
            // keys replace them, and the defaults are kept even when they are absent from the
            // parcel.
            final WebProtocolHandler handler = new WebProtocolHandler();
            handler.readFromParcel(source);
            return handler;
        }
        @Override
        public WebProtocolHandler[] newArray(final int size) {
            return new WebProtocolHandler[size];
        }
    };


    public WebProtocolHandler() {
        // WebView Widget로 설정된 기본 프로토콜 핸들러를 설정한다.
        setProtocol("intent", "", new IntentProtocol());
        setProtocol("market", "", new MarketProtocol());
    }


    @Override
    public boolean shouldHandleCustomScheme(final Activity activity, final WebView view, final String url) {
        Logger.d(TAG, "shouldHandleCustomScheme()");

        boolean ret = false;

        if (TextUtils.isEmpty(url) == false) {
            final Uri uri = Uri.parse(url);

            String key = makeKey(uri.getScheme(), null);
            WebProtocol protocol = mWebProtocolMap.get(key);

            // scheme만으로 등록된 protocol이 없다면, scheme과 authority로 만든 키로 다시 찾는다.
            if (protocol == null) {
                key = makeKey(uri.getScheme(), uri.getAuthority());
                protocol = mWebProtocolMap.get(key);
            }

            Logger.v(TAG, "key: " + key);
            if (protocol != null) {
                ret = protocol.shouldHandleCustomScheme(activity, view, url);
            } else {
                Logger.v(TAG, "Not found protocol");
            }
        }

        return ret;
    }



    public void setProtocol(final String scheme, final String requestType, final WebProtocol protocol) {
        final String key = makeKey(scheme, requestType);
        mWebProtocolMap.put(key, protocol);
    }

    public void removeProtocol(final String scheme, final String requestType) {
        final String key = makeKey(scheme, requestType);
        mWebProtocolMap.remove(key);
    }



    public String makeKey(String scheme, String requestType) {
        // Lowercasing makes lookups case-insensitive for both the scheme and the request type.
        final String key = scheme + "://" + (requestType == null ? "" : requestType);
        return key.toLowerCase();
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        final Set<String> keySet = mWebProtocolMap.keySet();
        final Bundle bundle = new Bundle();
        for (String key : keySet) {
            bundle.putParcelable(key, mWebProtocolMap.get(key));
        }

        dest.writeBundle(bundle);
    }

    public void readFromParcel(final Parcel source) {
        Bundle bundle = source.readBundle(WebProtocolHandler.class.getClassLoader());

        final Set<String> keySet = bundle.keySet();
        for (String key : keySet) {
            mWebProtocolMap.put(key, (WebProtocol)bundle.getParcelable(key));
        }
    }
}

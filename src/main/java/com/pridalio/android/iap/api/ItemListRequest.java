/*
 * Builds a GET request for item/list/{appSeq} under the environment's base URL, with an isAllItem
 * query parameter; the URL is fixed at construction.
 */
package com.pridalio.android.iap.api;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

class ItemListRequest extends BaseGetRequest {
    private final URL url;

    ItemListRequest(String appSeq, Environment2 env, boolean iapItemList) throws MalformedURLException {
        String baseUrl = env.getBaseUrl();
        // isAllItem carries the negated flag: iapItemList true sends "false", and false sends
        // "true".
        String encodedIapItemList = String.valueOf(!iapItemList);

        Uri uri = Uri.parse(baseUrl).buildUpon()
                .appendPath("item")
                .appendPath("list")
                .appendPath(appSeq)
                .appendQueryParameter("isAllItem", encodedIapItemList)
                .build();
        this.url = new URL(uri.toString());

    }
    @Override
    public URL getUrl() {
        return url;
    }

}

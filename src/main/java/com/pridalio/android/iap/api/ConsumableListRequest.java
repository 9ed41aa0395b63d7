/*
 * Builds the POST request that asks for the consumable list. The constructor forms the URL from
 * the environment's base URL plus the path v1/consumable/list, and builds a JSON body from the app
 * sequence and user key. Both values are computed once and returned unchanged by getUrl and
 * getBody.
 */
package com.pridalio.android.iap.api;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class ConsumableListRequest extends BasePostRequest {
    private final URL url;
    private final String body;

    ConsumableListRequest(String appSeq, String userKey, Environment2 env) throws
            MalformedURLException,
            JSONException {

        Uri uri = Uri.parse(env.getBaseUrl()).buildUpon()
                .appendPath("v1")
                .appendPath("consumable")
                .appendPath("list")
                .build();
        this.url = new URL(uri.toString());
        this.body = buildBody(appSeq, userKey);
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public String getBody() {
        return body;
    }

    private static String buildBody(String appSeq, String userKey) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // The channel is the constant "GF" and is never taken from the caller.
        jsonObj.putOpt("userChannel", "GF");
        jsonObj.putOpt("appSeq", appSeq);
        // putOpt leaves out a key whose value is null, so a null appSeq or userKey drops that
        // field.
        jsonObj.putOpt("userKey", userKey);

        return jsonObj.toString();
    }


}

/*
 * Builds the POST request that reserves a purchase. The URL is the environment's base URL plus
 * v1/reserve/{channel}, and the body is JSON built from the app sequence and the ReserveInfo
 * fields. Both are computed once in the constructor and returned as they are by the getters.
 */
package com.pridalio.android.iap.api;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class ReserveRequest extends BasePostRequest {

    private final URL url;
    private final String body;

    ReserveRequest(String appSeq,String channel ,Environment2 env, ReserveInfo reserve) throws MalformedURLException, JSONException {

        Uri uri = Uri.parse(env.getBaseUrl()).buildUpon()
                .appendPath("v1")
                .appendPath("reserve")
                .appendPath(channel)
                .build();
        this.url = new URL(uri.toString());
        this.body = buildBody(appSeq,reserve);
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public String getBody() {
        return body;
    }

    private static String buildBody(final String appSeq, final ReserveInfo reserve) throws JSONException {
        JSONObject json = new JSONObject();

        // The server field names differ from ReserveInfo's: itemId is sent as marketItemId, userId
        // as userKey and countryCode as location. putOpt omits any null value, so an unset
        // paymentSeq is left out of the body.
        json.putOpt("paymentSeq", reserve.getPaymentSeq());
        json.putOpt("marketItemId", reserve.getItemId());
        // The channel is the constant "GF", as in the consumable list request.
        json.putOpt("userChannel", "GF");
        json.putOpt("appSeq" , appSeq);
        json.putOpt("userKey", reserve.getUserId());
        json.putOpt("location", reserve.getCountryCode());


        return json.toString();
    }


}

/*
 * Builds the POST that asks the server to verify a store purchase. The store code becomes the last
 * URL segment after /v1/verify, and the PurchaseVerifyInfo fields become a compact JSON body; both
 * are built once in the constructor.
 */
package com.pridalio.android.iap.api;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyPurchaseRequest extends BasePostRequest
{
    private final URL url;
    private final String body;


    VerifyPurchaseRequest(String storeCode, Environment2 environment, PurchaseVerifyInfo purchaseVerifyInfo) throws MalformedURLException, JSONException
    {
        // Base URL
        String baseUrl = environment.getBaseUrl();

        Uri uri = Uri.parse(baseUrl).buildUpon()
                     .appendPath("v1").appendPath("verify").appendPath(storeCode)
                     .build();

        this.url = new URL(uri.toString());

        // Body
        this.body = buildBody(purchaseVerifyInfo);
    }


    private static String buildBody(PurchaseVerifyInfo purchaseVerifyInfo) throws JSONException
    {
        JSONObject json = new JSONObject();
        // putOpt skips null values, but info made by its builder has every field non-null, so
        // every key is written.
        json.putOpt("appSeq", purchaseVerifyInfo.getAppSeq());
        json.putOpt("paymentSeq", purchaseVerifyInfo.getPaymentSeq());
        // The receipt is an Object and is stored as given, so a JSON object stays nested instead
        // of becoming a string.
        json.putOpt("receipt", purchaseVerifyInfo.getReceipt());
        json.putOpt("signature", purchaseVerifyInfo.getSignature());
        json.putOpt("price", purchaseVerifyInfo.getPrice());
        json.putOpt("currency", purchaseVerifyInfo.getCurrency());
        // userChannel is a fixed value, not taken from the info.
        json.putOpt("userChannel", "GF");
        json.putOpt("userKey", purchaseVerifyInfo.getUserKey());

        return json.toString();
    }


    @Override
    public URL getUrl()
    {
        return url;
    }

    @Override
    public String getBody()
    {
        return body;
    }
}

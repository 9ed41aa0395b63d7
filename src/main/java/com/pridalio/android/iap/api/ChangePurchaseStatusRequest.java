/*
 * Builds the POST that reports a reserved payment's final status: the URL is the environment's
 * base URL plus /v1/payment/change, and the body is a compact JSON object of three
 * PurchaseStatusInfo fields, both fixed at construction.
 */
package com.pridalio.android.iap.api;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인앱결제 서버로 구매 상태 변경을 요청한다.
 *
 */

class ChangePurchaseStatusRequest extends BasePostRequest
{
    private final URL url;
    private final String body;


    ChangePurchaseStatusRequest(Environment2 environment, PurchaseStatusInfo purchaseStatusInfo) throws MalformedURLException, JSONException
    {
        // Base URL
        String baseUrl = environment.getBaseUrl();

        // appendPath adds segments after any path already in the base URL, so a base of host/api
        // gives host/api/v1/payment/change.
        Uri uri = Uri.parse(baseUrl).buildUpon()
                     .appendPath("v1").appendPath("payment").appendPath("change")
                     .build();

        this.url = new URL(uri.toString());

        // Body
        this.body = buildBody(purchaseStatusInfo);
    }


    private String buildBody(PurchaseStatusInfo purchaseStatusInfo) throws JSONException
    {
        // The status value goes out under the key status, not purchaseStatus.
        JSONObject json = new JSONObject()
                .putOpt("paymentSeq", purchaseStatusInfo.getPaymentSeq())
                .putOpt("status", purchaseStatusInfo.getPurchaseStatus())
                .putOpt("accessToken", purchaseStatusInfo.getAccessToken());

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

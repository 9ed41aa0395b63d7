/*
 * Builds the POST that marks a verified purchase as consumed. Unlike the other request types it
 * implements HttpRequest directly and repeats the POST defaults itself: five-second timeouts and a
 * JSON content type. The payment and item sequence numbers from PurchaseInfo go into the URL path
 * and only the purchase token goes into the body. Both are computed once in the constructor and
 * returned unchanged afterwards.
 */
package com.pridalio.android.iap.api;

import android.net.Uri;

import com.pridalio.android.iap.http.HttpRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인앱결제 서버로 소비 처리를 요청한다.
 *
 */

class ConsumePurchaseRequest implements HttpRequest
{
    private static final int READ_TIMEOUT_MS = 5 * 1000;
    private static final int CONNECT_TIMEOUT_MS = 5 * 1000;

    private final URL url;
    private final String body;


    ConsumePurchaseRequest(PurchaseInfo purchaseInfo, Environment2 environment) throws MalformedURLException, JSONException
    {
        // Base URL
        String baseUrl = environment.getBaseUrl();

        // Each appendPath call percent-encodes its value as one segment, so paymentSeq P1 and
        // itemSeq I2 give base/inapp/v3/consume/P1/items/I2, and a slash inside a value is encoded
        // instead of splitting the path.
        Uri uri = Uri.parse(baseUrl).buildUpon()
                     .appendPath("inapp").appendPath("v3").appendPath("consume")
                     .appendPath(purchaseInfo.getPaymentSeq()).appendPath("items").appendPath(purchaseInfo.getItemSeq())
                     .build();

        this.url = new URL(uri.toString());

        // Request body
        this.body = buildBody(purchaseInfo);
    }


    private String buildBody(PurchaseInfo purchaseInfo) throws JSONException
    {
        JSONObject json = new JSONObject()
                .putOpt("purchaseToken", purchaseInfo.getPurchaseToken());

        return json.toString();
    }




    @Override
    public URL getUrl()
    {
        return url;
    }

    @Override
    public String getMethod()
    {
        return "POST";
    }

    @Override
    public int getReadTimeout()
    {
        return READ_TIMEOUT_MS;
    }

    @Override
    public int getConnectTimeout()
    {
        return CONNECT_TIMEOUT_MS;
    }

    @Override
    public Map<String, String> getHeaders()
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        return headers;
    }

    @Override
    public String getBody()
    {
        return body;
    }

    @Override
    public String toString()
    {
        String str;

        try
        {
            // The body is parsed back into a JSON object so the log shows it nested instead of as
            // an escaped string.
            JSONObject json = new JSONObject()
                    .putOpt("url", url)
                    .putOpt("body", new JSONObject(body));

            str = json.toString(2);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            str = super.toString();
        }

        return str;
    }
}

/*
 * Shared base for JSON POST requests: a subclass supplies getUrl() and getBody(), while this class
 * fixes the method, five-second timeouts and the JSON content type, and prints the URL and body as
 * indented JSON for logging.
 */
package com.pridalio.android.iap.api;

import com.pridalio.android.iap.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BasePostRequest implements HttpRequest
{
    private static final int READ_TIMEOUT_MS = 5 * 1000;
    private static final int CONNECT_TIMEOUT_MS = 5 * 1000;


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
        // A fresh map is built on each call, so a caller that adds to it does not change later
        // requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        return headers;
    }


    @Override
    public String toString()
    {
        String str;
        try
        {
            // The body is parsed back into a JSON object so it nests in the output; a body that is
            // not a JSON object raises JSONException and falls back to Object.toString.
            str = new JSONObject()
                    .putOpt("url", getUrl())
                    .putOpt("body", new JSONObject(getBody())).toString(2);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            str = super.toString();
        }

        return str;
    }
}

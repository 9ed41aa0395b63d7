/*
 * Shared base for GET requests: a subclass supplies only getUrl(), and this class fixes the
 * method, five-second read and connect timeouts, no headers and no body, and prints the request as
 * indented JSON.
 */
package com.pridalio.android.iap.api;

import com.pridalio.android.iap.http.HttpRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseGetRequest implements HttpRequest
{
    private static final int READ_TIMEOUT_MS = 5 * 1000;
    private static final int CONNECT_TIMEOUT_MS = 5 * 1000;


    @Override
    public String getMethod()
    {
        return "GET";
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
        return null;
    }

    @Override
    public String getBody()
    {
        return null;
    }


    @Override
    public String toString()
    {
        String str;
        try
        {
            // putOpt skips a null URL, so the output is then just {}; toString(2) indents by two
            // spaces, and a JSONException falls back to Object.toString.
            str = new JSONObject()
                    .putOpt("url", getUrl()).toString(2);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            str = super.toString();
        }

        return str;
    }
}

/*
 * Parses a server reply in the common code and message form once, and keeps both the parsed object
 * and the raw text so subclasses can read further fields; code 0 means success and any other code
 * means failure.
 */
package com.pridalio.android.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

class BaseResponse
{
    private final JSONObject json;
    private final int code;
    private final String message;
    private final String body;


    BaseResponse(String body) throws JSONException
    {
        this.json = new JSONObject(body);
        // code is required, so a missing or non-numeric value makes the constructor throw
        // JSONException; a missing message becomes an empty string.
        this.code = json.getInt("code");
        this.message = json.optString("message");
        this.body = body;
    }


    int getCode()
    {
        return code;
    }


    String getMessage()
    {
        return message;
    }


    boolean isSuccess()
    {
        return getCode() == 0;
    }


    boolean isFailure()
    {
        return !isSuccess();
    }


    String getBody()
    {
        return body;
    }


    JSONObject getJson()
    {
        return json;
    }


    @Override
    public String toString()
    {
        String str;

        try
        {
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

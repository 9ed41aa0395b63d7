/*
 * Parses the consume reply, whose status sits in a header object with resultCode, resultMessage
 * and isSuccessful, not in the top-level code that BaseResponse reads.
 */
package com.pridalio.android.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

class ConsumePurchaseResponse
{
    private final JSONObject json;
    private final int resultCode;
    private final String resultMessage;
    private final boolean successful;


    ConsumePurchaseResponse(String body) throws JSONException
    {
        this.json = new JSONObject(body);
        // A missing header, resultCode or isSuccessful throws JSONException, while a missing
        // resultMessage becomes an empty string.
        JSONObject headerJson = this.json.getJSONObject("header");

        this.resultCode = headerJson.getInt("resultCode");
        this.resultMessage = headerJson.optString("resultMessage");
        this.successful = headerJson.getBoolean("isSuccessful");
    }


    public int getResultCode()
    {
        return resultCode;
    }


    public String getResultMessage()
    {
        return resultMessage;
    }


    public boolean isSuccessful()
    {
        return successful;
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
            // The fallback is the compact JSON text rather than Object.toString.
            str = json.toString();
        }

        return str;
    }
}

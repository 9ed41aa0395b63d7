package com.pridalio.android.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyPurchaseResponse extends BaseResponse
{
    VerifyPurchaseResponse(String body) throws JSONException
    {
        super(body);
    }

    /**
     * Reads the result object on each call; a missing one throws JSONException, which
     * verifyPurchase turns into error code 8.
     */
    PurchaseInfo getResult() throws JSONException
    {
        JSONObject resultJson = getJson().getJSONObject("result");
        return new PurchaseInfo(resultJson);
    }
}

/*
 * Reads a response body and builds a PurchaseInfo2 from its "result" object. A missing result or a
 * missing required field raises JSONException.
 */
package com.pridalio.android.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseInfoResponse extends BaseResponse {

    PurchaseInfoResponse(String responseBody) throws JSONException {
        super(responseBody);
    }

    PurchaseInfo2 getPurchaseInfo() throws JSONException {
        JSONObject purchaseInfo = getJson().getJSONObject("result");
        return new PurchaseInfo2(purchaseInfo);

    }
}

/*
 * Parses a response body through BaseResponse and turns its result.purchaseList array into
 * PurchaseInfo objects.
 */
package com.pridalio.android.iap.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The consumable list: the user's purchases that were verified and not yet consumed.
 */
class QueryPurchasesResponse extends BaseResponse {

    QueryPurchasesResponse(String responseBody) throws JSONException {
        super(responseBody);
    }

    List<PurchaseInfo> getPurchaseList() throws JSONException {
        // getJSONObject throws when "result" is missing, while a missing or non-array purchaseList
        // only yields an empty list.
        JSONArray jsonArray = getJson().getJSONObject("result").optJSONArray("purchaseList");
        List<PurchaseInfo> list = new ArrayList<PurchaseInfo>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject purchaseJson = jsonArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (purchaseJson != null) {
                    list.add(new PurchaseInfo(purchaseJson));
                }
            }
        }
        return list;
    }
}

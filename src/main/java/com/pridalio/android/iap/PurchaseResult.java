/*
 * Pairs a billing result with the purchase it refers to and prints both as one nested JSON object.
 */
package com.pridalio.android.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseResult {

    private final IapResult result;
    private final Purchase purchase;

    public PurchaseResult(final IapResult result, final Purchase purchase) {
        this.result = result;
        this.purchase = purchase;
    }

    public IapResult getResult() {
        return result;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    @Override
    public String toString() {
        String data;
        try {
            // Both parts are re-parsed from their own toString output, so both must be non-null.
            // If a nested toString fell back to non-JSON text, parsing raises JSONException and
            // the default Object text is returned instead.
            data = new JSONObject()
                    .putOpt("result", new JSONObject(result.toString()))
                    .putOpt("purchase", new JSONObject(purchase.toString()))
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            data = super.toString();
        }
        return data;
    }
}

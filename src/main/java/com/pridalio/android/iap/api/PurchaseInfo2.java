/*
 * Wraps the "result" object of a purchase response. The constructor reads six string fields at
 * once and keeps the original JSON object. The getters then only return the cached values, and
 * toString prints the kept JSON. Parsing errors therefore surface once, at construction, rather
 * than in later getter calls.
 */
package com.pridalio.android.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents purchase information parsed from the "result" object of a server response.
 */
@SuppressWarnings("unused")
public class PurchaseInfo2 {
    private final JSONObject json;

    private final String marketId;
    private final String marketAppId;
    private final String paymentSeq;
    private final String itemSeq;
    private final String marketItemId;
    private final String accessToken;

    PurchaseInfo2(JSONObject json) throws JSONException {
        this.json = json;

        // getString throws JSONException for a missing key, so marketId, paymentSeq, itemSeq,
        // marketItemId and accessToken are required.
        this.marketId = this.json.getString("marketId");
        // marketAppId is optional: optString returns an empty string when the key is absent.
        this.marketAppId = this.json.optString("marketAppId");        
        this.paymentSeq = this.json.getString("paymentSeq");
        this.itemSeq = this.json.getString("itemSeq");
        this.marketItemId = this.json.getString("marketItemId");
        this.accessToken = this.json.getString("accessToken");
    }

    public String getMarketId() {
        return this.marketId;
    }
    
    public String getMarketAppId() {
        return this.marketAppId;
    }

    public String getPaymentSeq() {
        return this.paymentSeq;
    }

    public String getMarketItemId() {
        return this.marketItemId;
    }

    public String getItemSeq() {
        return this.itemSeq;
    }


    public String getAccessToken() {
        return this.accessToken;
    }

    @Override
    public String toString() {
        String str;
        try {
            // Pretty-prints with an indent of two spaces, and falls back to the compact form if
            // that throws.
            str = this.json.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            str = this.json.toString();
        }

        return str;
    }
}

/*
 * Parses a purchase's JSON once at construction and keeps the raw text and signature as given, so
 * the exact string the store returned can be sent back when consuming.
 */
package com.pridalio.android.iap.onestore.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store purchase: its JSON as the store signed it, and the signature.
 */
public class PurchaseData {

    private final String purchaseData;
    private final String purchaseSignature;
    private final String orderId;
    private final String productId;
    private final String developerPayload;

    public PurchaseData(String purchaseData, String purchaseSignature) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        // Kept as given, because a JSONObject turned back into text may differ in key order or
        // spacing.
        this.purchaseData = purchaseData;
        this.purchaseSignature = purchaseSignature;
        this.orderId = json.getString("orderId");
        this.productId = json.getString("productId");
        // Optional: without developerPayload the field is an empty string, while a missing orderId
        // or productId throws JSONException.
        this.developerPayload = json.optString("developerPayload");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getPurchaseSignature() {
        return purchaseSignature;
    }

    @Override
    public String toString() {
        return purchaseData;
    }
}

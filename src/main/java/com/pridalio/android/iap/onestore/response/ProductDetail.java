/*
 * Parses one product's JSON into its id and price; a missing key or malformed text makes the
 * constructor throw JSONException.
 */
package com.pridalio.android.iap.onestore.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the store describes it.
 */
public class ProductDetail {

    private final String productId;
    private final String price;

    public ProductDetail(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        productId = jsonObject.getString("productId");
        // The price is kept as the store's string, not converted to a number.
        price = jsonObject.getString("price");
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }
}

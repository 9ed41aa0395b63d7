/*
 * Immutable description of one product offered for sale, made only through Builder. build requires
 * the sequence, id, price and currency code, while the name is optional. toString renders the
 * fields as indented JSON.
 */
package com.pridalio.android.iap;

import com.pridalio.android.iap.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductItem {

    private final String productSeq;
    private final String productId;
    private final String productName;
    /**
     * Price stays a string exactly as supplied, so it is never parsed or rounded here.
     */
    private final String price;
    private final String priceCurrencyCode;

    /**
     * Copies the builder's fields once, and since strings are immutable, later changes to the
     * Builder don't touch an item already built.
     */
    private ProductItem(Builder builder) {
        this.productSeq = builder.productSeq;
        this.productId = builder.productId;
        this.productName = builder.productName;
        this.price = builder.price;
        this.priceCurrencyCode = builder.priceCurrencyCode;
    }

    public String getProductSeq() {
        return productSeq;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        // putOpt leaves out any null value, so a product built without a name prints with no
        // productName key. A JSONException falls back to the default Object text.
        String result;
        try {
            result = new JSONObject()
                    .putOpt("productSeq", productSeq)
                    .putOpt("productId", productId)
                    .putOpt("productName", productName)
                    .putOpt("price", price)
                    .putOpt("priceCurrencyCode", priceCurrencyCode)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            result = super.toString();
        }
        return result;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String productSeq;
        private String productId;
        private String productName;
        private String price;
        private String priceCurrencyCode;

        private Builder() {
        }

        /**
         * Each setter returns the same Builder for chaining and may be called again, with the last
         * value winning.
         */
        public Builder setProductSeq(String productSeq) {
            this.productSeq = productSeq;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setPrice(String price) {
            this.price = price;
            return this;
        }

        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public ProductItem build() {
            // Each check rejects an empty string as well as null, and the first failing field
            // stops build before any ProductItem is created. productName is not checked and may
            // stay null.
            Validate.notNullOrEmpty(productSeq, "Product sequence cannot be null.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null.");
            Validate.notNullOrEmpty(price, "Price cannot be null.");
            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null.");
            return new ProductItem(this);
        }
    }
}

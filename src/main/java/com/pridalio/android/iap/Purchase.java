/*
 * Immutable record of a purchase, with ten string fields filled through a chained Builder. The
 * Builder's build performs no checks, so any field may end up null. toString exposes only the
 * purchase token as indented JSON, and PurchaseResult embeds that text in its own output.
 */
package com.pridalio.android.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    /**
     * All fields are final and set once in the constructor from the Builder. Price is kept as
     * text, not as a number.
     */
    private final String orderId;
    private final String productId;
    private final String developerPayload;
    private final String packageName;
    private final String signature;
    private final String purchaseToken;
    private final String paymentSeq;
    private final String productSeq;
    private final String price;
    private final String priceCurrencyCode;

    /**
     * Copies the values the Builder holds at this moment. The Builder may be reused, and later
     * builds don't affect this object.
     */
    private Purchase(Builder builder) {
        this.orderId = builder.orderId;
        this.productId = builder.productId;
        this.developerPayload = builder.developerPayload;
        this.packageName = builder.packageName;
        this.signature = builder.signature;
        this.purchaseToken = builder.purchaseToken;
        this.paymentSeq = builder.paymentSeq;
        this.productSeq = builder.productSeq;
        this.price = builder.price;
        this.priceCurrencyCode = builder.priceCurrencyCode;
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

    public String getPackageName() {
        return packageName;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public String getProductSeq() {
        return productSeq;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        // Only purchaseToken is written, so order id, signature and the other fields never appear
        // in the text. With a null token, putOpt skips it and the result is an empty object "{}".
        String data;
        try {
            data = new JSONObject()
                    .putOpt("purchaseToken", purchaseToken)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            data = super.toString();
        }
        return data;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Unlike the ProductItem and StoreConfig builders, this one has a public default constructor,
     * so it can be created with new as well as through newBuilder.
     */
    public static class Builder {

        private String orderId;
        private String productId;
        private String developerPayload;
        private String packageName;
        private String signature;
        private String purchaseToken;
        private String paymentSeq;
        private String productSeq;
        private String price;
        private String priceCurrencyCode;

        /**
         * Each setter overwrites the previous value and returns this Builder for chaining.
         */
        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setSignature(String signature) {
            this.signature = signature;
            return this;
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public Builder setPaymentSeq(String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        public Builder setProductSeq(String productSeq) {
            this.productSeq = productSeq;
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

        /**
         * No field is validated, so a Builder with nothing set produces a Purchase whose getters
         * all return null.
         */
        public Purchase build() {
            return new Purchase(this);
        }
    }
}

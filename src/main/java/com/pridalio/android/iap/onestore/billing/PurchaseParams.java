/*
 * Holds the product ID, product type and optional developer payload for one purchase, filled
 * through a fluent builder whose build() validates the ID and type; BillingApiImpl reads the
 * getters when it starts a purchase.
 */
package com.pridalio.android.iap.onestore.billing;

import com.pridalio.android.iap.util.Validate;

public class PurchaseParams {

    private String productId;
    private String productType;
    private String developerPayload;

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * PurchaseParamsBuilder 객체를 만든다.
     *
     * @return PurchaseParamsBuilder의 새 인스턴스
     */
    public static PurchaseParamsBuilder builder() {
        return new PurchaseParamsBuilder();
    }

    /**
     * PurchaseParams의 인스턴스를 빌드하기 위한 클래스
     */
    public static class PurchaseParamsBuilder {

        /**
         * The builder writes straight into this one instance, so a second build() returns the same
         * object and later setter calls change a PurchaseParams already handed out.
         */
        private PurchaseParams params;

        private PurchaseParamsBuilder() {
            params = new PurchaseParams();
        }

        public PurchaseParamsBuilder setProductId(String productId) {
            params.productId = productId;
            return this;
        }


        public PurchaseParamsBuilder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        /**
         * Optional and never validated; BillingApiImpl sends a null payload as an empty string.
         */
        public PurchaseParamsBuilder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        public PurchaseParams build() {
            // Setters accept any value, so these checks are the only validation; the ID is checked
            // before the type.
            Validate.notNullOrEmpty(params.productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(params.productType, "Product type cannot be null or empty.");
            return params;
        }
    }
}

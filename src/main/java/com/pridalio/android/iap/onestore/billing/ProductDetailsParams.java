/*
 * Collects a product id list and a product type through a builder, checks both when build() runs,
 * and then serves them through the ProductQuery getters. The builder fills one instance and
 * build() hands out that same instance.
 */
package com.pridalio.android.iap.onestore.billing;

import com.pridalio.android.iap.util.Validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A {@link ProductQuery} built from a product id list and a product type.
 */
public class ProductDetailsParams implements ProductQuery {

    private List<String> productIds;
    private String productType;

    @Override
    public Collection<String> getProductIds() {
        return productIds;
    }

    @Override
    public String getProductType() {
        return productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private final ProductDetailsParams params = new ProductDetailsParams();

        private Builder() {
        }

        public Builder setProductIdList(List<String> productIds) {
            // Copies the caller's list, so later changes to that list do not reach the query.
            params.productIds = new ArrayList<>(productIds);
            return this;
        }

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        /**
         * Validate throws when no id list was set or when the type is null or empty; an empty id
         * list still passes.
         */
        public ProductDetailsParams build() {
            Validate.notNull(params.productIds, "Product ID list cannot be null.");
            Validate.notNullOrEmpty(params.productType, "Product type cannot be null or empty.");
            return params;
        }
    }
}

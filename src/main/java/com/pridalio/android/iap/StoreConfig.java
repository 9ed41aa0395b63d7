/*
 * Store and app settings used to pick and set up a billing service. A Builder writes straight into
 * one StoreConfig instance and returns that same instance from build.
 */
package com.pridalio.android.iap;

import com.pridalio.android.iap.util.Validate;

public class StoreConfig {

    private String appSequence;
    private String appName;
    private String storeName;
    private String storeCode;
    private String serviceZone;
    private String countryCode;

    private StoreConfig() {
        // serviceZone starts as "REAL", so callers that never set it still pass the build check.
        serviceZone = "REAL";
    }

    public String getAppSequence() {
        return appSequence;
    }

    public String getAppName() {
        return appName;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getServiceZone() {
        return serviceZone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * The Builder owns a single config and writes into it directly. build therefore returns
         * the same object each time, and setters called after build change a config already handed
         * out.
         */
        private final StoreConfig config = new StoreConfig();

        private Builder() {
        }

        public Builder setAppSequence(String appSequence) {
            config.appSequence = appSequence;
            return this;
        }

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setStoreName(String storeName) {
            config.storeName = storeName;
            return this;
        }

        /**
         * Stored as given, since IapFactory compares it without regard to case.
         */
        public Builder setStoreCode(String storeCode) {
            config.storeCode = storeCode;
            return this;
        }

        public Builder setServiceZone(String serviceZone) {
            config.serviceZone = serviceZone;
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            config.countryCode = countryCode;
            return this;
        }

        /**
         * storeName and appName are the only optional fields. Setting serviceZone to null or empty makes build()
         * fail, even though it has a default.
         */
        public StoreConfig build() {
            // The checks run in this order and the first failure stops build.
            Validate.notNullOrEmpty(config.appSequence, "App sequence cannot be null or empty.");
            Validate.notNullOrEmpty(config.storeCode, "Store code cannot be null or empty.");
            Validate.notNullOrEmpty(config.serviceZone, "Service zone cannot be null or empty.");
            Validate.notNullOrEmpty(config.countryCode, "Country code cannot be null or empty.");
            return config;
        }
    }
}

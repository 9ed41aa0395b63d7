package com.pridalio.android.iap.api;

/**
 * The payment server of each service zone. REAL_ACC is the real zone's server for debug builds.
 */
enum Environment2 {
    ALPHA("https://alpha-api-iap.cloud.pridalio.com"),
    BETA("https://beta-api-iap.cloud.pridalio.com"),
    REAL("https://api-iap.cloud.pridalio.com"),
    REAL_ACC("https://acc-api-iap.cloud.pridalio.com");

    private final String baseUrl;

    Environment2(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    String getBaseUrl() {
        return baseUrl;
    }
}

/*
 * Supplies the production collector host as the base URL that CollectorUrl builds logging
 * endpoints on.
 */
package com.pridalio.android.iap.logger.internal.api;

class CollectorRealUrl extends CollectorUrl {

    private static final String PRODUCTION_HOST = "https://api-logncrash.cloud.pridalio.com";

    @Override
    String getApiBaseUrl() {
        return PRODUCTION_HOST;
    }

}

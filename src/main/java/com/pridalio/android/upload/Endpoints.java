/*
 * Tells the upload path where indicator logs go and which keys they carry. The collector URL is
 * built for the service zone given at construction, with API version 2, and the feature key,
 * app-detail key and secret are fixed values.
 */
package com.pridalio.android.upload;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.api.LogApiUrls;

import java.net.MalformedURLException;

/**
 * Where the indicators go: the zone's log collector, with the log projects of the two logs.
 */
class Endpoints {
    private static final String FEATURE_KEY = "YOUR_FEATURE_KEY";
    private static final String APP_DETAIL_KEY = "YOUR_APP_DETAIL_KEY";
    private static final String SECRET = "YOUR_APP_SECRET";

    private final ServiceZone serviceZone;

    Endpoints(ServiceZone serviceZone) {
        this.serviceZone = serviceZone;
    }

    /**
     * The address follows getApiVersion, so changing that method moves the URL too; a malformed
     * URL reaches the caller as MalformedURLException.
     */
    String getUrl() throws MalformedURLException {
        return LogApiUrls.getLogUrl(getApiVersion(), serviceZone).toString();
    }

    ApiVersion getApiVersion() {
        return ApiVersion.V2;
    }

    String getFeatureKey() {
        return FEATURE_KEY;
    }

    String getAppDetailKey() {
        return APP_DETAIL_KEY;
    }

    String getSecret() {
        return SECRET;
    }
}

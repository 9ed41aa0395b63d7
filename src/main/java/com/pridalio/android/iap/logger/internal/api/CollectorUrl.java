/*
 * Builds the collector's logging endpoint URL from a base address that a subclass supplies, and
 * newUrl always returns the production implementation.
 */
package com.pridalio.android.iap.logger.internal.api;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class CollectorUrl {

    public URL getLoggingUrl(final String apiVersion) throws MalformedURLException {
        // For version "v2" this yields base + "/v2/log"; a result that is not a valid URL throws
        // MalformedURLException.
        String url = String.format("%s/%s/%s", getApiBaseUrl(), apiVersion, "log");
        return new URL(url);
    }

    abstract String getApiBaseUrl();

    public static CollectorUrl newUrl() {
        return new CollectorRealUrl();
    }

}

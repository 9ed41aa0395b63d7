package com.pridalio.android.pushsdk.api;

/**
 * The push API and collector URLs of one zone.
 */
public final class ZoneUrls {
    public final String apiUrl;
    public final String collectorUrl;

    public ZoneUrls(String apiUrl, String collectorUrl) {
        this.apiUrl = apiUrl;
        this.collectorUrl = collectorUrl;
    }
}

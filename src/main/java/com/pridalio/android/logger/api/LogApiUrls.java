/*
 * Resolves the endpoint for posting logs. getLogUrl picks a base address by service zone: ALPHA
 * gets its own host, and any other zone, null included, gets the default. buildLogUrl then keeps
 * only the protocol and host of the base and appends the version's enum name and a fixed log
 * segment.
 */
package com.pridalio.android.logger.api;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;

import java.net.MalformedURLException;
import java.net.URL;

public class LogApiUrls {

    private static final String BASE_URL = "https://api-logncrash.cloud.pridalio.com";
    private static final String ALPHA_BASE_URL = "http://alpha-api-logncrash.cloud.pridalio.com";

    public static URL buildLogUrl(URL baseUrl, ApiVersion version) throws MalformedURLException {
        return new URL(String.format("%s://%s/%s/log",
                baseUrl.getProtocol(),
                baseUrl.getHost(),
                version.name()));
    }

    public static URL buildLogUrl(final String baseUrl, ApiVersion version) throws MalformedURLException {
        return buildLogUrl(new URL(baseUrl), version);
    }

    public static URL getLogUrl(ApiVersion apiVersion, ServiceZone serviceZone) throws MalformedURLException {
        if (ServiceZone.ALPHA == serviceZone) {
            return buildLogUrl(ALPHA_BASE_URL, apiVersion);
        } else {
            return buildLogUrl(BASE_URL, apiVersion);
        }
    }
}

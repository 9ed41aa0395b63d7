/*
 * Builds the settings address for one app key. The base host is chosen by service zone, with ALPHA
 * on its own host and every other zone on the default one. The path is the version's enum name,
 * then the app key, then logsconf.
 */
package com.pridalio.android.logger.api;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;

import java.net.MalformedURLException;
import java.net.URL;

public class SettingsUrls {

    private static final String BASE_URL = "https://setting-logncrash.cloud.pridalio.com";
    private static final String ALPHA_BASE_URL = "http://alpha-setting-logncrash.cloud.pridalio.com";

    private static URL buildSettingsUrl(final String baseUrl,
                                        ApiVersion version,
                                        final String appKey) throws MalformedURLException {
        // Unlike LogApiUrls, the base string is used as is. For example, a version named V1 and
        // key K give base/V1/K/logsconf.
        String url = String.format("%s/%s/%s/logsconf", baseUrl, version.name(), appKey);
        return new URL(url);
    }

    public static URL getSettingsUrl(
            ApiVersion apiVersion, ServiceZone serviceZone, final String appKey
    ) throws MalformedURLException {

        if (ServiceZone.ALPHA == serviceZone) {
            return buildSettingsUrl(ALPHA_BASE_URL, apiVersion, appKey);
        } else {
            return buildSettingsUrl(BASE_URL, apiVersion, appKey);
        }
    }
}

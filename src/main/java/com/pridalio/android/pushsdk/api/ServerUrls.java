/*
 * Maps each service zone to its pair of API and collector base URLs, and maps an API URL back to
 * its zone. Both lookups fall back to the REAL zone for any value they do not list.
 */
package com.pridalio.android.pushsdk.api;

import com.pridalio.android.pushsdk.enums.ServiceZone;

/**
 * Push서버의 URL을 관리하기 위한 클래스
 * 
 */
public final class ServerUrls {
    // Real url
    public static final String REAL_API_URL = "https://api-push.cloud.pridalio.com";
    public static final String REAL_COLLECTOR_URL = "http://collector-push.cloud.pridalio.com";

    private static final String ALPHA_API_URL = "https://alpha-api-push.cloud.pridalio.com";
    private static final String BETA_API_URL = "https://beta-api-push.cloud.pridalio.com";
    private static final String ALPHA_COLLECTOR_URL = "http://alpha-collector-push.cloud.pridalio.com";
    private static final String BETA_COLLECTOR_URL = "http://beta-collector-push.cloud.pridalio.com";

    private static final ZoneUrls ALPHA_URLS = new ZoneUrls(ALPHA_API_URL, ALPHA_COLLECTOR_URL);
    private static final ZoneUrls BETA_URLS = new ZoneUrls(BETA_API_URL, BETA_COLLECTOR_URL);
    private static final ZoneUrls REAL_URLS = new ZoneUrls(REAL_API_URL, REAL_COLLECTOR_URL);

    private ServerUrls() {
    }

    /**
     * ALPHA and BETA get their own pairs; REAL and any other zone get the REAL pair. A null zone
     * throws NullPointerException, because a switch on an enum dereferences it.
     */
    public static ZoneUrls getZoneUrls(ServiceZone serviceZone) {
        ZoneUrls urls;
        switch (serviceZone) {
            case ALPHA:
                urls = ALPHA_URLS;
                break;
            case BETA:
                urls = BETA_URLS;
                break;
            case REAL:
            default:
                urls = REAL_URLS;
        }

        return urls;
    }

    /**
     * The match is on the exact string, so a URL with a trailing slash or a different scheme maps
     * to REAL. A null argument throws NullPointerException from the string switch.
     */
    public static ServiceZone getZoneByUrl(String apiServerUrl) {
        ServiceZone zone;
        switch (apiServerUrl) {
            case ALPHA_API_URL:
                zone = ServiceZone.ALPHA;
                break;
            case BETA_API_URL:
                zone = ServiceZone.BETA;
                break;
            case REAL_API_URL:
            default:
                zone = ServiceZone.REAL;
        }

        return zone;
    }
}

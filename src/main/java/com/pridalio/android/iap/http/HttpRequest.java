/*
 * Contract read by the code that sends requests: the URL, method, timeouts, headers and body. It
 * also holds shared constants for the Content-Length and Content-Type header names, common content
 * types and the UTF-8 charset name.
 */
package com.pridalio.android.iap.http;

import java.net.URL;
import java.util.Map;

@SuppressWarnings("squid:S1214")
public interface HttpRequest {
    String HEADER_CONTENT_LENGTH = "Content-Length";
    String HEADER_CONTENT_TYPE = "Content-Type";

    @SuppressWarnings("unused")
    String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    String CONTENT_TYPE_JSON = "application/json";
    String CHARSET_UTF8 = "UTF-8";

    URL getUrl();
    String getMethod();
    int getReadTimeout();
    int getConnectTimeout();
    Map<String, String> getHeaders();
    String getBody();
}

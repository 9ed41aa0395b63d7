/*
 * Describes the settings fetch as a GET with no body for the HTTP client, using fixed connect and
 * read timeouts. Only the URL differs per instance, and both headers and body are returned as
 * null.
 */
package com.pridalio.android.logger.api;

import com.pridalio.android.http.HttpRequest;

import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SettingsRequest implements HttpRequest {

    /**
     * The timeouts are in milliseconds, so 5 * 1000 is five seconds.
     */
    private static final int READ_TIMEOUT_MS = 5 * 1000;
    private static final int CONNECT_TIMEOUT_MS = 5 * 1000;

    private final URL url;

    SettingsRequest(final URL url) {
        this.url = url;
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public int getReadTimeout() {
        return READ_TIMEOUT_MS;
    }

    @Override
    public int getConnectTimeout() {
        return CONNECT_TIMEOUT_MS;
    }

    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String toString() {
        String str;
        try {
            // Only the URL is shown, since this request has no headers or body.
            str = new JSONObject()
                    .putOpt("url", url)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            str = super.toString();
        }
        return str;
    }

}

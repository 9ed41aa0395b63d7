/*
 * Carries a target URL and an ordered list of log records (string-keyed maps) for the logging API,
 * and is assembled through a nested Builder. A builder comes from one of three factories: a URL, a
 * URL string parsed at once, or an API version plus service zone resolved by LogApiUrls. Records
 * pile up in insertion order, and build() rejects an empty list. LogRequest later reads the URL
 * and records through the package-private getters to form the HTTP body.
 */
package com.pridalio.android.logger.api;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.util.Json;
import com.pridalio.android.util.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {

    private final URL url;
    private final List<Map<String, Object>> data;

    private ApiRequest(URL url, List<Map<String, Object>> data) {
        this.url = url;
        // The builder's list is stored by reference, so further add calls on the same builder also
        // change this request's data.
        this.data = data;
    }

    URL getUrl() {
        return url;
    }

    List<Map<String, Object>> getData() {
        return data;
    }

    @Override
    public String toString() {
        String str;
        try {
            // Json wraps the record list to produce a JSONArray, and putOpt leaves out any key
            // whose value is null.
            str = new JSONObject()
                    .putOpt("url", url)
                    .putOpt("data", new Json(data).toJsonArray())
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            // Falls back to Object's default string if JSON serialization fails.
            str = super.toString();
        }
        return str;
    }

    public static Builder builder(final URL url) {
        return new Builder(url);
    }

    public static Builder builder(final String url) throws MalformedURLException {
        return new Builder(url);
    }

    public static Builder builder(ApiVersion apiVersion, ServiceZone serviceZone) throws MalformedURLException {
        // The URL is resolved once, here, from the version and zone.
        return new Builder(LogApiUrls.getLogUrl(apiVersion, serviceZone));
    }

    public static class Builder {
        private URL url;
        private List<Map<String, Object>> data;

        private Builder(final URL url) {
            this.data = new ArrayList<Map<String, Object>>();
            this.url = url;
        }

        private Builder(final String url) throws MalformedURLException {
            // new URL throws MalformedURLException for an unparsable string, so a bad address
            // fails here, before any record is added.
            this(new URL(url));
        }

        public Builder add(Map<String, Object> value) {
            data.add(value);
            return this;
        }

        public Builder addAll(List<? extends Map<String, Object>> values) {
            data.addAll(values);
            return this;
        }

        public ApiRequest build() {
            Validate.notNull(url, "URL cannot be null.");
            Validate.notNull(data, "Data cannot be null.");
            // The null checks run first; an empty list is then rejected on its own, so every built
            // request has at least one record.
            if (data.isEmpty()) {
                throw new IllegalArgumentException("Data is empty.");
            }
            return new ApiRequest(url, data);
        }
    }
}

/*
 * Holds the settings of one HTTP call: target URL, method, read and connect timeouts, optional
 * headers and body. Callers get a Builder from newBuilder, chain its setters, then call build,
 * which checks URL and method before the builder's fields are copied into the request. The request
 * itself exposes only getters.
 */
package com.pridalio.android.http;

import com.pridalio.android.util.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DefaultHttpRequest implements HttpRequest {

    private URL url;
    private String method;
    private int readTimeout;
    private int connectTimeout;
    private Map<String, String> headers;
    private String body;

    private DefaultHttpRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.readTimeout = builder.readTimeout;
        this.connectTimeout = builder.connectTimeout;
        // The header map is passed by reference, not copied, so headers added to the same Builder
        // after build also show up in this request. It stays null when addHeader was never called.
        this.headers = builder.headers;
        this.body = builder.body;
    }

    @Override
    public URL getUrl() {
        return this.url;
    }

    @Override
    public String getMethod() {
        return this.method;
    }

    @Override
    public int getReadTimeout() {
        return this.readTimeout;
    }

    @Override
    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBody() {
        return this.body;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private URL url;
        private String method;
        /**
         * Both timeouts default to 5000 unless a setter overrides them. No range check is made, so
         * zero or negative values reach the request unchanged.
         */
        private int readTimeout = 5000;
        private int connectTimeout = 5000;
        private Map<String, String> headers;
        private String body;

        private Builder() {
        }

        public Builder setUrl(URL url) {
            this.url = url;
            return this;
        }

        /**
         * The URL constructor throws MalformedURLException for text it can't parse, and in that
         * case the previous url is left in place.
         */
        public Builder setUrl(String url) throws MalformedURLException {
            this.url = new URL(url);
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder addHeader(String key, String value) {
            // The map is created lazily on the first header, and a repeated key replaces the
            // earlier value.
            if (this.headers == null) {
                this.headers = new HashMap<>();
            }
            this.headers.put(key, value);
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public DefaultHttpRequest build() {
            Validate.notNull(url, "Url cannot be null.");
            Validate.notNullOrEmpty(method, "Method cannot be null or empty.");
            return new DefaultHttpRequest(this);
        }
    }
}

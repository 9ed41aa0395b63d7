/*
 * Describes an HTTP request assembled through its Builder. Callers set the URL, method, timeouts,
 * headers and body in any order. build() checks that a URL and a method are present before the
 * values are copied into a new request. The request exposes them only through the HttpRequest
 * getters and has no setters of its own.
 */
package com.pridalio.android.iap.http;

import com.pridalio.android.iap.util.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DefaultHttpRequest implements HttpRequest{

    private URL mUrl;
    private String mMethod;
    private int mReadTimeout;
    private int mConnectTimeout;
    private Map<String, String> mHeaders;
    private String mBody;

    /**
     * The values are copied one by one, but the header map is the builder's own object rather than
     * a copy. Headers added later through the same builder therefore also show up in requests it
     * has already built.
     */
    private DefaultHttpRequest(Builder builder) {
        this.mUrl = builder.mUrl;
        this.mMethod = builder.mMethod;
        this.mReadTimeout = builder.mReadTimeout;
        this.mConnectTimeout = builder.mConnectTimeout;
        this.mHeaders = builder.mHeaders;
        this.mBody = builder.mBody;
    }


    @Override
    public URL getUrl() {
        return mUrl;
    }

    @Override
    public String getMethod() {
        return mMethod;
    }

    @Override
    public int getReadTimeout() {
        return mReadTimeout;
    }

    @Override
    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns null when no header was ever added.
        return mHeaders;
    }

    @Override
    public String getBody() {
        return mBody;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
    @SuppressWarnings("squid:UnusedPrivateMethod")
    public static class Builder {
        private URL mUrl;
        private String mMethod;
        /**
         * Both timeouts default to 5000 unless a setter overrides them.
         */
        private int mReadTimeout = 5000;
        private int mConnectTimeout = 5000;
        private Map<String, String> mHeaders;
        private String mBody;

        private Builder() { }

        public Builder setUrl(URL url) {
            mUrl = url;
            return this;
        }

        /**
         * If the string is malformed, new URL throws before the field is assigned, so any URL set
         * earlier stays in place.
         */
        public Builder setUrl(String url) throws MalformedURLException {
            mUrl = new URL(url);
            return this;
        }

        public Builder setMethod(String method) {
            mMethod = method;
            return this;
        }

        public Builder setReadTimeout(int timeout) {
            mReadTimeout = timeout;
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            mConnectTimeout = timeout;
            return this;
        }

        public Builder addHeader(String key, String value) {
            // The map is created lazily on the first header. Adding the same key again replaces
            // its earlier value.
            if (mHeaders == null) {
                mHeaders = new HashMap<>();
            }

            mHeaders.put(key, value);
            return this;
        }

        public Builder setBody(String body) {
            mBody = body;
            return this;
        }

        /**
         * Only the URL and the method are checked through Validate. The headers and body may stay
         * null, and the method must also be non-empty.
         */
        public DefaultHttpRequest build() {
            Validate.notNull(mUrl, "Url cannot be null.");
            Validate.notNullOrEmpty(mMethod, "Method cannot be null or empty.");
            return new DefaultHttpRequest(this);
        }
    }
}

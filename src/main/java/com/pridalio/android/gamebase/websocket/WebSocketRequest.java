/*
 * Holds one API call sent over the web socket: fixed routing identifiers, optional parameter,
 * header and payload maps, a random transaction ID and a retry budget. WebSocketClient serializes
 * these fields into JSON and stores the response callback under the transaction ID.
 */
package com.pridalio.android.gamebase.websocket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WebSocketRequest {
    private final String mProductId;
    private final String mApiId;
    private final String mApiVersion;
    private final String mAppId;
    private Map<String, Object> mParameters;
    private Map<String, Object> mHeaders;
    private Map<String, Object> mPayload;

    private String mTransactionId;
    private int mRetryCount;

    public WebSocketRequest(String productId, String apiId, String apiVersion, String appId, int retryCount) {
        // A fresh random UUID per request, so each response can be matched to the callback
        // WebSocketClient stored under it.
        this.mTransactionId = UUID.randomUUID().toString();

        this.mProductId = productId;
        this.mApiId = apiId;
        this.mApiVersion = apiVersion;
        this.mAppId = appId;
        this.mRetryCount = retryCount;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getApiId() {
        return mApiId;
    }

    public String getApiVersion() {
        return mApiVersion;
    }

    public String getAppId() {
        return mAppId;
    }

    /**
     * Null until the first putParameter; the live map is returned, not a copy.
     */
    public Map<String, Object> getParameters() {
        return mParameters;
    }

    public void putParameter(String key, Object value) {
        if (mParameters == null) {
            mParameters = new HashMap<>();
        }
        this.mParameters.put(key, value);
    }

    /**
     * When this map exists, WebSocketClient.send adds the transaction ID header to it directly.
     */
    public Map<String, Object> getHeaders() {
        return mHeaders;
    }

    public void putHeader(String key, Object value) {
        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }
        this.mHeaders.put(key, value);
    }

    public Map<String, Object> getPayload() {
        return mPayload;
    }

    public void putPayload(String key, Object value) {
        if (mPayload == null) {
            mPayload = new HashMap<>();
        }
        this.mPayload.put(key, value);
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * Stops at zero: with a retryCount of 2, two calls reach 0 and further calls leave it there; a
     * negative start is never changed.
     */
    public void decreaseRetryCount() {
        if (mRetryCount > 0) {
            mRetryCount--;
        }
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public boolean isNeedRetry() {
        return mRetryCount > 0;
    }
}

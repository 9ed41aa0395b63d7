/*
 * Read-only view of a request string sent from Unity, parsed once in the constructor. Accessors
 * use the lenient opt methods, so missing fields yield defaults rather than exceptions: a missing
 * uri gives an empty string and a missing payload gives null. The header is wrapped on first use
 * and cached.
 */
package com.pridalio.android.unity.core;

import org.json.JSONException;
import org.json.JSONObject;

class UnityMessage {
    /**
     * Throws JSONException when the string is not a JSON object; this is the only point where
     * parsing can fail.
     */
    UnityMessage(String json) throws JSONException {
        mOriginJson = new JSONObject(json);
    }

    public String getUri() {
        return mOriginJson.optString("uri");
    }

    String getTransactionId() {
        return getHeader().getTransactionId();
    }

    JSONObject getPayload() {
        return mOriginJson.optJSONObject("payload");
    }

    // ================================================================================
    // Private Methods
    // ================================================================================

    private Header getHeader() {
        if (mHeader == null) {
            mHeader = new Header(mOriginJson.optJSONObject("header"));
        }

        return mHeader;
    }

    // ================================================================================
    // Override Methods
    // ================================================================================

    @Override
    public String toString() {
        return mOriginJson.toString();
    }

    // ================================================================================
    // Request.Header
    // ================================================================================

    private static class Header {
        private Header(JSONObject headerJson) {
            mHeaderJson = headerJson;
        }

        private String getTransactionId() {
            // An absent transactionId yields an empty string.
            return mHeaderJson.optString("transactionId");
        }

        private JSONObject mHeaderJson;
    }

    // ================================================================================
    // Members
    // ================================================================================

    private JSONObject mOriginJson;
    private Header mHeader;
}

package com.pridalio.android.pushsdk.http;

import org.json.JSONObject;

/**
 * What a request got back: the HTTP status and JSON body, or the error that stopped it.
 */
public final class HttpResponse2 {
    public final int statusCode;
    public final JSONObject json;
    public final Throwable error;

    HttpResponse2(int statusCode, JSONObject json, Throwable error) {
        this.statusCode = statusCode;
        this.json = json;
        this.error = error;
    }

    /**
     * True when the server answered with a readable body.
     */
    public boolean isSuccess() {
        return error == null;
    }

    /**
     * The body's "header" object; without one, the HTTP status decides.
     */
    public ResponseHeader getHeader() {
        JSONObject header = json != null ? json.optJSONObject("header") : null;
        if (header != null) {
            return new ResponseHeader(header.optBoolean("isSuccessful"), header.optInt("resultCode"),
                    header.optString("resultMessage"));
        }
        boolean ok = statusCode >= 200 && statusCode < 300;
        return new ResponseHeader(ok, ok ? 0 : statusCode, "HTTP " + statusCode);
    }

    @Override
    public String toString() {
        return "HttpResponse2{statusCode=" + statusCode + ", json=" + json + ", error=" + error + "}";
    }

    public static final class ResponseHeader {
        public final boolean successful;
        public final int resultCode;
        public final String resultMessage;

        ResponseHeader(boolean successful, int resultCode, String resultMessage) {
            this.successful = successful;
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
        }

        @Override
        public String toString() {
            return "{isSuccessful=" + successful + ", resultCode=" + resultCode + ", resultMessage=" + resultMessage + "}";
        }
    }
}

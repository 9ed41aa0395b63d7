/*
 * Builds one request from a URL, an optional JSON body and a timeout. execute runs it on the
 * calling thread and folds IO and JSON failures into an HttpResponse2 instead of throwing.
 * PushRequest reads that response, and errorCode maps its error to a PushSdk code.
 */
package com.pridalio.android.pushsdk.http;

import com.pridalio.android.iap.http.DefaultHttpRequest;
import com.pridalio.android.iap.http.HttpClient;
import com.pridalio.android.iap.http.HttpRequest;
import com.pridalio.android.iap.http.HttpResponse;
import com.pridalio.android.pushsdk.PushSdk;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One synchronous JSON request: GET, or POST with a JSON object or array, sent by the SDK's
 * {@link HttpClient}.
 */
public final class HttpConnection {
    private final String url;
    /**
     * Null means GET; a JSONObject or JSONArray means POST, with its toString as the body.
     */
    private final Object body;
    private final int timeoutMillis;

    private HttpConnection(String url, Object body, int timeoutMillis) {
        this.url = url;
        this.body = body;
        this.timeoutMillis = timeoutMillis;
    }

    public static HttpConnection create(String url, int timeoutMillis) {
        return new HttpConnection(url, null, timeoutMillis);
    }

    public static HttpConnection createWithBody(String url, JSONObject body, int timeoutMillis) {
        return new HttpConnection(url, body, timeoutMillis);
    }

    public static HttpConnection createWithBody(String url, JSONArray body, int timeoutMillis) {
        return new HttpConnection(url, body, timeoutMillis);
    }

    public HttpResponse2 execute() {
        try {
            // The one timeout serves both connecting and reading.
            DefaultHttpRequest.Builder request = DefaultHttpRequest.newBuilder().setUrl(url)
                    .setMethod(body != null ? "POST" : "GET")
                    .setConnectTimeout(timeoutMillis).setReadTimeout(timeoutMillis)
                    .addHeader("Accept", HttpRequest.CONTENT_TYPE_JSON);
            if (body != null) {
                request.addHeader(HttpRequest.HEADER_CONTENT_TYPE, "application/json; charset=utf-8").setBody(body.toString());
            }
            HttpResponse response = HttpClient.execute(request.build());
            // A null, empty or blank body gives json null but no error. isSuccess is then true,
            // and the HTTP status alone decides the header.
            String text = response.getBody() == null ? "" : response.getBody();
            return new HttpResponse2(response.getCode(), text.trim().isEmpty() ? null : new JSONObject(text), null);
        } catch (IOException | JSONException e) {
            return new HttpResponse2(0, null, e);
        }
    }

    /**
     * The PushSdk error code for a failed request.
     */
    static int errorCode(Throwable error) {
        // Any error other than a JSONException counts as a network failure.
        return error instanceof JSONException ? PushSdk.ERROR_PARSE_JSON_FAIL : PushSdk.ERROR_NETWORK_FAIL;
    }
}

package com.pridalio.android.pushsdk.http;

import com.pridalio.android.pushsdk.PushSdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One synchronous JSON request: GET, or POST with a JSON object or array.
 */
public final class HttpConnection {
    private final String url;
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
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : read(in);
            return new HttpResponse2(status, text.trim().isEmpty() ? null : new JSONObject(text), null);
        } catch (IOException | JSONException e) {
            return new HttpResponse2(0, null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The PushSdk error code for a failed request.
     */
    static int errorCode(Throwable error) {
        return error instanceof JSONException ? PushSdk.ERROR_PARSE_JSON_FAIL : PushSdk.ERROR_NETWORK_FAIL;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}

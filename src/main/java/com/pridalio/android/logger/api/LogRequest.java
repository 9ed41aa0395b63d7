/*
 * Turns an ApiRequest into a JSON POST for the HTTP client. The constructor serializes every
 * record map into a JSONArray string once, and the HttpRequest getters then return a fixed method,
 * timeouts and headers. Each record becomes one JSON object whose keys have spaces replaced by
 * underscores. Map values stored under keys that begin with an underscore are merged into that
 * object rather than nested.
 */
package com.pridalio.android.logger.api;

import com.pridalio.android.http.HttpRequest;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogRequest implements HttpRequest {

    private static final int READ_TIMEOUT_MS = 5 * 1000;
    private static final int CONNECT_TIMEOUT_MS = 5 * 1000;

    private final URL url;
    private final String body;

    public LogRequest(final ApiRequest request) throws JSONException {
        url = request.getUrl();
        // The body is built eagerly, so a JSONException from a bad value surfaces at construction,
        // not at send time.
        body = buildJsonArray(request.getData());
    }

    private String buildJsonArray(List<Map<String, Object>> values) throws JSONException {
        JSONArray array = new JSONArray();
        for (Map<String, Object> value : values) {
            array.put(buildJsonObject(value));
        }
        return array.toString();
    }

    private JSONObject buildJsonObject(Map<String, Object> value) throws JSONException {
        JSONObject object = new JSONObject();
        List<Map> extraMaps = new ArrayList<Map>();
        for (String key : value.keySet()) {
            Object item = value.get(key);

            /*
             * Map values under keys starting with '_' are flattened into the top-level object.
             */
            if (item instanceof Map && key.length() > 0 && key.charAt(0) == '_') {
                extraMaps.add((Map) item);
            } else {
                // Keys are trimmed before spaces are encoded, so " a b " becomes "a_b".
                object.put(encodeKey(key.trim()), item);
            }
        }

        // Flattened maps are merged only after all ordinary keys, so regular fields keep their
        // names on a clash. A clashing sub-key is renamed instead: sub-key "level" becomes
        // "reserved_level" when "level" already exists.
        for (Map item : extraMaps) {
            for (Object subKey : item.keySet()) {
                // Sub-keys are cast to String, so a flattened map needs string keys or a
                // ClassCastException is thrown.
                String key = encodeKey(((String) subKey).trim());
                if (object.has(key)) {
                    key = "reserved_" + key;
                }

                object.put(key, item.get(subKey));
            }
        }

        return object;
    }

    private static String encodeKey(final String key) {
        return key.replace(' ', '_');
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public String getMethod() {
        return "POST";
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
        // A new map is built on each call, so changing the returned headers does not affect later
        // calls.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        String str;
        try {
            str = new JSONObject()
                    .putOpt("url", url)
                    .putOpt("body", new JSONArray(body))
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            str = super.toString();
        }
        return str;
    }
}

/*
 * Converts between JSONObject or JSON text and Map<String, Object> by delegating each direction to
 * Json. jsonObjectToMap and jsonStringFromMap are aliases of toMap and toJSONString.
 */
package com.pridalio.android.gamebase.base;

import com.pridalio.android.util.Json;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map and JSON conversions for the SDK, on top of com.pridalio.android.util.Json. A null map gives
 * null.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        return new Json(jsonObject).toMap();
    }

    public static Map<String, Object> toMap(String jsonString) throws JSONException {
        return new Json(jsonString).toMap();
    }

    public static Map<String, Object> jsonObjectToMap(JSONObject jsonObject) throws JSONException {
        return toMap(jsonObject);
    }

    /**
     * The parameter is typed Object and cast without a check, so an argument that is not a Map
     * fails with ClassCastException at runtime instead of at compile time.
     */
    @SuppressWarnings("unchecked")
    public static Object toJSONObject(Object map) throws JSONException {
        return map == null ? null : new Json((Map<String, Object>) map).toJsonObject();
    }

    public static String toJSONString(Object map) throws JSONException {
        // Goes through toJSONObject so that a null map returns null here as well, instead of
        // calling toString on null.
        Object jsonObject = toJSONObject(map);
        return jsonObject == null ? null : jsonObject.toString();
    }

    public static String jsonStringFromMap(Map<String, Object> map) throws JSONException {
        return toJSONString(map);
    }
}

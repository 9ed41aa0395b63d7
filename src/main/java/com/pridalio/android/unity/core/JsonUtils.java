/*
 * Static helpers that put a value into a JSONObject and swallow any JSONException, so callers can
 * chain inserts without try blocks. Each returns the object it was given, because put returns that
 * same instance, whether or not the put succeeded.
 */
package com.pridalio.android.unity.core;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static JSONObject putStringSafe(JSONObject jsonObject, String name, String value)
    {
        JSONObject jsonObj = jsonObject;
        try {
            // A null value is stored as an empty string, so the key is always written with a
            // string.
            jsonObj = jsonObject.put(name, value == null ? "" : value);
        } catch (JSONException e) {
            // ignore
        }
        return jsonObj;
    }

    public static JSONObject putLongSafe(JSONObject jsonObject, String name, long value)
    {
        JSONObject jsonObj = jsonObject;
        try {
            jsonObj = jsonObject.put(name, value);
        } catch (JSONException e) {
            // ignore
        }
        return jsonObj;
    }

    public static JSONObject putJSONObjectSafe(JSONObject rootJsonObj, String name, JSONObject jsonObject) {
        JSONObject jsonObj = rootJsonObj;
        try {
            jsonObj = rootJsonObj.put(name, jsonObject);
        } catch (JSONException e) {
            // ignore
        }
        return jsonObj;
    }

    private JsonUtils() {

    }
}

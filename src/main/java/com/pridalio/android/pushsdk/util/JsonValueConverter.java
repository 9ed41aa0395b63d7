package com.pridalio.android.pushsdk.util;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonValueConverter {
    private JsonValueConverter() {
    }

    /**
     * Convert object to JSON compatible types. if argument is JSON compatible
     * type e.g. String, Integer(Int32), JSONObject, JSONArray then same object
     * will be returned.</br> In case the type is Collection type, return
     * JSONArray. In case the type is Map type, return JSONObject. In case
     * java.* object type, return toString() string. Otherwise return null.
     *
     * @param source Java object which to be converted to JSON compatible object
     * @return JSON compatible object
     */
    public static Object toJsonCompatible(Object source) {
        // Java null becomes JSONObject.NULL, so the key is kept as an explicit JSON null rather
        // than dropped.
        if (source == null) {
            source = JSONObject.NULL;
        } else if (source instanceof JSONArray || source instanceof JSONObject
                || source.equals(JSONObject.NULL)) {
            // keep same
        } else {
            try {
                if (source instanceof Collection<?>) {
                    source = new JSONArray((Collection<?>) source);
                } else if (source instanceof Map<?, ?>) {
                    source = new JSONObject((Map<?, ?>) source);
                } else if (source instanceof Boolean || source instanceof Byte
                        || source instanceof Character
                        || source instanceof Double || source instanceof Float
                        || source instanceof Integer || source instanceof Long
                        || source instanceof Short || source instanceof String) {
                    // keep same
                } else {
                    // Any object outside java.* packages maps to null. Because this runs inside
                    // the try, a class with no package also ends as null rather than throwing.
                    String packageName = source.getClass().getPackage().getName();
                    if (packageName.startsWith("java.")) {
                        source = source.toString();
                    } else {
                        source = null;
                    }
                }
            } catch (Exception e) {
                // Any failure while converting a collection or map also yields null.
                source = null;
            }
        }

        return source;
    }
}

/*
 * Converts between org.json trees and plain Java maps and lists, and prints them. A Json holds one
 * JSONObject or JSONArray, chosen by the constructor. Map and Collection input is converted
 * eagerly and recursively by wrapMap, wrapCollection and wrapValue. toMap and toList walk the tree
 * back through unwrapObject, unwrapArray and unwrapValue. The to- methods cast the held value, so
 * asking for the other shape throws ClassCastException.
 */
package com.pridalio.android.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {

    /**
     * Json이 담고 있는 값으로, JSONObject 또는 JSONArray가 된다.
     */
    private final Object value;

    /**
     * With no argument, the held value is an empty JSON object.
     */
    public Json() {
        this.value = new JSONObject();
    }

    public Json(JSONObject json) {
        this.value = json;
    }

    public Json(JSONArray json) {
        this.value = json;
    }

    public Json(Map<String, Object> map) throws JSONException {
        this(wrapMap(map));
    }

    public Json(Collection<?> collection) throws JSONException {
        this(wrapCollection(collection));
    }

    /**
     * Text is always parsed as an object, so the text of a JSON array throws JSONException here.
     */
    public Json(String json) throws JSONException {
        this.value = new JSONObject(json);
    }

    /**
     * <code>JSONObject</code>로 변환한다.
     *
     * @return 변환된 {@code JSONObject}
     * @exception java.lang.ClassCastException 저장하고 있는 값이 <code>JSONArray</code>인 경우
     */
    public JSONObject toJsonObject() {
        return (JSONObject) this.value;
    }

    /**
     * <code>JSONArray</code>로 변환한다.
     *
     * @return 변환된 {@code JSONArray}
     * @exception java.lang.ClassCastException 저장하고 있는 값이 <code>JSONObject</code>인 경우
     */
    public JSONArray toJsonArray() {
        return (JSONArray) this.value;
    }

    /**
     * Keys must really be Strings; the generic cast is unchecked, so another key type fails with
     * ClassCastException when it is assigned to key.
     */
    private static JSONObject wrapMap(Map<String, Object> inMap) throws JSONException {
        JSONObject outMap = new JSONObject();
        Iterator<String> iterator = inMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = wrapValue(inMap.get(key));
            outMap.put(key, value);
        }
        return outMap;
    }

    private static JSONArray wrapCollection(Collection<?> inList) throws JSONException {
        JSONArray outArray = new JSONArray();
        Iterator<?> iterator = inList.iterator();
        while (iterator.hasNext()) {
            Object value = wrapValue(iterator.next());
            outArray.put(value);
        }
        return outArray;
    }

    /**
     * Only Map and List values are walked into; every other value, a Set included, goes to put
     * unchanged. For example, a map {"a": [1, {"b": 2}]} becomes a JSONObject whose "a" is a
     * JSONArray holding 1 and a JSONObject.
     */
    private static Object wrapValue(Object value) throws JSONException {
        if (value instanceof Map) {
            value = wrapMap((Map<String, Object>) value);
        }
        else if (value instanceof List<?>) {
            value = wrapCollection((List<?>) value);
        }
        return value;
    }

    public Map<String, Object> toMap() throws JSONException {
        return unwrapObject((JSONObject) this.value);
    }

    public List<Object> toList() throws JSONException {
        return unwrapArray((JSONArray) this.value);
    }

    /**
     * The result is a HashMap, so key order from the JSON object is not kept.
     */
    private static Map<String, Object> unwrapObject(JSONObject inMap) throws JSONException {
        Map<String, Object> outMap = new HashMap<String, Object>();
        Iterator<String> iterator = inMap.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = inMap.get(key);
            outMap.put(key, unwrapValue(value));
        }
        return outMap;
    }

    private static List<Object> unwrapArray(JSONArray inList) throws JSONException {
        List<Object> outArray = new ArrayList<Object>();
        for (int i = 0; i < inList.length(); ++i) {
            Object value = inList.get(i);
            outArray.add(unwrapValue(value));
        }
        return outArray;
    }

    /**
     * JSONObject.NULL becomes Java null, so a JSON null shows up in the map or list as a null
     * entry.
     */
    private static Object unwrapValue(Object value) throws JSONException {
        if (value == JSONObject.NULL) {
            value = null;
        }
        else if (value instanceof JSONObject) {
            value = unwrapObject((JSONObject) value);
        }
        else if (value instanceof JSONArray) {
            value = unwrapArray((JSONArray) value);
        }
        return value;
    }

    /**
     * Nesting is indented two spaces per level; if printing throws, the stack trace is printed and
     * the compact toString form is returned.
     */
    public String toJsonPrettyString() {
        try {
            if (value instanceof JSONObject) {
                return ((JSONObject) value).toString(2);
            }

            if (value instanceof JSONArray) {
                return ((JSONArray) value).toString(2);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value.toString();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}

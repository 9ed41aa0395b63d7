package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;

/**
 * Base of the SDK's data objects: JSON in and out with Gson, by field name.
 */
public class ValueObject {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public String toJsonString() {
        return GSON.toJson(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}

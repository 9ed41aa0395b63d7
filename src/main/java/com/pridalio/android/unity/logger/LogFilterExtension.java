package com.pridalio.android.unity.logger;

import com.pridalio.android.logger.filter.LogFilter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A log filter as Unity reads it: its name and whether it is enabled.
 */
public final class LogFilterExtension {
    private LogFilterExtension() {
    }

    public static JSONObject toJsonObject(LogFilter filter) {
        try {
            return new JSONObject().put("name", filter.getName()).put("enabled", filter.isEnabled());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}

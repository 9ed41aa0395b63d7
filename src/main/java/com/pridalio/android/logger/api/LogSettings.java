/*
 * Parses the server's JSON text once, in the constructor, and reads each value only when its
 * getter is called. Bad text therefore fails at construction, while a missing or mistyped key
 * fails only in the getter that wants it. The three filter getters each read a flag and a value
 * and return them together in a small holder with final fields.
 */
package com.pridalio.android.logger.api;

import com.pridalio.android.logger.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings server's answer, read by typed getters; each throws JSONException when its key is
 * missing or of another type. Keys: apiVersion, enabledNormalLog, enabledSessionLog,
 * enabledCrashLog, enabledLogLevelFilter, filterLogLevel, enabledLogTypeFilter, filterLogTypes,
 * enabledDuplicateLogFilter, duplicateLogExpireTime (seconds), enabledNetworkInsights,
 * networkInsightsUrls.
 */
public class LogSettings {
    private final JSONObject json;

    LogSettings(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getApiVersion() throws JSONException {
        return json.getString("apiVersion");
    }

    public boolean isEnabledNormalLog() throws JSONException {
        return json.getBoolean("enabledNormalLog");
    }

    public boolean isEnabledSessionLog() throws JSONException {
        return json.getBoolean("enabledSessionLog");
    }

    public boolean isEnabledCrashLog() throws JSONException {
        return json.getBoolean("enabledCrashLog");
    }

    public boolean isEnabledNetworkInsights() throws JSONException {
        return json.getBoolean("enabledNetworkInsights");
    }

    public List<String> getNetworkInsightsUrls() throws JSONException {
        return strings(json.getJSONArray("networkInsightsUrls"));
    }

    public LogLevelFilterSettings getLogLevelFilterSettings() throws JSONException {
        // The level name must match a LogLevel constant exactly; otherwise valueOf throws
        // IllegalArgumentException, not JSONException.
        return new LogLevelFilterSettings(json.getBoolean("enabledLogLevelFilter"),
                LogLevel.valueOf(json.getString("filterLogLevel")));
    }

    public LogTypeFilterSettings getLogTypeFilterSettings() throws JSONException {
        return new LogTypeFilterSettings(json.getBoolean("enabledLogTypeFilter"),
                strings(json.getJSONArray("filterLogTypes")));
    }

    public DuplicateLogFilterSettings getDuplicateLogFilterSettings() throws JSONException {
        return new DuplicateLogFilterSettings(json.getBoolean("enabledDuplicateLogFilter"),
                json.getLong("duplicateLogExpireTime"));
    }

    /**
     * Reads the array in index order into a new list; an empty array gives an empty list.
     */
    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * The level filter's flag and level, read together by getLogLevelFilterSettings.
     */
    public static class LogLevelFilterSettings {
        private final boolean enabled;
        private final LogLevel level;

        LogLevelFilterSettings(boolean enabled, LogLevel level) {
            this.enabled = enabled;
            this.level = level;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public LogLevel getLevel() {
            return level;
        }
    }

    /**
     * The type filter's flag and type names, in the order the server lists them.
     */
    public static class LogTypeFilterSettings {
        private final boolean enabled;
        private final List<String> types;

        LogTypeFilterSettings(boolean enabled, List<String> types) {
            this.enabled = enabled;
            this.types = types;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public List<String> getTypes() {
            return types;
        }
    }

    /**
     * The duplicate filter's flag and window. The window stays in seconds here, so whoever hands
     * it to a filter that counts milliseconds must convert it.
     */
    public static class DuplicateLogFilterSettings {
        private final boolean enabled;
        private final long expireTime;

        DuplicateLogFilterSettings(boolean enabled, long expireTime) {
            this.enabled = enabled;
            this.expireTime = expireTime;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /** Seconds. */
        public long getExpireTime() {
            return expireTime;
        }
    }
}

/*
 * Turns a logger entry into the JSON object that the Unity side reads. It copies the entry's type,
 * level name, message, creation time and transaction id under fixed keys, and nests the user
 * fields as an object when the entry has any.
 */
package com.pridalio.android.unity.logger;

import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.unity.core.JsonUtils;
import com.pridalio.android.util.Json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A log entry as Unity reads it: logType, logLevel, body, createTime, transactionID, userFields.
 */
public final class LogEntryExtension {
    private LogEntryExtension() {
    }

    public static JSONObject toJsonObject(LogEntry log) {
        JSONObject json = new JSONObject();
        JsonUtils.putStringSafe(json, "logType", log.getLogType());
        JsonUtils.putStringSafe(json, "logLevel", log.getLogLevel().name());
        JsonUtils.putStringSafe(json, "body", log.getLogMessage());
        JsonUtils.putLongSafe(json, "createTime", log.getCreateTime());
        JsonUtils.putStringSafe(json, "transactionID", log.getTransactionId());
        // The null check keeps the "userFields" key absent, not empty, for entries without user
        // fields.
        if (log.getUserFields() != null) {
            try {
                JsonUtils.putJSONObjectSafe(json, "userFields", new Json(log.getUserFields()).toJsonObject());
            } catch (JSONException e) {
                // user fields that JSON cannot hold are left out
            }
        }
        return json;
    }
}

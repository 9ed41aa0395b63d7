/*
 * Reads JSON without throwing. parseJsonSafely turns malformed text into an empty object, so
 * getMessageId returns an empty string whenever the text is invalid or lacks messageId.
 */
package com.pridalio.android.pushsdk.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    public static String getMessageId(String jsonMessage) {
        String messageId = "";
        try {
            JSONObject messageJson = parseJsonSafely(jsonMessage);
            messageId = messageJson.getString("messageId");
        } catch (JSONException ignored) {
        }
        return messageId;
    }

    public static JSONObject parseJsonSafely(String message) {
        try {
            return new JSONObject(message);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}

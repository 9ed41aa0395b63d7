/*
 * Represents one outcome of a logging API call: a numeric code, a message and an optional map of
 * extra fields. Code 0 is the only success value. Every other code counts as failure, including
 * the network, server and unknown error constants. LogResponse builds one of these per server
 * result entry, and LoggingException wraps one.
 */
package com.pridalio.android.logger.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NETWORK_ERROR = 1;
    public static final int CODE_SERVER_ERROR = 2;
    public static final int CODE_UNKNOWN_ERROR = 9;

    private final int code;
    private final String message;
    private final Map<String, Object> extras;

    /**
     * The two-argument form leaves extras null, and both getExtraString and toString handle that
     * case.
     */
    ApiResult(int code, String message) {
        this(code, message, null);
    }

    ApiResult(int code, String message, Map<String, Object> extras) {
        this.code = code;
        this.message = message;
        this.extras = extras;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public String getExtraString(String key) {
        if (extras == null) {
            return null;
        }

        Object obj = extras.get(key);
        // Non-string values such as numbers give null rather than being converted to text.
        return obj instanceof String ? (String) obj : null;
    }

    @Override
    public String toString() {
        String str;
        try {
            // The extras map goes through JSONObject's map constructor, and null extras leave the
            // key out.
            str = new JSONObject()
                    .put("code", code)
                    .putOpt("message", message)
                    .putOpt("extras", extras != null ? new JSONObject(extras) : null)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            str = super.toString();
        }
        return str;
    }
}

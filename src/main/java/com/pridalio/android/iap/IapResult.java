/*
 * Immutable pair of result code and message for a billing operation. Code 0 means success, and
 * every other value, negative ones included, means failure.
 */
package com.pridalio.android.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the result of an in-app billing operation.
 */
public class IapResult {

    public static final int SUCCESS_CODE = 0;

    private final int code;
    private final String message;

    public IapResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == SUCCESS_CODE;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        String data;
        // putOpt skips a null message, so the JSON then holds only the code key. On a
        // JSONException the default Object text is returned instead.
        try {
            data = new JSONObject()
                    .putOpt("code", code)
                    .putOpt("message", message)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            data = super.toString();
        }
        return data;
    }
}

/*
 * Wraps one entry of the collector's resultList and exposes its success flag, code and message.
 */
package com.pridalio.android.iap.logger.internal.api;

import org.json.JSONException;
import org.json.JSONObject;

public class LoggingResult {

    private static final String IS_SUCCESSFUL_KEY = "isSuccessful";
    private static final String RESULT_CODE_KEY = "resultCode";
    private static final String RESULT_MESSAGE_KEY = "resultMessage";

    private final JSONObject mJsonObject;

    /* package */ LoggingResult(JSONObject dataFields) {
        mJsonObject = dataFields;
    }

    public boolean isSuccessful() throws JSONException {
        return mJsonObject.getBoolean(IS_SUCCESSFUL_KEY);
    }

    public int getCode() throws JSONException {
        return mJsonObject.getInt(RESULT_CODE_KEY);
    }

    public String getMessage() throws JSONException {
        return mJsonObject.getString(RESULT_MESSAGE_KEY);
    }
}

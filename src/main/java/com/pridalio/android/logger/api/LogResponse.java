/*
 * Parses the logging API's JSON reply. The constructor reads a header object for the success flag,
 * result code and message. Only when the flag is true does it walk body.data.resultList, making
 * one ApiResult per entry. The whole parsed object is kept so that toString can print it.
 */
package com.pridalio.android.logger.api;

import com.pridalio.android.util.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogResponse {

    private static final String KEY_IS_SUCCESSFUL = "isSuccessful";
    private static final String KEY_RESULT_CODE = "resultCode";
    private static final String KEY_RESULT_MESSAGE = "resultMessage";
    private static final String KEY_HEADER = "header";
    private static final String KEY_BODY = "body";
    private static final String KEY_DATA = "data";
    private static final String KEY_RESULT_LIST = "resultList";

    private final boolean successful;
    private final int resultCode;
    private final String resultMessage;
    /**
     * This field is not final because it is assigned only on success. It stays null when the
     * header reports failure, so callers of getResults must check for null.
     */
    private List<ApiResult> results;

    private final JSONObject json;

    public LogResponse(final String message) throws JSONException {
        json = new JSONObject(message);

        // The get accessors throw JSONException when a key is missing or has the wrong type, so a
        // malformed header fails construction.
        JSONObject header = json.getJSONObject(KEY_HEADER);
        successful = header.getBoolean(KEY_IS_SUCCESSFUL);
        resultCode = header.getInt(KEY_RESULT_CODE);
        resultMessage = header.getString(KEY_RESULT_MESSAGE);

        if (successful) {
            results = parseResults(json);
        }
    }

    private static List<ApiResult> parseResults(JSONObject rootObject) throws JSONException {
        JSONArray array = rootObject.getJSONObject(KEY_BODY)
                .getJSONObject(KEY_DATA)
                .getJSONArray(KEY_RESULT_LIST);

        List<ApiResult> results = new ArrayList<ApiResult>();
        // A missing segment of the body.data.resultList path throws JSONException, while an empty
        // list yields an empty results list.
        for (int i = 0; i < array.length(); ++i) {
            JSONObject object = array.getJSONObject(i);
            int code = object.getInt(KEY_RESULT_CODE);
            String message = object.getString(KEY_RESULT_MESSAGE);
            // The whole entry object, code and message included, is handed to Json to form the
            // extras map.
            Map<String, Object> extras = new Json(object).toMap();

            results.add(new ApiResult(code, message, extras));
        }

        return results;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public List<ApiResult> getResults() {
        return results;
    }

    @Override
    public String toString() {
        String str;
        try {
            str = json.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            // Falls back to the compact form if indenting fails.
            str = json.toString();
        }
        return str;
    }
}

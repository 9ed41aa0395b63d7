/*
 * Reads the collector's JSON reply. The reply carries a header (success flag, result code,
 * message) and a body.data.resultList array of per-entry results. The header object is looked up
 * once and then cached, while results are wrapped fresh on each getResults call. Every accessor
 * reports a missing key or a wrong type as a JSONException.
 */
package com.pridalio.android.iap.logger.internal.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggingResponseBody {

    private static final String HEADER_KEY = "header";

    private static final String IS_SUCCESSFUL_KEY = "isSuccessful";
    private static final String RESULT_CODE_KEY = "resultCode";
    private static final String RESULT_MESSAGE_KEY = "resultMessage";

    private static final String BODY_KEY = "body";
    private static final String DATA_KEY = "data";
    private static final String RESULT_LIST_KEY = "resultList";

    private Header mHeader;
    private final JSONObject mJsonObject;

    private static final class Header {

        private final JSONObject mJsonObject;

        private Header(JSONObject jsonObject) {
            mJsonObject = jsonObject;
        }

        private boolean isSuccessful() throws JSONException {
            return mJsonObject.getBoolean(IS_SUCCESSFUL_KEY);
        }

        private int getResultCode() throws JSONException {
            return mJsonObject.getInt(RESULT_CODE_KEY);
        }

        private String getResultMessage() throws JSONException {
            return mJsonObject.getString(RESULT_MESSAGE_KEY);
        }
    }

    /**
     * Parses eagerly, so a body that is not a JSON object fails here rather than in the getters.
     */
    public LoggingResponseBody(String json) throws JSONException {
        mJsonObject = new JSONObject(json);
    }

    public boolean isSuccessful() throws JSONException {
        return getHeader().isSuccessful();
    }

    public int getCode() throws JSONException {
        return getHeader().getResultCode();
    }

    public String getMessage() throws JSONException {
        return getHeader().getResultMessage();
    }

    /**
     * Caches the header wrapper after the first successful lookup; a reply without a header object
     * throws on every header accessor, since nothing gets cached.
     */
    private Header getHeader() throws JSONException {
        if (mHeader == null) {
            mHeader = new Header(mJsonObject.getJSONObject(HEADER_KEY));
        }

        return mHeader;
    }

    /**
     * Returns null, not an empty list, when resultList has no elements; getJSONObject and
     * getJSONArray throw JSONException when body, data or resultList is absent.
     */
    public List<LoggingResult> getResults() throws JSONException {
        List<LoggingResult> resultList = null;

        JSONObject body = mJsonObject.getJSONObject(BODY_KEY);
        if (body != null) {
            JSONObject data = body.getJSONObject(DATA_KEY);
            if (data != null) {
                JSONArray resultListJsonArray = data.getJSONArray(RESULT_LIST_KEY);
                if (resultListJsonArray != null && resultListJsonArray.length() > 0) {
                    resultList = new ArrayList<>();
                    // Results are copied in server order, and their count is whatever the server
                    // sent, not the size of the batch.
                    for (int i = 0; i < resultListJsonArray.length(); i++) {
                        JSONObject jsonObject = resultListJsonArray.getJSONObject(i);
                        resultList.add(new LoggingResult(jsonObject));
                    }
                }
            }
        }

        return resultList;
    }
}

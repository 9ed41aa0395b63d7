/*
 * Finds the "richMessage" value in a Bundle, a JSON string or a string Map, parses that value as
 * its own JSON object and hands it to RichMessage.from. Every entry point returns null when the
 * key is absent, the value is empty or the JSON can't be parsed, logging the parse error. A
 * non-null result may still have all its parts null.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.pridalio.android.pushsdk.internal.Logger2;

public class RichMessageFactory {

    /* ********************************************************************************************
     * Constant definitions
     * ******************************************************************************************** */

    private static final String KEY_RICH_MESSAGE = "richMessage";

    /* ********************************************************************************************
     * Method definitions
     * ******************************************************************************************** */

    // region Method definitions

    public static RichMessage fromBundle(Bundle bundle) {
        RichMessage richMessage = null;

        // A missing key returns null without logging anything.
        if (bundle.containsKey(KEY_RICH_MESSAGE)) {
            final String stringRichMessage = bundle.getString(KEY_RICH_MESSAGE);

            // Null and empty values are treated as absent, giving null.
            if (!TextUtils.isEmpty(stringRichMessage)) {
                try {
                    // The value is a JSON string nested inside the carrier, so it gets parsed a
                    // second time here.
                    richMessage = RichMessage.from(new JSONObject(stringRichMessage));
                } catch (JSONException e) {
                    // Bad JSON is logged and the method returns null instead of throwing.
                    Logger2.logException("richMessage in Bundle is invalid json", e);
                }
            }
        }

        return richMessage;
    }

    /**
     * Unlike the other two entry points, the whole input is JSON first, and the richMessage field
     * is read out of it as text.
     */
    public static RichMessage fromJsonString(String data) {
        RichMessage richMessage = null;
        JSONObject json;

        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            Logger2.logException("input string is invalid json", e);
            // Input that fails to parse returns null straight away, before any key lookup.
            return richMessage;
        }

        if (json.has(KEY_RICH_MESSAGE)) {
            // optString gives the field's text, so a value that is a JSON string holding an object
            // parses the same way in the next step.
            final String stringRichMessage = json.optString(KEY_RICH_MESSAGE);

            if (!TextUtils.isEmpty(stringRichMessage)) {
                try {
                    richMessage = RichMessage.from(new JSONObject(stringRichMessage));
                } catch (JSONException e) {
                    // A bad inner JSON is logged and the method still returns null.
                    Logger2.logException("richMessage in String is invalid json", e);
                }
            }
        }

        return richMessage;
    }

    public static RichMessage fromMap(Map<String, String> data) {
        RichMessage richMessage = null;

        // Same flow as fromBundle, reading from a Map of strings instead.
        if (data.containsKey(KEY_RICH_MESSAGE)) {
            final String stringRichMessage = data.get(KEY_RICH_MESSAGE);

            if (!TextUtils.isEmpty(stringRichMessage)) {
                try {
                    richMessage = RichMessage.from(new JSONObject(stringRichMessage));
                } catch (JSONException e) {
                    // Bad JSON is logged and null is returned without throwing.
                    Logger2.logException("richMessage in Map<String, String> is invalid json", e);
                }
            }
        }

        return richMessage;
    }

    // endregion

    /* ********************************************************************************************
     * Constructor definitions
     * ******************************************************************************************** */

    // region Constructor definitions

    private RichMessageFactory() {
        // Do nothing!
    }

    // endregion
}

/*
 * Checks that a payload contains every named key; it tests presence only, and an empty name list
 * passes.
 */
package com.pridalio.android.unity.core;

import org.json.JSONObject;

public class ValidatePayload {
    public static boolean hasParameters(JSONObject payload, String ...names) {
        for (String name : names) {
            if (!payload.has(name)) {
                return false;
            }
        }

        return true;
    }

    private ValidatePayload() {

    }
}

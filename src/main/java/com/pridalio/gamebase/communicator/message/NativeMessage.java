/*
 * An immutable reply for the game. The constructor stores the five fields, and toJsonString turns
 * them into one JSON text with the error's own JSON nested inside.
 */
package com.pridalio.gamebase.communicator.message;

import com.pridalio.android.gamebase.base.GamebaseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to a UnityMessage: its scheme and handle, the error ("gamebase", absent on success)
 * and the result data.
 */
public class NativeMessage {
    public final String scheme;
    public final int handle;
    public final GamebaseException gamebase;
    public final String jsonData;
    public final String extraData;

    public NativeMessage(String scheme, int handle, GamebaseException gamebase, String jsonData, String extraData) {
        this.scheme = scheme;
        this.handle = handle;
        this.gamebase = gamebase;
        this.jsonData = jsonData;
        this.extraData = extraData;
    }

    public String toJsonString() {
        try {
            // putOpt skips null values, so with a null error, data and extra only scheme and
            // handle appear; handle is always written, even when it is 0.
            return new JSONObject()
                    .putOpt("scheme", scheme)
                    .put("handle", handle)
                    .putOpt("gamebase", gamebase == null ? null : gamebase.toJson())
                    .putOpt("jsonData", jsonData)
                    .putOpt("extraData", extraData)
                    .toString();
        } catch (JSONException e) {
            // Callers get null instead of an exception when building the JSON fails.
            return null;
        }
    }
}

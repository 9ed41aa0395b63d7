/*
 * Turns values into indented JSON text with Gson. The String overload first checks that the text
 * parses as a JSON object.
 */
package com.pridalio.gamebase.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.base.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GamebaseJsonUtil {
    private static String domain = GamebasePluginUtil.makeDomain(GamebaseJsonUtil.class.getSimpleName());
    private static String prefix = GamebasePluginUtil.makePrefix(GamebaseJsonUtil.class.getSimpleName());

    public static String toPrettyJsonString(Object src) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        return gson.toJson(src);
    }

    /**
     * Text that does not parse as a JSON object, such as malformed text or an array, is logged at
     * debug level and gives null.
     */
    public static String toPrettyJsonString(String src) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(src);
        } catch (JSONException e) {
            Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("toPrettyJsonString JSONException : %s", e.getMessage())));
        }
        // Gson prints its own tree of the text; an org.json object would come out as its fields.
        return jsonObj == null ? null : toPrettyJsonString(JsonParser.parseString(src));
    }
}

/*
 * The HTTP response for the settings fetch, filled in by HttpClient through its
 * DefaultHttpResponse base. getSettings turns the body text into LogSettings and throws
 * JSONException when the body does not parse.
 */
package com.pridalio.android.logger.api;

import com.pridalio.android.http.DefaultHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsResponse extends DefaultHttpResponse {

    LogSettings getSettings() throws JSONException {
        return new LogSettings(getBody());
    }

    @Override
    public String toString() {
        String str;
        try {
            String body = getBody();
            str = new JSONObject()
                    .putOpt("code", getCode())
                    .putOpt("message", getMessage())
                    .putOpt("body", body != null ? new JSONObject(getBody()) : null)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            str = super.toString();
        }
        return str;
    }

}

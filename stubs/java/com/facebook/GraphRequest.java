/*
 * Stand-in for the Facebook SDK: a Graph API request. Only "me" is served: the fields asked for
 * of the user whom the token belongs to, answered on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the me request on the main thread from LoginActivity's one account, not over the network
 * as the SDK does. A token that is not issued for that account gets an error response.
 */
public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final String[] FIELDS = {"id", "name", "email", "gender", "birthday"};

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse execute() {
        String[] user = LoginActivity.account;
        if (accessToken == null || !LoginActivity.tokenFor(user[0]).equals(accessToken.getToken())) {
            return new GraphResponse(null, new FacebookRequestError("Invalid OAuth access token"));
        }
        String asked = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            // Field names that are not known are skipped silently here, whereas the Graph API
            // answers an unknown field with an error.
            for (String field : asked.split(",")) {
                for (int i = 0; i < FIELDS.length; i++) {
                    if (FIELDS[i].equals(field.trim())) {
                        me.put(FIELDS[i], user[i]);
                    }
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(me, null);
    }
}

/*
 * Stand-in for the Facebook SDK: the answer of a Graph request.
 */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        // Gives the JSON, or only the error's message when there is an error, unlike the Facebook
        // SDK's GraphResponse, whose text lists the response code, graph object and error
        // together.
        return "GraphResponse{" + (error == null ? jsonObject : error.getException().getMessage()) + "}";
    }
}

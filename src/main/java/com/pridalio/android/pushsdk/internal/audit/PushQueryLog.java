/*
 * Records one query to the push server as a QUERY entry, carrying the request URL and, when set,
 * the response body as JSON text.
 */
package com.pridalio.android.pushsdk.internal.audit;

import com.pridalio.android.pushsdk.PushParams;

import org.json.JSONObject;

public final class PushQueryLog extends AuditLog {

    private static final String SUCCESS_MESSAGE = "Successfully queried to push server";

    private static final String FAILURE_MESSAGE = "Failed to query to push server";

    public PushQueryLog(PushParams params, String deviceToken, String requestUrl) {
        // Context, app key and user id all come from params; the device token key is written only
        // when non-null.
        super(params.getContext(), deviceToken, params.getAppKey(), params.getUserId(),
                AuditLogType.QUERY);
        // The URL is written at construction, so every query entry has it unless it is null.
        putField("requestUrl", requestUrl);
    }

    private void setRequestUrl(String requestUrl) {
        putField("requestUrl", requestUrl);
    }

    public final void setResponseBody(JSONObject responseBody) {
        // Stored as the JSON text of the response.
        putField("responseBody", responseBody.toString());
    }

    @Override
    protected final String getSuccessMessage() {
        return SUCCESS_MESSAGE;
    }

    @Override
    protected final String getFailMessage() {
        return FAILURE_MESSAGE;
    }
}

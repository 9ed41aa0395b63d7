/*
 * Records one registration with the push server as a REGISTER entry, with the request, response
 * and replaced token added by the caller after construction.
 */
package com.pridalio.android.pushsdk.internal.audit;

import android.text.TextUtils;

import com.pridalio.android.pushsdk.PushParams;

import org.json.JSONObject;

public final class PushRegisterLog extends AuditLog {

    private static final String SUCCESS_MESSAGE = "Successfully registered with push server";

    private static final String FAILURE_MESSAGE = "Failed to register with push server";

    public PushRegisterLog(PushParams params, String deviceToken) {
        // Context, app key and user id come from params, and a null device token leaves that key
        // out.
        super(params.getContext(), deviceToken, params.getAppKey(), params.getUserId(),
                AuditLogType.REGISTER);
    }

    public final void setRequestBody(JSONObject requestBody) {
        putField("requestBody", requestBody.toString());
    }

    public final void setOldToken(String oldToken) {
        // A null or empty old token writes no key, so "oldToken" appears only when a real previous
        // token exists.
        if (!TextUtils.isEmpty(oldToken)) {
            putField("oldToken", oldToken);
        }
    }

    public final void setResponseBody(JSONObject responseBody) {
        // Stored as the JSON text of the response body.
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

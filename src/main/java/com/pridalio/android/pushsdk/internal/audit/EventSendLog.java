/*
 * Records the outcome of sending one analytics event, with the request body, the response body
 * and, on failure, the error's stack trace. Callers get a Builder, set its public error and
 * responseBody fields once the send finishes, then call build to turn everything into an ANALYTICS
 * entry.
 */
package com.pridalio.android.pushsdk.internal.audit;

import android.content.Context;

import com.pridalio.android.pushsdk.util.JsonUtils;
import com.pridalio.android.pushsdk.util.StringUtils;

import org.json.JSONObject;

public final class EventSendLog extends AuditLog {

    private static final String SEND_SUCCESS_FORMAT = "Successfully sent event: %s";
    private static final String SEND_FAILURE_FORMAT = "Failed to send event: %s";

    public EventSendLog(Context context, String appKey) {
        super(context, null, appKey, null, AuditLogType.ANALYTICS);
    }

    public static Builder builder(Context context, String appKey, String eventName, String messageSeed, JSONObject requestBody) {
        return new Builder(context, appKey, eventName, messageSeed, requestBody);
    }

    /**
     * Holds the event inputs until the request finishes, so the entry can be made in one step with
     * its outcome.
     */
    public final static class Builder {
        private Context context;
        private String appKey;

        private String eventName;
        private String messageSeed;
        private JSONObject requestBody;

        /**
         * Public fields set directly by callers; build reads them at the moment it is called.
         */
        public Throwable error;
        public JSONObject responseBody;

        public Builder(Context context, String appKey, String eventName, String messageSeed, JSONObject requestBody) {
            this.context = context;
            this.appKey = appKey;
            this.eventName = eventName;
            this.messageSeed = messageSeed;
            this.requestBody = requestBody;
        }

        private Builder setError(Throwable error) {
            this.error = error;

            return this;
        }

        private Builder setResponseBody(JSONObject response) {
            this.responseBody = response;

            return this;
        }

        /**
         * Adds event and message id first, then request and response bodies, then the error text
         * if there is one.
         */
        public final EventSendLog build() {
            EventSendLog log = new EventSendLog(context, appKey);
            // The message id comes from JsonUtils.getMessageId applied to the seed, not from the
            // seed as given.
            log.setEventInfo(JsonUtils.getMessageId(messageSeed), eventName);
            log.setRequestBody(requestBody);
            log.setResponseBody(responseBody);
            if (error != null) {
                // errorMessage is written only when a Throwable was recorded, as its full stack
                // trace text.
                log.setErrorMessage(StringUtils.stackTraceToString(error));
            }

            return log;
        }
    }

    private String eventName;

    private void setEventInfo(String messageId, String eventName) {
        this.eventName = eventName;

        putField("event", eventName);
        putField("messageId", messageId);
    }

    private void setRequestBody(JSONObject requestBody) {
        // Stored as JSON text, one string field rather than a nested object.
        putField("requestBody", requestBody.toString());
    }

    private void setResponseBody(JSONObject responseBody) {
        putField("responseBody", responseBody.toString());
    }

    @Override
    protected final String getSuccessMessage() {
        return String.format(SEND_SUCCESS_FORMAT, (eventName != null) ? eventName : "(null)");
    }

    @Override
    protected final String getFailMessage() {
        // A missing event name prints as "(null)", e.g. "Failed to send event: (null)".
        return String.format(SEND_FAILURE_FORMAT, (eventName != null) ? eventName : "(null)");
    }
}

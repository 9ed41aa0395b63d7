/*
 * Builds an audit entry for an analytics event by adding the event name, message id and payload
 * text to the common fields AuditLog gathers. The success and fail messages are the same text, so
 * the body reads alike whichever outcome is reported.
 */
package com.pridalio.android.pushsdk.internal.audit;

import android.content.Context;

import org.json.JSONObject;

public final class AnalyticsEventLog extends AuditLog {

    private static final String EVENT_FORMAT = "Event has occurred: %s";

    private AnalyticsEventLog(Context context, String appKey) {
        // Null device token and user id make AuditLog leave those keys out of the entry, and the
        // type is fixed to ANALYTICS.
        super(context, null, appKey, null, AuditLogType.ANALYTICS);

        this.context = context;
        this.appKey = appKey;
    }

    private Context context;

    private void recordEvent(String messageId, String eventName, JSONObject payload) {
        setEvent(eventName);
        setMessageId(messageId);
        setPayload(payload);
    }

    private String appKey;

    private void setPayload(JSONObject payload) {
        // The payload goes in as its JSON text, one string value, not as a nested object.
        putField("payload", payload.toString());
    }

    private String eventName;

    private void setEvent(String eventName) {
        this.eventName = eventName;

        putField("event", eventName);
    }

    private String messageId;

    private void setMessageId(String messageId) {
        this.messageId = messageId;

        putField("messageId", messageId);
    }

    private Context getContext() {
        return context;
    }

    private String getAppKey() {
        return appKey;
    }

    private String getEventName() {
        return eventName;
    }

    private String getMessageId() {
        return messageId;
    }

    @Override
    protected final String getSuccessMessage() {
        // A missing name prints as "(null)", so event "open" gives "Event has occurred: open".
        return String.format(EVENT_FORMAT, (eventName != null) ? eventName : "(null)");
    }

    @Override
    protected final String getFailMessage() {
        return String.format(EVENT_FORMAT, (eventName != null) ? eventName : "(null)");
    }
}

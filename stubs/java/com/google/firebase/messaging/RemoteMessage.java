/*
 * Stand-in for Firebase Cloud Messaging's message: built from the extras that the messaging event
 * carries. "from" is the sender, keys starting with "gcm.notification." form the notification
 * payload, and every other key is data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a message from push extras: "from" is the sender, the title and body under
 * gcm.notification. form the notification, and every other non-null extra becomes data text;
 * unlike Firebase, keys such as collapse_key or other google. and gcm. keys stay in the data.
 */
public final class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        Bundle bundle = extras != null ? extras : new Bundle();
        from = bundle.getString("from");
        String title = null;
        String body = null;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                if (key.equals(NOTIFICATION_PREFIX + "title")) {
                    title = String.valueOf(value);
                } else if (key.equals(NOTIFICATION_PREFIX + "body")) {
                    body = String.valueOf(value);
                }
            } else if (!"from".equals(key) && value != null) {
                data.put(key, String.valueOf(value));
            }
        }
        notification = title != null || body != null ? new Notification(title, body) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        return "RemoteMessage{from=" + from + ", data=" + data + ", notification=" + notification + "}";
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return "{title=" + title + ", body=" + body + "}";
        }
    }
}

// Stands in for Firebase Cloud Messaging's received message. Here it is read from the fields a
// push carries: "from" is the sender, "gcm.notification.body" the notification body, and every
// other key not starting with "gcm." or "google." is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private static final String KEY_FROM = "from";
    private static final String KEY_NOTIFICATION_BODY = "gcm.notification.body";

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /** Reads a message from the push's fields. */
    public RemoteMessage(Bundle fields) {
        String sender = null;
        String body = null;
        Map<String, String> values = new LinkedHashMap<>();
        for (String key : fields.keySet()) {
            Object value = fields.get(key);
            String text = value == null ? null : String.valueOf(value);
            if (KEY_FROM.equals(key)) {
                sender = text;
            } else if (KEY_NOTIFICATION_BODY.equals(key)) {
                body = text;
            } else if (!key.startsWith("gcm.") && !key.startsWith("google.") && text != null) {
                values.put(key, text);
            }
        }
        this.from = sender;
        this.data = Collections.unmodifiableMap(values);
        this.notification = body == null ? null : new Notification(body);
    }

    /** The sender, or null when the push names none. */
    public String k0() {
        return from;
    }

    /** The data fields; empty when the push has none. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification, or null when the push carries no notification body. */
    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {

        private final String body;

        private Notification(String body) {
            this.body = body;
        }

        /** The notification body. */
        public String a() {
            return body;
        }
    }
}

// Stands in for Firebase Cloud Messaging's entry point. Here it is one object per process that
// makes this install's token once (from a random UUID) and keeps the set of subscribed topics.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());
    private String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** This install's token, made on first use and the same for the rest of the process. */
    public synchronized Task<String> e() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return Tasks.forResult(token);
    }

    /** Subscribes to the topic; subscribing again changes nothing. */
    public Task<Void> l(String topic) {
        if (topic == null || topic.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("topic must not be empty"));
        }
        topics.add(topic);
        return Tasks.forResult(null);
    }
}

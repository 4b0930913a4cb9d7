// Stand-in for Firebase Cloud Messaging (not served here): only the members this app calls.
// Topic (un)subscriptions are accepted at once and kept in SUBSCRIBED_TOPICS so callers can read them back.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    public static final Set<String> SUBSCRIBED_TOPICS = Collections.synchronizedSet(new LinkedHashSet<>());

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        SUBSCRIBED_TOPICS.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        SUBSCRIBED_TOPICS.remove(topic);
        return Tasks.forResult(null);
    }
}

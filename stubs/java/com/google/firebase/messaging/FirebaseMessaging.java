// Stand-in for Firebase Cloud Messaging (not served): push is not had; topic subscriptions are recorded in the app's preferences.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return FirebaseApp.get(FirebaseMessaging.class);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return record(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return record(topic, false);
    }

    /** Kept in the stand-ins' preferences "firebase_stand_in" under "messaging_topics". */
    private synchronized Task<Void> record(String topic, boolean subscribed) {
        SharedPreferences prefs = FirebaseApp.prefs();
        Set<String> topics = new HashSet<>(prefs.getStringSet("messaging_topics", Collections.<String>emptySet()));
        // Any topic string is stored as given. Firebase strips a leading /topics/ and throws
        // IllegalArgumentException for names outside [a-zA-Z0-9-_.~%]{1,900}.
        if (subscribed) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        prefs.edit().putStringSet("messaging_topics", topics).apply();
        return Tasks.forResult(null);
    }
}

// Stand-in for Firebase Cloud Messaging, which no registry here serves (only the members the native
// app's start calls; issue 5 holds the rest). There is no push service: every task fails.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    private static <T> Task<T> unavailable() {
        return Tasks.forException(new IOException("Firebase Messaging is not available"));
    }

    public Task<String> getToken() {
        return unavailable();
    }

    public Task<Void> subscribeToTopic(String topic) {
        return unavailable();
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return unavailable();
    }
}

// Stand-in for Firebase's RemoteMessage: a received FCM message; its data are the bundle's strings.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        // Every key is kept here; the real getData drops reserved keys such as from and
        // collapse_key.
        for (String key : bundle.keySet()) data.put(key, bundle.getString(key));
        return data;
    }
}

// Stand-in for legacy GCM's GcmListenerService (play-services-gcm is not served): a plain service
// that hands each intent it is started with to onMessageReceived (the extra "from" as the sender,
// the other extras as the message data).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String from = data.getString("from");
        data.remove("from");
        // Runs on the main thread for every intent here; the real service runs it on a background
        // thread.
        onMessageReceived(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.torravio.f24;

import android.util.Log;

import com.torravio.f24.push.F24PushModule;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class TorravioGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "TorravioGcmService";

    /**
     * Chiamato quando il server FCM ha eliminato alcuni messaggi
     * (es. l'app era offline troppo a lungo).
     */
    @Override
    public void onDeletedMessages() {
        // Only logged; dropped messages are not fetched again, so the user never sees them.
        Log.d(TAG, "Messaggi eliminati dal server");
    }

    /**
     * Chiamato quando arriva un messaggio push FCM.
     */
    @Override
    public void onMessageReceived(@androidx.annotation.NonNull RemoteMessage message) {
        // Only the data map is forwarded; any notification block in the message is ignored here.
        Map<String, String> data = message.getData();
        NotificationPresenter.present(getApplicationContext(), data);
    }

    /**
     * Chiamato quando FCM genera un nuovo token per questo dispositivo.
     */
    @Override
    public void onNewToken(@androidx.annotation.NonNull String token) {
        super.onNewToken(token);
        // Unlike the HMS service, the token is not checked for emptiness before it is forwarded.
        Log.d(TAG, "Nuovo token FCM");
        // Every new token goes to F24PushModule so the registration can be updated.
        F24PushModule.Companion.notifyTokenChanged(getApplicationContext(), token);
    }
}

/*
 * Runs on the IntentService worker thread, which lets the blocking getToken call run off the main
 * thread. The service asks InstanceID for a token under the GCM scope and passes it to
 * F24.pushManager. Any exception is reported to the same manager as a failed registration.
 */
package com.torravio.f24.net.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.torravio.f24.app.F24;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.libs.utils.Logger;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("F24.RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.log("F24 c2dm - RegistrationIntentService.onHandleIntent " + intent);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Logger.log("F24 c2dm - RegistrationIntentService.onHandleIntent Registered token");

            // The token is used only while the app singleton exists; otherwise it is dropped
            // without retry.
            if (F24.instance != null) {
                F24.pushManager.register(token);
            }
        } catch (Exception e) {
            Logger.log("F24 c2dm - RegistrationIntentService.onHandleIntent Failed to complete token refresh", e);

            // The failure reaches the manager only if it has been created.
            if (F24.pushManager != null) {
                F24.pushManager.onRegistrationFailed();
            }
        }
    }
}

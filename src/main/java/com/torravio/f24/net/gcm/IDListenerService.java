/*
 * Handles a refreshed instance ID token by starting RegistrationIntentService, which fetches a new
 * token and registers it again.
 */
package com.torravio.f24.net.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class IDListenerService extends InstanceIDListenerService {
	
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}

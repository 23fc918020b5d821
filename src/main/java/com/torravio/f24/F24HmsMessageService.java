/*
 * Receives Huawei push messages and passes their data map to NotificationPresenter.present, and
 * forwards each refreshed push token to F24PushModule.Companion.notifyTokenChanged.
 */
package com.torravio.f24;

import android.text.TextUtils;
import android.util.Log;

import com.torravio.f24.push.F24PushModule;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.Map;

public class F24HmsMessageService extends HmsMessageService {

    private static final String TAG = "F24HmsService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message == null) return;
        Map<String, String> data = message.getDataOfMap();
        NotificationPresenter.present(getApplicationContext(), data);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // An empty token is dropped after the superclass call, so notifyTokenChanged never
        // receives one.
        if (TextUtils.isEmpty(token)) return;
        Log.d(TAG, "Nuovo token HMS");
        F24PushModule.Companion.notifyTokenChanged(getApplicationContext(), token);
    }
}

// Stand-in for Huawei HMS's HmsInstanceId. No HMS Core here, so no token is issued: getToken gives an
// empty token (the real one then delivers a token later through HmsMessageService.onNewToken).
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String tokenScope) {
        return "";
    }
}

// Stand-in for the Adjust SDK's configuration: it only holds what the app sets.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    /**
     * The token, environment and context are dropped here, whereas the real AdjustConfig keeps
     * them for Adjust.onCreate.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
    }

    public void setLogLevel(LogLevel level) {
    }
}

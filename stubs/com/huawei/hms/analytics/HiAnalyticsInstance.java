// Stand-in for Huawei's HMS Analytics instance: sends and stores nothing; it only logs each call
// (tag "HiAnalytics").
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

public class HiAnalyticsInstance {
    private static final String TAG = "HiAnalytics";

    public void onEvent(String name, Bundle params) {
        Log.i(TAG, "onEvent " + name + " " + params);
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }

    public void setUserProfile(String name, String value) {
        Log.i(TAG, "setUserProfile " + name + "=" + value);
    }

    public void setAnalyticsEnabled(boolean enabled) {
        Log.i(TAG, "setAnalyticsEnabled " + enabled);
    }

    public void clearCachedData() {
        Log.i(TAG, "clearCachedData");
    }
}

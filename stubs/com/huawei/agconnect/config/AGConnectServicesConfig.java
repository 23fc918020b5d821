// Stand-in for Huawei AppGallery Connect's config (agconnect-services.json, which this app does not
// ship): it holds no value.
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {
    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    public String getString(String path) {
        return null;
    }
}

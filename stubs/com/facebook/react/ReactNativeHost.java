// Stand-in for React Native's ReactNativeHost: holds the app's packages and builds the
// ReactInstanceManager from them. (Here its methods are public, so Expo's wrapper can delegate.)
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager instanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        // Only the packages go in; the real host also passes the JS module name and
        // developer-support flag.
        if (instanceManager == null) instanceManager = new ReactInstanceManager(application, getPackages());
        return instanceManager;
    }

    public abstract List<ReactPackage> getPackages();

    public abstract String getJSMainModuleName();

    public abstract boolean getUseDeveloperSupport();
}

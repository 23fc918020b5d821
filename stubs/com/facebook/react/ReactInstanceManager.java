// Stand-in for React Native's ReactInstanceManager (the bridge). No JS runtime exists here: the host
// starts the context itself with createReactContext, passing the JS side that JS-module calls reach.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private volatile ReactContext currentReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    /** As the bridge does at start: makes the context, the packages' native modules, initializes them. */
    public ReactContext createReactContext(InvocationHandler jsSide) {
        ReactApplicationContext context = new ReactApplicationContext(application);
        context.attachJs(jsSide);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage p : packages) modules.addAll(p.createNativeModules(context));
        for (NativeModule m : modules) {
            // A module whose name is already taken replaces the earlier one in the context's map;
            // real React Native rejects such a clash unless the module allows overriding.
            context.addNativeModule(m);
            m.initialize();
        }
        currentReactContext = context;
        return context;
    }
}

// Stand-in for React Native's ReactContext. Calls on JS modules go to the JS side the host attached
// (there is no JS runtime here); no JS side attached means no active React instance.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private volatile InvocationHandler jsSide;

    public ReactContext(Context base) {
        super(base);
    }

    public void attachJs(InvocationHandler jsSide) {
        this.jsSide = jsSide;
    }

    public boolean hasActiveReactInstance() {
        return jsSide != null;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface}, jsSide));
    }

    public void addNativeModule(NativeModule module) {
        nativeModules.put(module.getName(), module);
    }

    public NativeModule getNativeModule(String moduleName) {
        return nativeModules.get(moduleName);
    }
}

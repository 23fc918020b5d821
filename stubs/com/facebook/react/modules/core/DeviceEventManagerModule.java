// Stand-in for React Native's DeviceEventManagerModule: its JS module RCTDeviceEventEmitter carries
// events to JS.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    /**
     * Unlike the real interface, this one does not extend JavaScriptModule.
     */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}

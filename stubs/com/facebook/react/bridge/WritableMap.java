// Stand-in for React Native's WritableMap: a map to send to JS.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    /**
     * Only putString here; the real interface also has putBoolean, putDouble, putInt, putMap and
     * putNull, among others.
     */
    void putString(String key, String value);
}

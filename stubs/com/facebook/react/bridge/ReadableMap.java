// Stand-in for React Native's ReadableMap: a map that came from JS.
package com.facebook.react.bridge;

/**
 * Only five readers here; the real interface also has hasKey, isNull, getInt, getMap and getArray.
 */
public interface ReadableMap {
    ReadableMapKeySetIterator keySetIterator();

    ReadableType getType(String name);

    String getString(String name);

    double getDouble(String name);

    boolean getBoolean(String name);
}

// Stand-in for React Native's ReadableType: the JS type of a map value.
package com.facebook.react.bridge;

public enum ReadableType {
    /**
     * The real enum also has Array.
     */
    Null, Boolean, Number, String, Map
}

// Stand-in for React Native's DefaultNewArchitectureEntryPoint: load() would load the new-architecture
// native libraries (none exist here); it records the flag it sets.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
    public static boolean fabricEnabled;

    public static void load() {
        fabricEnabled = true;
    }
}

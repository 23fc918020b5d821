// Stand-in for the Adjust SDK (attribution), which no registry here serves: it records nothing and sends nothing.
package com.adjust.sdk;

public class Adjust {
    public static void onCreate(AdjustConfig config) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}

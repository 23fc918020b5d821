// Stand-in for the SafeDK (AppLovin) instrumentation logger that wraps some SDK calls: it logs nothing.
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
    }
}

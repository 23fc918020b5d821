// Stand-in for AATKit's internal logger (not served): writes to the platform log under the tag AATKit.
package com.taltator.addapptr.internal.module;

import android.util.Log;

public class Logger {
    private static final String TAG = "AATKit";

    public static boolean isLoggable(int level) {
        return Log.isLoggable(TAG, level);
    }

    public static void log(int level, String message, Throwable error) {
        Log.println(level, TAG, message + "\n" + Log.getStackTraceString(error));
    }

    public static String formatMessage(Object caller, String message) {
        return caller + ": " + message;
    }
}

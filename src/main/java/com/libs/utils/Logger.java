/*
 * Two static helpers: a plain message is logged at debug level, and a message with a throwable at
 * error level.
 */
package com.libs.utils;

import android.util.Log;

/**
 * The push services' log calls, written to the system log under one tag.
 */
public class Logger {
	private static final String TAG = "F24";

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void log(String message, Throwable t) {
		Log.e(TAG, message, t);
	}
}

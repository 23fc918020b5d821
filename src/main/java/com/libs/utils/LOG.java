/*
 * Static helpers that forward debug, info and error messages, the last optionally with a
 * throwable, to android.util.Log under the one tag "F24".
 */
package com.libs.utils;

import android.util.Log;

/**
 * The old data layer's log calls, written to the system log under one tag.
 */
public class LOG {
	private static final String TAG = "F24";

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void i(String message) {
		Log.i(TAG, message);
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}

	public static void e(String message, Throwable t) {
		Log.e(TAG, message, t);
	}
}

/*
 * Formats timestamps given in seconds, reads the clock in milliseconds, and renders a count of
 * seconds as a short duration.
 */
package com.libs.utils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	public static String formatTimestamp(long timestamp, String formatPattern) {
		Date date = new Date(1000L * timestamp);
		SimpleDateFormat formatter = new SimpleDateFormat(formatPattern);
		return formatter.format(date);
	}
	
	public static long getCurrentTimestamp() {
		Date date = new Date();
		return new Timestamp(date.getTime()).getTime();
	}

	public static String getDurationFromSeconds(long seconds) {
		String res = "";
		long hours = seconds / 3600;
		// For example, 3725 gives "1h 2m 5s", 3605 gives "1h 0m 5s" and 45 gives "45s".
		long minutes = seconds / 60 % 60;
		long secondsAfterMinutes = seconds % 60;

		res = secondsAfterMinutes + "s";

		if (minutes > 0 || hours > 0) {
			res = minutes + "m " + res;
		}

		if (hours > 0) {
			res = hours + "h " + res;
		}

		return res;
	}
}

package network;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utilities to parse durations and percentages and to format timestamps
 */
abstract public class TimeUtils {
    /**
     * Parse a duration in seconds or in 'HH:MM:SS.mmm' format to millis
     *
     * @param duration the duration to be parsed
     * @return total milliseconds contained in duration.
     * returns -1 in case duration does not match either
     * expected formats
     */
    public static int parseDurationMillis(String duration) {
        //first use doubles to parse
        try {
            // Plain numbers are seconds, truncated to whole ms: "1.5" gives 1500, "0.0015" gives
            // 1. A null duration throws NullPointerException here.
            double durationInSeconds = Double.parseDouble(duration);
            return (int) (durationInSeconds * 1000);
        } catch (NumberFormatException nfe) {
        }

        //if not the case, parse to time/
        //fix duration to 000 after '.', if only a few decimal found but not 000, can construct invalid millis date
        int decimalIndex = duration.indexOf('.');
        // Pads or cuts the fraction to exactly three digits, since SSS reads "5" as 5 ms:
        // "01:02:03.5" becomes "01:02:03.500" and "01:02:03" becomes "01:02:03.000".
        if (decimalIndex < 0) {
            decimalIndex = duration.length();
            duration += ".";
        }
        for (int padding = 3 - (duration.length() - 1 - decimalIndex); padding > 0; padding--) {
            duration += "0";
        }
        duration = duration.substring(0, decimalIndex + 4);

        //1. 'HH:mm:ss.SSS'
        SimpleDateFormat baseDateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        // Strict parsing rejects out-of-range fields, such as 61 minutes, in this format.
        baseDateFormat.setLenient(false);
        Date baseDate;
        try {
            // Both dates are parsed in the same default time zone, so the offset cancels in the
            // subtraction: "00:01:30.250" gives 90250.
            baseDate = baseDateFormat.parse("00:00:00.000");
        } catch (ParseException ex) {
            //should never happen
            return -1;
        }

        Date durationDate;

        try {
            durationDate = baseDateFormat.parse(duration);
        } catch (ParseException ex1) {
            //2. 'mm:ss.SSS'
            SimpleDateFormat halfBaseDateFormat = new SimpleDateFormat("mm:ss.SSS");
            try {
                durationDate = halfBaseDateFormat.parse(duration);
            } catch (ParseException ex2) {
                return -1;
            }
        }
        return ((durationDate != null && baseDate != null) ? (int) (durationDate.getTime() - baseDate.getTime()) : -1);
    }

    /**
     * @param percentAsString the percentage
     * @param referenceValue  the total that percentage is applied onto
     * @return the result value when applying percentageAsString percentage onto given total, or -1 in case percentageAsString does not match expected format
     */
    public static int parsePercentage(String percentAsString, long referenceValue) {
        try {
            // Needs a trailing '%', a positive reference and a value from 0 to 100 inclusive:
            // "12.5%" of 1000 gives 125.
            if (percentAsString.endsWith("%") && referenceValue > 0) {
                double percentage = Double.parseDouble(percentAsString.substring(0, percentAsString.length() - 1));
                if (!(percentage < 0.0d) && !(percentage > 100.0d)) {
                    return (int) (referenceValue * percentage / 100.0d);
                }
            }
        } catch (NumberFormatException e) {
        }
        return -1;
    }

    public static int parseDurationOrPercent(String durationOrPercent, long referenceValue) {
        if (durationOrPercent != null && !durationOrPercent.isEmpty()) {
            // Percent is tried first; a value that fails it is tried as a duration, and -1 means
            // neither matched.
            int duration = parsePercentage(durationOrPercent, referenceValue);
            if (duration != -1) {
                return duration;
            }
            int duration2 = parseDurationMillis(durationOrPercent);
            if (duration2 != -1) {
                return duration2;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Get the current timestamp (in ISO format) as a string.
     *
     * @return Current ISO formated timestamp as string.
     */
    public static String currentIsoTimestamp() {
        // get timestamp in ISO 8601 format
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ", Locale.getDefault()).format(new Date());
    }
}

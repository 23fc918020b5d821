/*
 * Describes a loaded time range by start and end, a day and a type, and reports whether another
 * range differs.
 */
package com.torravio.f24.data.model;

public class Range {
	public static int F24TMatchesRangeTypeFirst = 1;
	public static int F24TMatchesRangeTypeSecond = 2;
	public static int F24TMatchesRangeTypeThird = 3;
	
    public int start = 0, end = 0;
    public int day;
    
    public int type = 0;
    public int hour_new_day;

    public boolean checkUpdate(int s, int e) {
        // True when either bound differs from s or e.
        return start != s || end != e;
    }

    /** Identifies the loaded range by its start (seconds). */
    public int getId() {
        return start;
    }

    public int getType() {
        return type;
    }

    public boolean checkUpdate(Range right) {
        // Bounds are compared only within the same day, so a range for another day returns false
        // whatever its start and end.
        if (day == right.day) {
            if (start != right.start)
                return true;
            if (end != right.end)
                return true;
        }

        return false;

    }
}

/*
 * Holds a placement's tag, position and sticky flag, with static defaults and position bit values.
 */
package com.torravio.f24.data.model;

import app.list.section.Competition;

public class PlacementData extends Competition {

    public static int POS_TOP = 1;
    public static int POS_BOTTOM = 1 << 1;
    public static int POS_FULL_DETAILS_BACK = 1 << 0;
    public static int POS_FULL_DETAILS_ENTER = 1 << 2;
    public static int POS_FULL_MENU_SWITCH = 1 << 3;

    public static int defaultPosition() {
        return POS_TOP;
    }

    public static boolean defaultSticky() {
        // True only when the default position is POS_BOTTOM; with defaultPosition giving POS_TOP
        // (1) and POS_BOTTOM being 2, this returns false.
        if (POS_BOTTOM == defaultPosition())
            return true;
        return false;
    }

    public String tag;
    int position;
    boolean sticky;

    public int getPosition() {
        return position;
    }

    public boolean isSticky() {
        return sticky;
    }

    public String getTag() {
        return tag;
    }
}

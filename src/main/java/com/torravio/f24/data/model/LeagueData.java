/*
 * Holds one league season with its competition and season ids, display colors and change-tracking
 * fields.
 */
package com.torravio.f24.data.model;

import android.graphics.Color;

import app.list.section.Competition;

public class LeagueData extends Competition {

    public int competition_id;
    public int season_id;

    public String dname;
    public boolean standings;

    public String background;
    public String foreground;

    public int changes;
    public long updated;

    public int getCompetitionColor() {
        // Adds a missing "#" before parsing, and no background gives 0.
        if (background != null && !background.isEmpty())
            return Color.parseColor(background.charAt(0) == '#' ? background : "#" + background);

        return (0x000000);
    }
}

/*
 * Holds one competition with its country link, favourite and today flags, and a changes bitmask.
 * complete ties the record to shared services, and updateWithCompetition compares it with another
 * copy to set changes, which checkUpdate then tests. Mutating methods synchronize on the instance.
 */
package com.torravio.f24.data.model;

import android.graphics.Color;

import app.list.section.Competition;

import app.state.AppServices;

public class CompetitionData extends Competition {

    /**
     * Distinct bit flags OR'd into changes and tested by checkUpdate.
     */
    public static final int F24TCompetition = 1;
    public static final int F24TCompetitionFavorite = 2;
    public static final int F24TCompetitionFavoriteAdded = 4;
    public static final int F24TCompetitionFavoriteRemoved = 8;

    public int country_id;
    public String background;

    public CountryData country;
    public String name;
    public boolean available_standings = false;
    public int popularity = 0;
    public long updated = 0;

    public int changes = 0;

    boolean hasPush;
    boolean isFavorite;
    boolean showToday = false;
    boolean isToday = false;

    /**
     * o must be null or an Integer, since it is cast to int. Only o == 0 marks the competition as
     * today's, and it sets showToday to true when the filter does not match it. The favourite flag
     * is read before the notification check, so a competition with notifications enabled that is
     * not yet a favourite gets added as one.
     */
    public void complete(Object o) {

        synchronized (this) {
            country = AppServices.getInstance().getCountryStore().getCountry(country_id);

            isFavorite = AppServices.getInstance().getFavoritesManager().hasCompetition(id);

            if (o != null && (int)o == 0) {
                isToday = true;
                if (AppServices.getInstance().getCompetitionFilter().matchesCompetition(this, true))
                    this.showToday(false);
                else
                    this.showToday(true);
            }

            if (country != null)
                country.addCompetition(this);

            if (AppServices.getInstance().getNotificationsManager().isCompetitionEnabled(this.id) && !isFavorite) {
                AppServices.getInstance().getFavoritesManager().addCompetitionFavorite(this.id, false);
                isFavorite = true;
            }
        }
    }

    synchronized public int updateWithCompetition(CompetitionData competition, Integer o) {
        changes = 0;

        if (isFavorite != competition.isFavorite)
            changes = changes | CompetitionData.F24TCompetitionFavorite;

        // A difference in country, name, standings availability or popularity sets
        // F24TCompetition, and name must be non-null here. Example: a differing favourite flag and
        // a differing name give changes 2 | 1 = 3.
        if (!(country_id == competition.country_id && name.equals(competition.name) && available_standings == competition.available_standings && popularity == competition.popularity))
            changes = changes | CompetitionData.F24TCompetition;

        if (o != null && (int)o == 0){
            this.showToday = competition.showToday;
            this.isToday = competition.isToday;
        }

        return changes;
    }

    /**
     * True only when every bit of change is set: with changes 3, checkUpdate(1) and checkUpdate(3)
     * are true and checkUpdate(4) is false.
     */
    public boolean checkUpdate(int change) {
        return ((this.changes & change) == change);
    }

    public boolean isShowToday() {
        return showToday;
    }

    public void showToday(boolean hide) {
        this.showToday = hide;
    }

    public boolean isPlayingToday() {
        return isToday;
    }

    public void playToday(boolean play) {
        isToday = play;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Replaces changes outright: adding gives 2 | 4 = 6 and removing gives 2 | 8 = 10, and the
     * favourites manager is updated to match.
     */
    synchronized public void setFavorite(boolean set) {
        isFavorite = set;

        changes = CompetitionData.F24TCompetitionFavorite;
        if (set) {
            changes = changes | CompetitionData.F24TCompetitionFavoriteAdded;
            AppServices.getInstance().getFavoritesManager().addCompetition(this.id);
        }
        else {
            changes = changes | CompetitionData.F24TCompetitionFavoriteRemoved;
            AppServices.getInstance().getFavoritesManager().removeCompetition(this.id);
        }
    }

    /**
     * Accepts a color with or without a leading "#", so "ff0000" becomes "#ff0000". An unparsable
     * string makes Color.parseColor throw, and no background gives 0.
     */
    public int getCompetitionColor() {
        if (background != null && !background.isEmpty())
            return Color.parseColor(background.charAt(0) == '#' ? background : "#" + background);

        return (0x000000);
    }

    /**
     * Returns 1 when either side lacks country data. With popularOnTop, popularity 200 or more
     * sorts before lower values, and two popular entries sort by popularity descending. The
     * remaining cases go by country sname, then popularity descending, then name. A lower
     * popularity on this side, or a thrown comparison, yields 1.
     */
    public int compareTo(CompetitionData comp2, boolean popularOnTop){

        if (comp2 == null || country == null || country.sname == null || comp2.country == null)
            return 1;

        if (popularOnTop) {
            if (!this.isPopular() && comp2.isPopular())
                return 1;
            else if (this.isPopular() && !comp2.isPopular())
                return -1;
            else if (this.isPopular() && comp2.isPopular()) {
                if (popularity > comp2.popularity)
                    return -1;
                else if (comp2.popularity > popularity)
                    return 1;
            }
        }

        try {
            int res = country.sname.compareTo(comp2.country.sname);
            if (res != 0)
                return res;

            if (popularity > comp2.popularity)
                return -1;
            else if (popularity == comp2.popularity)
                return this.name.compareTo(comp2.name);
        } catch (Exception ex) {
        }

        return 1;
    }

    public boolean isPopular() {
        return (popularity >= 200);
    }
}

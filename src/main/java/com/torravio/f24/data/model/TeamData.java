/*
 * Holds a team's data and derived display state, and records what changed as a bit mask in
 * changes. complete fills country, favorite, today and fitName from app services; updateWithTeam
 * then compares fitName, so it relies on complete having run. setFavorite and updateWithTeam each
 * rewrite changes, which checkUpdate tests, and all three mutators run under the instance lock.
 */
package com.torravio.f24.data.model;

import com.torravio.f24.data.model.Statistics.UnderOver;

import app.list.section.Competition;

import java.util.HashMap;
import java.util.Objects;

import app.state.AppServices;

public class TeamData extends Competition
{
    /**
     * Bits for changes: F24TTeam marks a country or fitName difference, F24TTeamFavorite a
     * favorite flip, and setFavorite adds the Added or Removed bit for its direction.
     */
    public static final int F24TTeam = 1;
    public static final int F24TTeamFavorite = 1 << 1;

    public static final int F24TTeamFavoriteAdded = 1 << 2;
    public static final int F24TTeamFavoriteRemoved = 1 << 3;
    
    public static final int F24TTeamTypeMaskNormal = 1;
    public static final int F24TTeamTypeMaskZombie = 1 << 1;
    public static final int F24TTeamTypeMaskTest = 1 << 5;

    public String fitName;

    public int changes = 0;
    public CountryData country;
    public Integer country_id;
    public String logo_url_high;
    public String logo_url_low;
    public long popularity;
    public String name, sname;
    public UnderOver under_over = null;
    public String[] last_results = null;
    public HashMap<Integer, TeamStandingInfo> tables = null;

    public long update;

    boolean isFavorite;
    boolean isToday = false;
    boolean hasPush;

    public long type = F24TTeamTypeMaskNormal;

    /**
     * Keeps one table per league_id; a second table for the same league replaces the first.
     */
    public void addTable(TeamStandingInfo table) {
        if (tables == null)
            tables = new HashMap<>();
        tables.put(table.league_id, table);
    }

    public boolean checkUpdate(int change) {
        // True only when every bit of change is set: after setFavorite(true) changes is 2 | 4 = 6,
        // so checkUpdate(F24TTeamFavorite) is true and checkUpdate(F24TTeam) is false.
        return (changes & change) == change;
    }

    public void clear()
    {
    }

    public void complete(Object obj) {
        synchronized (this) {
            if (country_id != null)
                country = AppServices.getInstance().getCountryStore().getCountry(country_id);

            isFavorite = AppServices.getInstance().getFavoritesManager().hasTeam(id);
            // A non-null obj is cast to int, so it must be an Integer; only 0 sets isToday, and
            // other values leave it as it was.
            if (obj != null && (int) obj == 0)
                isToday = true;

            // Keeps the shorter of name and sname, ties going to name: "Riverside Athletic"
            // against "Riverside" gives "Riverside".
            if (name.length() <= sname.length())
                this.fitName = name;
            else
                this.fitName = sname;

            // a team with push notifications enabled is always treated as a favorite
            if (AppServices.getInstance().getNotificationsManager().isTeamEnabled(id) && !isFavorite) {
                AppServices.getInstance().getFavoritesManager().addTeamFavorite(id, false);
                isFavorite = true;
            }
        }
    }

    public String getFlag() {
        return logo_url_low;
    }

    public TeamStandingInfo getTable(int leagueId) {
        return tables != null ? tables.get(leagueId) : null;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isPlayingToday() {
        return isToday;
    }

    public void playingToday(boolean today) {
        isToday = today;
    }

    public void setFavorite(boolean favorite) {
        synchronized (this) {
            isFavorite = favorite;
            // changes is reset, not merged, so earlier change bits are dropped.
            this.changes = F24TTeamFavorite;

            this.changes |= favorite ? TeamData.F24TTeamFavoriteAdded : F24TTeamFavoriteRemoved;
            if (favorite)
                AppServices.getInstance().getFavoritesManager().addTeam(this.id);
            else
                AppServices.getInstance().getFavoritesManager().removeTeam(this.id);
        }
    }

    public void underOver(UnderOver underOver) {
        this.under_over = underOver;
    }

    public int updateWithTeam(TeamData newTeam) {

        synchronized (this) {
            changes = 0;
            // isToday only ever turns on here, so a team marked as playing today in either copy
            // stays marked.
            if (isToday || newTeam.isToday)
                this.isToday = true;

            if (isFavorite != newTeam.isFavorite)
                changes |= F24TTeamFavorite;

            if (!Objects.equals(country_id, newTeam.country_id) || !fitName.equals(newTeam.fitName))
                changes |= F24TTeam;

            // popularity and type are copied every time and never set a change bit.
            popularity = newTeam.popularity;
            type = newTeam.type;

            return changes;
        }
    }
}

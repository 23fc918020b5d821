/*
 * Lists the teams of one country under a country header, with a progress-bar trailer. accepts
 * keeps only teams whose country_id equals this section's id. They are sorted by popularity,
 * highest first, then by name. matchesFlags applies favourite, search and today filters, and the
 * today filter disables the section while no team has matched it. insertItem re-enables the
 * section.
 */
package app.ads;

import com.torravio.f24.R;
import com.torravio.f24.data.model.CountryData;
import com.torravio.f24.data.model.ListFilter;
import com.torravio.f24.data.model.TeamData;

import app.listing.Adapter;
import app.list.section.BaseSection;
import app.list.section.Competition;
import app.util.AppUtils;

import java.util.HashMap;

public class TeamListGroup extends BaseSection {
    public boolean expanded = false;
    // True from a header tap until the country's teams have arrived.
    public boolean loading = false;
    /**
     * Set once any team passes the today filter; after that, non-matching teams no longer disable
     * the section.
     */
    boolean playingFound;
    boolean filterByCountry = false;
    public TeamListGroup(CountryData countryData, Adapter adapter) {
        setAdapter(adapter);
        setHeader(countryData);
        limit = 0;
        id = countryData.id;
        filterByCountry = true;
        setEnabled(true);
        setTrailer(R.layout.gprogress_bar);
    }
    @Override
    public boolean accepts(final Competition item) {
        if (!filterByCountry)
            return true;
        return (((TeamData)item).country_id == id);
    }

    @Override
    public boolean matchesFlags(Competition item, HashMap flags) {
        setEnabled(true);
        if (!hasFlags())
            return true;
        final TeamData team = (TeamData)item;
        if (hasFlag(256)) {
            if (team.isFavorite())
                return false;
        }
        if (hasFlag(ListFilter.FILTER_SEARCH)) {
            final String name = (String) flags.get(ListFilter.FILTER_SEARCH);
            if (team.fitName.toLowerCase().contains(name.toLowerCase()))
                return true;
            else return false;
        }
        if (hasFlag(ListFilter.FILTER_TODAY)) {
            if (team.isPlayingToday()) {
                playingFound = true;
                setEnabled(true);
                return true;
            } else {
                if (!playingFound)
                    setEnabled(false);
                return false;
            }
        }
        return true;
    }

    /**
     * A higher popularity sorts first; equal scores fall back to fitName order. A failed cast or
     * missing name is logged and treated as equal.
     */
    @Override
    public int compareItems(Competition item1, Competition item2) {
        try {
            final TeamData team1 = (TeamData) item1;
            final TeamData team2 = (TeamData) item2;
            final long score1 = team1.popularity;
            final long score2 = team2.popularity;

            if (score1 > score2) {
                return -1;
            } else if (score1 < score2) {
                return 1;
            }
            return team1.fitName.compareTo(team2.fitName);
        }
        catch (final Exception e) {
            AppUtils.logDebug(e.toString());
            return 0;
        }
    }
    /**
     * Re-enables the section so one hidden by the today filter shows again when a team is added.
     */
    @Override
    public void insertItem(Competition item) {
        setEnabled(true);
        super.insertItem(item);
    }
}

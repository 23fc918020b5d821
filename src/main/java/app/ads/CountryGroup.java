/*
 * Groups competitions or teams under one country, or under a text placeholder when built from a
 * description. The type field, set through setType, decides how items are ordered, accepted and
 * filtered: competitions use CompetitionData.compareTo, and teams sort by popularity and then by
 * name. With a country, accepts admits only items whose country_id equals the section id.
 * matchesFlags applies the favourite, search and today flags and also switches the section's
 * enabled state, so filtering and visibility change together.
 */
package app.ads;

import com.torravio.f24.R;
import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.CountryData;
import com.torravio.f24.data.model.ListFilter;
import com.torravio.f24.data.model.TeamData;

import app.list.section.BaseSection;
import app.list.section.Competition;
import app.listing.Adapter;

import java.util.HashMap;

public class CountryGroup extends BaseSection {

    public boolean expanded = false;
    // True from a header tap until the country's competitions have arrived.
    public boolean loading = false;
    /**
     * Set only by the country constructor. While it is false, accepts lets every item through.
     */
    boolean filterByCountry = false;
    boolean reverse = false;
    CountryData country;
    /**
     * Starts at 0, the initial value of TYPE_COMPETITION, so a group that never gets setType
     * behaves as a competition group.
     */
    int type;
    /**
     * Latched once any item passes the today filter. While it is false, each failing item disables
     * the section, so a country with nothing playing today stays hidden.
     */
    boolean playedToday;

    public CountryGroup() {
        super();
    }

    public void setReverse(boolean pReverse) {
        reverse = pReverse;
    }

    public void setType(int pType) {
        type = pType;
    }

    public CountryGroup(CountryData pCountry, Adapter adapter) {
        super();
        country = pCountry;
        setAdapter(adapter);
        setTrailer(R.layout.gprogress_bar);
        setHeader(pCountry);
        // The group starts disabled. insertItem and matchesFlags enable it again once items are
        // handled.
        limit = 0;
        // The section id is the country id, which accepts compares with each item's country_id.
        id = country.id;
        filterByCountry = true;
        setEnabled(false);
    }

    public CountryGroup(String desc, Adapter adapter) {
        setAdapter(adapter);
        setPlaceholder(-100, desc, 0);
        filterByCountry = false;
    }

    public CountryData getCountry() {
        if (country == null) {
            return null;
        }
        return country;
    }

    @Override
    public int compareItems(Competition item1, Competition item2) {
        if (type == CountryTypeList.TYPE_COMPETITION) {
            return ((CompetitionData) item1).compareTo((CompetitionData) item2, reverse);
        }
        if (type == CountryTypeList.TYPE_TEAM) {
            TeamData do1 = (TeamData) item1;
            TeamData do2 = (TeamData) item2;
            // Higher popularity sorts first, and equal popularity falls back to fitName. So 50
            // comes before 10, and two items at 10 are ordered by name.
            if (do1.popularity > do2.popularity) {
                return -1;
            }
            if (do1.popularity < do2.popularity) {
                return 1;
            }
            return do1.fitName.compareTo(do2.fitName);
        }
        return 0;
    }

    @Override
    public boolean accepts(Competition item) {
        if (filterByCountry == true) {
            if (type == CountryTypeList.TYPE_COMPETITION) {
                return ((CompetitionData) item).country_id == id;
            }
            if (type == CountryTypeList.TYPE_TEAM) {
                return ((TeamData) item).country_id == id;
            }
        }
        return true;
    }

    @Override
    public boolean matchesFlags(Competition item, HashMap filters) {
        // Checking any item enables the section first; the today branch below may disable it
        // again.
        setEnabled(true);
        if (hasFlags()) {
            if (type == CountryTypeList.TYPE_COMPETITION) {
                CompetitionData c = (CompetitionData) item;
                // With flag 256 set, favourites are rejected before the search and today checks
                // run.
                if (hasFlag(256) && c.isFavorite()) {
                    return false;
                }
                // Only the first flag that applies decides. With both search and today set, a name
                // match passes even if it is not playing today. The search is a case-insensitive
                // substring test, so "lig" matches "Liga".
                if (hasFlag(ListFilter.FILTER_SEARCH)) {
                    String filter = (String) filters.get(ListFilter.FILTER_SEARCH);
                    return c.name.toLowerCase().contains(filter.toLowerCase());
                }
                if (hasFlag(ListFilter.FILTER_TODAY)) {
                    if (c.isPlayingToday()) {
                        playedToday = true;
                        setEnabled(true);
                        return true;
                    }
                    if (!playedToday) {
                        setEnabled(false);
                    }
                    return false;
                }
            }
            if (type == CountryTypeList.TYPE_TEAM) {
                TeamData c = (TeamData) item;
                if (hasFlag(256) && c.isFavorite()) {
                    return false;
                }
                if (hasFlag(ListFilter.FILTER_SEARCH)) {
                    String filter = (String) filters.get(ListFilter.FILTER_SEARCH);
                    return c.fitName.toLowerCase().contains(filter.toLowerCase());
                }
                if (hasFlag(ListFilter.FILTER_TODAY)) {
                    if (c.isPlayingToday()) {
                        setEnabled(true);
                        playedToday = true;
                        return true;
                    }
                    if (!playedToday) {
                        setEnabled(false);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * With playingOnly only the items playing today stay (flag 128).
     */
    public void setPlayingOnly(boolean playingOnly) {
        if (playingOnly) {
            addFlags(ListFilter.FILTER_TODAY);
        } else {
            clearFlag(ListFilter.FILTER_TODAY);
        }
        rebuild();
    }

    @Override
    public void insertItem(Competition pItem) {
        // Inserting enables the section before the base insert runs.
        setEnabled(true);
        super.insertItem(pItem);
    }
}

/*
 * Holds one country and a map from competition id to a removed flag, which the count methods and
 * the bulk show and hide operations read and rewrite. Competitions register through
 * addCompetition, either with an explicit flag or with the current filter state. The bulk filter
 * methods update each CompetitionData and the shared competition filter before they set the flag.
 * complete defaults name and sname to "-", which compareTo and CompetitionData ordering rely on.
 */
package com.torravio.f24.data.model;

import app.list.section.Competition;

import java.util.HashMap;

import app.state.AppServices;

public class CountryData extends Competition {

    public int popularity;
    public String name;
    public String sname;

    public String flag_url_thumb;
    public String flag_url_low;
    public String flag_url_medium;
    public String flag_url_high;

    public boolean national = false;
    public int changes = 0;

    boolean isToday = false;

    public String getFlag() {
        return flag_url_medium;
    }

    /**
     * true marks a competition as removed, and every key counts toward getCompetitionsCount.
     */
    HashMap<Integer, Boolean> removedCompetitionsCount = new HashMap<>();

    /**
     * Changes the flags only; neither the competitions nor the filter are touched here.
     */
    public synchronized void removeAllCompetitionsFromCountry() {

        // reset all competition to say is hidden
        for (Integer competitions : removedCompetitionsCount.keySet()) {
            removedCompetitionsCount.put(competitions, true);
        }
    }

    public synchronized void addAllCompetitionsToCountry() {

        for (Integer competitions : removedCompetitionsCount.keySet())
            removedCompetitionsCount.put(competitions, false);
    }

    public synchronized int getRemovedCompetitionsCount() {

        int removed = 0;
        for (Integer competitions : removedCompetitionsCount.keySet())
                if (removedCompetitionsCount.get(competitions))
                    removed++;

        return removed;
    }

    /**
     * Hides each competition from today and adds it to the filter. The flag is set to true even
     * when that throws, since the put follows the swallowed catch.
     */
    public synchronized void removeAllCompetitionsFromFilter() {

        for (Integer competitions : removedCompetitionsCount.keySet()) {
            try {
                CompetitionData competitionData = AppServices.getInstance().getCompetitionStore().getCompetition(competitions);
                competitionData.showToday(false);

                AppServices.getInstance().getCompetitionFilter().addCompetition(competitionData, false, true);
            } catch (Exception ex) {}

            removedCompetitionsCount.put(competitions, true);
        }
    }

    /**
     * Reverse of removeAllCompetitionsFromFilter: shows each competition, removes it from the
     * filter and clears its flag regardless of failures.
     */
    public synchronized void addAllCompetitionsToFilter() {

        // add competitions to filter
        for (Integer competitions : removedCompetitionsCount.keySet()) {
            try {
                CompetitionData competitionData = AppServices.getInstance().getCompetitionStore().getCompetition(competitions);
                competitionData.showToday(true);

                AppServices.getInstance().getCompetitionFilter().removeCompetition(competitionData,false, true);
            } catch (Exception ex) {}

            removedCompetitionsCount.put(competitions, false);
        }
    }

    /**
     * Entries minus removed ones: 5 entries with 2 flagged true give 3.
     */
    public synchronized int getSelectedCompetitionsCount() {

        int count = 0;
        count = removedCompetitionsCount.size();
        for (Integer competitions : removedCompetitionsCount.keySet())
            if (removedCompetitionsCount.get(competitions))
                count--;

        return count;
    }

    /**
     * Re-adding an id overwrites its flag rather than adding an entry.
     */
    public synchronized void addCompetition(CompetitionData competitionData, boolean ignore) {

        removedCompetitionsCount.put(competitionData.id, ignore);
    }

    public synchronized void addCompetition(CompetitionData competitionData) {

        removedCompetitionsCount.put(competitionData.id, AppServices.getInstance().getCompetitionFilter().isCompetitionFiltered(competitionData));
    }

    public synchronized int getCompetitionsCount() {

        return removedCompetitionsCount.size();
    }

    /**
     * o must be null or an Integer. Only 0 marks the country as today's, and complete itself never
     * clears that flag.
     */
    public void complete(Object o) {

        synchronized (this) {
            if (o != null && (int)o == 0) {
                isToday = true;
            }
        }

        if (name == null)
            this.name = "-";

        if (sname == null)
            this.sname = "-";
    }

    public boolean isPlayingToday() {
        return isToday;
    }

    public void playToday(boolean play) {

        isToday = play;
    }

    /**
     * Orders by popularity descending, then by name, so name must be non-null, which complete
     * provides.
     */
    public int compareTo(CountryData comp2){
        if (this.popularity > comp2.popularity)
            return -1;
        else if (this.popularity < comp2.popularity)
            return 1;
        else
            return this.name.compareTo(comp2.name);
    }
}

/*
 * Keeps an in-memory set of competition ids, loaded from a string preference of comma-separated
 * ids and saved back to it, and answers whether a given competition is in that set. Construction
 * loads the set, then reports and clears a separate boolean setting, then logs. addCompetition and
 * removeCompetition change the set, and save persists it, but only when force is true.
 * snapshotCount records the set's size, and checkCountChanged reloads the set from the preference
 * if the size has changed since then.
 */
package app.ads;

import android.content.SharedPreferences;

import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.Range;
import com.torravio.f24.ui.app.AppConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.core.AppHolder;
import app.util.AppUtils;

public class CompetitionFilter
{
    /**
     * Only the keys matter. Every value stored is true, and every lookup tests for a non-null
     * entry.
     */
    HashMap<Integer, Boolean> competitionIds;
    /**
     * Size captured by snapshotCount and compared by checkCountChanged.
     */
    int storedCount;
    /**
     * Preference that holds the ids joined by commas. loadCompetitions reads it and save writes
     * it.
     */
    private String prefKey = "competitionsFilterRemovedList";

    public CompetitionFilter() {
        init();
    }

    /**
     * Returns a constant false, so the !isLogEnabled() || force tests in addCompetition and
     * removeCompetition always pass and the set is always changed.
     */
    public static boolean isLogEnabled() {
        return false;
    }

    /**
     * Joins the keys with commas. Keys 3 and 7 give "3,7" or "7,3", because HashMap iteration
     * order is unspecified. A null or empty map gives an empty string.
     */
    private String toKeyString(HashMap<Integer, Boolean> competitionIds) {

        if (competitionIds == null) {
            return "";
        }

        int i = 0;
        String filter = "";

        for (Map.Entry<Integer, Boolean> entry : competitionIds.entrySet()) {

            if (i > 0) {
                filter += ",";
            }

            filter += entry.getKey().toString();
            ++i;
        }

        return filter;
    }

    private void logState() {
        if (AppConstants.defaultFlagFalse) {
            AppUtils.logDebug("FILTER_COMPS [store] all  : " + toKeyString(competitionIds));
        }
    }

    /**
     * Adds the id to the set. When log is true it also calls save with the same force, so the
     * preference is rewritten only if force is true as well.
     */
    public void addCompetition(CompetitionData competition, boolean log, boolean force) {

        if (!isLogEnabled() || force) {
            competitionIds.put(competition.id, true);
        }

        AppUtils.logDebug("FILTER_COMPS add_comp" + competition.id + " -> " + competition.name);

        if (log) {
            save(force);
        }
    }

    /**
     * Works like addCompetition. Removing an id that is not in the set leaves the set unchanged,
     * and saving follows the same log and force rules.
     */
    public void removeCompetition(CompetitionData competition, boolean log, boolean force) {
        if (!isLogEnabled() || force) {
            competitionIds.remove(competition.id);
        }

        AppUtils.logDebug("FILTER_COMPS rem_comp " + competition.id + " -> " + competition.name);

        if (log) {
            save(force);
        }
    }

    // a stored today-only setting is reported inverted and then dropped
    void resetTodayOnlyFilter()
    {
        // Opens the same "PREFERENCES" file that save writes. The entries at index 5 of the
        // settings key array and the defaults array belong together.
        SharedPreferences   settings  = AppHolder.getInstance().getApplicationContext().getSharedPreferences("PREFERENCES", 0);
        String[]            keys      = AppConstants.SettingsKeys.settingsKeys;

        if (settings.contains(keys[5]))
        {
            // The negated stored flag is what gets logged and sent, so a stored true is reported
            // as false.
            Boolean today = !settings.getBoolean(keys[5],
                                                            AppConstants.SettingsKeys.settingsDefaults[5]);

            AppUtils.logDebug("FILTER_COMPS [check_2_22] isTodayOnly " + today);
            AppHolder.getInstance().logEvent("event_filter_reset", today.toString());

            SharedPreferences.Editor editor = settings.edit();
            // Removing the key means this branch runs only once. On later calls the else branch
            // logs not_found.
            editor.remove(keys[5]);
            editor.commit();
        }
        else AppUtils.logDebug("FILTER_COMPS [check_2_22] isTodayOnly " + "not_found");
    }

    void init() {

		AppUtils.logDebug("FILTER_COMPS [init]");

        // The set must be loaded before logState reads it. The setting reset does not touch the
        // set.
        loadCompetitions();
        resetTodayOnlyFilter();
        logState();
    }

    boolean loadCompetitions() {

        // A fresh map replaces the old one, so any additions or removals that were not saved are
        // lost on reload.
        competitionIds = new HashMap<Integer, Boolean>();

        String filter = AppUtils.getStringPref(prefKey);

        return parseIds(competitionIds, filter);
    }

    boolean parseIds(HashMap<Integer, Boolean> competitionIds, String filter) {

        // An empty preference yields an empty set. Otherwise the text is split on commas with any
        // surrounding whitespace, so "3 , 7" gives ids 3 and 7 and duplicates collapse. A
        // non-numeric piece makes Integer.parseInt throw NumberFormatException, leaving the ids
        // parsed so far in the map.
        if (!filter.equals("")) {
            List elems = Arrays.asList(filter.split("\\s*,\\s*"));

            for (Iterator it = elems.iterator(); it.hasNext();) {
                String item = (String) it.next();
                int id = Integer.parseInt(item);
                competitionIds.put(id, true);
            }
        }

        // Always true. Failures surface only as exceptions.
        return true;
    }

    public void save(boolean force) {

        SharedPreferences settings = AppHolder.getInstance().getApplicationContext().getSharedPreferences("PREFERENCES", 0);
        SharedPreferences.Editor editor = settings.edit();

        // Without force nothing is written, but commit still runs and the state is still logged.
        if (force) {
            editor.putString(prefKey, toKeyString(competitionIds));
        }

        editor.commit();
        logState();
    }

    /**
     * A null competition counts as not filtered. Otherwise the result is simply whether the id is
     * in the set.
     */
    public boolean isCompetitionFiltered(CompetitionData competition) {

        if (competition == null) {
            return false;
        }

        Integer key = competition.id;
        return competitionIds.get(key) != null;
    }

    /**
     * Same test as isCompetitionFiltered. MatchEventManager calls it to skip matches whose
     * competition is in the set.
     */
    public boolean hasCompetition(CompetitionData competition) {

        if (competition == null) {
            return false;
        }

        Integer key = competition.id;
        return competitionIds.get(key) != null;
    }

    /**
     * Also plain set membership. The todayOnly argument is never read.
     */
    public boolean matchesCompetition(CompetitionData competition, boolean todayOnly) {

        if (competition == null) {
            return false;
        }

        Integer key = competition.id;
        return competitionIds.get(key) != null;
    }

    public void applyRangeOffsets(Range range, int startOffset, int endOffset) {
    }

    public void onRangeSelected(Range range) {
        applyRangeOffsets(range, 0, 0);
    }

    public void snapshotCount() {
        storedCount = competitionIds.size();
    }

    /**
     * Only the size is compared, so removing one id and adding another between the two calls goes
     * unnoticed. Example: a snapshot of 4 and a current size of 5 makes the set reload from the
     * preference, and storedCount stays at 4.
     */
    public void checkCountChanged() {
        boolean changed = competitionIds.size() != storedCount;

        if (changed) {
            AppUtils.logDebug("FILTER_COMPS [checkBg] KO");
            loadCompetitions();
        }
        else AppUtils.logDebug("FILTER_COMPS [checkBg] OK");
    }
}

/*
 * Builds the statistics section of a match's detail list, rendered by MatchDetailsRowFactory. The
 * constructor sets only the header and the factory.
 */
package app.matchdetails;

import app.core.AppHolder;
import app.list.section.BaseSection;
import app.list.section.Competition;
import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchData;

class MatchStatsSection extends BaseSection {

    MatchData matchData;

    public MatchStatsSection(MatchData matchData) {
        this.matchData = matchData;
        setPlaceholder(-100, AppHolder.appContext.getString(R.string.match_details_header_stats), 0);
        setAdapter(new MatchDetailsRowFactory());
    }

    @Override
    public int compareItems(Competition competition1, Competition competition2) {

        return 1;
    }

    /**
     * Must be called after construction to add rows. The table row (id 3) is added when either
     * team has a standing in the match's league, and the under/over row (id 1) when either team
     * has under_over data.
     */
    public void addDataItems() {

        if (matchData.teamHome != null && matchData.teamHome.getTable(matchData.league_id) != null ||
                matchData.teamGuest != null && matchData.teamGuest.getTable(matchData.league_id) != null) {
            insertItem(new Competition(3, matchData));
        }

        if (matchData.teamHome != null && matchData.teamHome.under_over != null ||
                matchData.teamGuest != null && matchData.teamGuest.under_over != null) {
            insertItem(new Competition(1, matchData));
        }
    }
}

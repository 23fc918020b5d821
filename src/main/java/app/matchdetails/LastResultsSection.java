/*
 * Holds the list section that shows a match's last results, with a header placeholder and rows
 * drawn by MatchDetailsRowFactory.
 */
package app.matchdetails;

import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchData;

import app.core.AppHolder;
import app.list.section.BaseSection;
import app.list.section.Competition;

class LastResultsSection extends BaseSection
{
    MatchData match;

    public LastResultsSection(MatchData match)
    {
        super();
        this.match = match;
        setPlaceholder(-100, AppHolder.resources.getString(R.string.stats_last_results), 1);
        setAdapter(new MatchDetailsRowFactory());
    }

    @Override
    public int compareItems(Competition a, Competition b) {
        // Gives 1 for every pair, whatever the items hold.
        return 1;
    }

    /**
     * adds the last results row when either team has last results
     */
    public void addLastResults()
    {
        // Nothing is inserted unless at least one team exists with non-null last results.
        if((match.teamHome != null && match.teamHome.last_results != null) || (match.teamGuest != null && match.teamGuest.last_results != null))
        {
            insertItem(new Competition(2, match));
        }
    }
}

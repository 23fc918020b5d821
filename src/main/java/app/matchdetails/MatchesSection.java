/*
 * Head-to-head list section for two teams, sorted newest first, with a localized header and
 * footer. It starts with an item limit of 3 until it is expanded, when toggleExpanded drops the
 * limit and rebuilds.
 */
package app.matchdetails;

import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.TeamData;

import app.core.AppHolder;
import app.list.section.BaseSection;
import app.list.section.Competition;

class MatchesSection extends BaseSection {

    TeamData home;
    TeamData guest;

    boolean expanded;

    public MatchesSection(TeamData home, TeamData guest) {
        super();
        this.home = home;
        this.guest = guest;
        setPlaceholder(-100, AppHolder.appContext.getString(R.string.match_details_header_matches), 0);
        setFooter(AppHolder.appContext.getString(R.string.match_details_footer_h2h), 0);
        setAdapter(new HeadToHeadRowFactory());
        expanded = false;
        addFlags(1);
        limit = 3;
    }

    @Override
    public int compareItems(Competition item1, Competition item2) {
        MatchData m1 = (MatchData) item1;
        MatchData m2 = (MatchData) item2;
        // Later start dates sort first; equal start dates return 0.
        if (m1.start_date < m2.start_date)
            return 1;
        if (m1.start_date > m2.start_date)
            return -1;
        return 0;
    }

    // collapsed: footer only when more than three matches exist; expanded: no limit and no footer
    public void toggleExpanded() {
        // Called by the adapter after each sections refresh and by MatchDetailsSet after setting
        // expanded, so it also brings the footer up to date when more head-to-head matches arrive.
        if (!expanded) {
            if (itemIds.size() > 3) {
                showFooter();
            } else {
                hideFooter();
            }
        } else {
            limit = -1;
            hideFooter();
            rebuild();
        }
    }
}

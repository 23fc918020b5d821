/*
 * Section holding MatchEvent items: it accepts every item and then filters by flags. Filtering
 * looks up each event's MatchData in the match loader and rejects events by competition popularity
 * or show-today status, and by event type group unless that group's flag is set. Ordering compares
 * the events' updated values.
 */
package app.matchevents;

import com.torravio.f24.data.model.ListFilter;
import com.torravio.f24.data.model.MatchData;

import app.ads.MatchEvent;
import app.list.section.BaseSection;
import app.list.section.Competition;
import app.state.AppServices;

import java.util.HashMap;

public class MatchEventList extends BaseSection {

    MatchEventList() {}

    @Override
    public int compareItems(Competition item1, Competition item2) {
        MatchEvent event1 = (MatchEvent)item1;
        MatchEvent event2 = (MatchEvent)item2;

        // Returns only 0 or 1, never negative: updated 5 against 3 gives 0, while 3 against 5
        // gives 1.
        return (event1.updated >= event2.updated) ? 0 : 1;
    }


    @Override
    public boolean accepts(Competition competition) {
        return true;
    }


    @Override
    public boolean matchesFlags(Competition competition, HashMap criteria) {
        // criteria assertion only if exists flags
        if(this.hasFlags()) {
            MatchEvent event = (MatchEvent) competition;
            // The match loader must hold the event's match, because mdata is dereferenced with no
            // null check.
            MatchData mdata = ((MatchData) AppServices.getInstance().getMatchLoader()
                    .getItem(event.matchId));

            // popular competitions only
            if (hasFlag(ListFilter.FILTER_POPULAR_COMPS) && !mdata.competition.isPopular()) {
                return false;
            }
            // competitions shown today only
            if (hasFlag(ListFilter.FILTER_SELECTED_COMP) && !mdata.competition.isShowToday()) {
                return false;
            }
            if (!hasFlag(ListFilter.FILTER_EVENTS_GOAL) && (event.eventType == 1 || event.eventType == 2 || event.eventType == 3)) {
                return false;
            }
            if (!hasFlag(ListFilter.FILTER_EVENTS_CARD) && (event.eventType == 4 || event.eventType == 5)) {
                return false;
            }
            if (!hasFlag(ListFilter.FILTER_EVENTS_TIME) && (event.eventType == 6 || event.eventType == 7)) {
                return false;
            }
        }
        return true;
    }
}

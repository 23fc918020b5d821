/*
 * Lets a match filter accept an item only when it is non-null and its MatchData reports it as
 * scheduled.
 */
package app.ads;

import app.list.section.Competition;

import com.torravio.f24.data.model.MatchData;

class ScheduledMatchFilter extends MatchFilter {

    @Override
    public boolean accepts(Competition item) {
        return (item != null && ((MatchData) item).isScheduled());
    }

}

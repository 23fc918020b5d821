/*
 * Keeps only non-null matches that have ended, and orders them with a comparator that returns 0
 * when the first match's compareOrder is positive and 1 otherwise, so it never returns a negative
 * value.
 */
package app.ads;

import com.torravio.f24.data.model.MatchData;
import app.list.section.Competition;

public class FinishedMatchFilter extends MatchFilter {
    @Override
    public int compareItems(Competition s1, Competition s2) {
        MatchData matchData1 = (MatchData) s1;
        MatchData matchData2 = (MatchData) s2;

        if (matchData1.compareOrder(matchData2) > 0) {
            return 0;
        }

        return 1;
    }

    @Override
    public boolean accepts(Competition item) {
        if (item != null) {
            MatchData matchData = (MatchData) item;
            return (matchData.isEnded());
        } else {
            return false;
        }
    }
}

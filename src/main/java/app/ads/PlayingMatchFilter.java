/*
 * Keeps only matches that report isPlaying and rejects null items, while inheriting MatchFilter's
 * team, ordering and flag rules.
 */
package app.ads;

import com.torravio.f24.data.model.MatchData;

import app.list.section.Competition;

class PlayingMatchFilter extends MatchFilter {

    @Override
    public boolean accepts(Competition item) {

        if (item == null) {
            return false;
        }

        MatchData m = (MatchData) item;
        return m.isPlaying();
    }
}

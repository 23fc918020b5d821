/*
 * Section for favorite competitions or teams: an item passes only when the favorites manager
 * currently holds its id, checked as a competition or a team according to the kind given at
 * construction, and then the inherited country-group test decides. setFavorite switches the
 * section on or off, clears or sets flag 128 to match, and rebuilds it in both cases.
 */
package app.ads;

import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.TeamData;
import app.listing.Adapter;
import app.list.section.Competition;
import app.state.AppServices;

public class FavoriteItem extends CountryGroup {
    public FavoriteItem(int kind, String title, Adapter adapter) {
        setAdapter(adapter);
        setPlaceholder(-100, title, 0);
        favorite = false;
        type = kind;
    }

    @Override
    public boolean accepts(Competition item) {
        if (type == CountryTypeList.TYPE_COMPETITION) {
            // The cast assumes every item fits the section's kind; an item of another class here
            // throws ClassCastException.
            CompetitionData competition = (CompetitionData) item;
            if (AppServices.getInstance().getFavoritesManager().hasCompetition(competition.id)) {
                return super.accepts(item);
            }
        }

        if (type == CountryTypeList.TYPE_TEAM) {
            TeamData team = (TeamData) item;
            if (AppServices.getInstance().getFavoritesManager().hasTeam(team.id)) {
                return super.accepts(item);
            }
        }

        return false;
    }

    public void setFavorite(boolean value) {
        if (value) {
            setEnabled(true);
            clearFlag(128);
            rebuild();
        } else {
            setEnabled(false);
            addFlags(128);
            rebuild();
        }
    }

    boolean favorite;
}

/*
 * Holds one league's rows for one standing type. It accepts only standings whose league_id and
 * type_id both match, orders them by place, and shows a header with the competition country's
 * flag, drawn by TableRowViewFactory.
 */
package competition.table;

import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.LeagueData;
import com.torravio.f24.data.model.TeamStandingInfo;
import app.list.section.BaseSection;
import app.list.section.Competition;
import app.state.AppServices;

class LeagueTableSection extends BaseSection {

	int typeId;
	int leagueId;
	
	public LeagueTableSection(int typeId, int leagueId)
	{
		this.typeId = typeId;
		this.leagueId = leagueId;
		this.setPlaceholder(leagueId, "", 0);
		
		LeagueData league = AppServices.getInstance().getLeagueStore().getLeague(this.leagueId);
		// Both the league and its competition must be in the stores, since the flag comes from the
		// competition's country.
		CompetitionData competition = AppServices.getInstance().getCompetitionStore().getCompetition(league.competition_id);
		
		this.placeholderItem.setImageUrl(competition.country.getFlag());
		this.setAdapter(new TableRowViewFactory());
		
	}
	@Override
	public int compareItems(Competition item1, Competition item2) {

		TeamStandingInfo teamA = (TeamStandingInfo)item1;
		TeamStandingInfo teamH = (TeamStandingInfo)item2;
		
		// Returns 1 only when item1 has the higher place number, e.g. places 5 and 3 give 1, while
		// 3 and 5 or equal places give 0.
		return teamA.place <= teamH.place ? 0 : 1;
	}

	@Override
	public boolean accepts(Competition item) {

		TeamStandingInfo team = (TeamStandingInfo) item;		
		return team.league_id == leagueId && team.type_id == typeId;
	}
}

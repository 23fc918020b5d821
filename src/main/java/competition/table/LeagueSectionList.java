/*
 * Groups the standing rows of one type (overall, home or away, given by legendType) into one
 * LeagueTableSection per league, creating each section on the first row seen for that league. Only
 * the list whose type equals CompetitionTableTabs.legendTypeId also carries a LegendSection, added
 * as its first child. leagueIds and leagueNames record each league once, in the order first seen.
 */
package competition.table;

import com.torravio.f24.data.model.TeamStandingInfo;
import app.list.section.Competition;
import app.list.section.CompositeSection;
import app.state.AppServices;

import java.util.ArrayList;
import java.util.HashMap;

class LeagueSectionList extends CompositeSection {

	int legendType;
	LegendSection legendSection;	
	HashMap leagueNames;
	ArrayList leagueIds;

	public LeagueSectionList(int legendType) {
		this.legendType = legendType;		
		this.leagueNames = new HashMap();
		this.leagueIds = new ArrayList();
		
		if(legendType == CompetitionTableTabs.legendTypeId)
		{
			legendSection = new LegendSection();
			this.addChild(legendSection);
		}
	}

	@Override
	public int compareItems(Competition item1, Competition item2) {
		return 0;
	}

	public void collapseLegend()
	{
		if(legendSection != null)
			legendSection.setEnabled(false);
	}
	
	public void expandLegend()
	{
		if(legendSection != null)
		{
			legendSection.setEnabled(true);
			legendSection.limit = -1;
		}
	}
	@Override
	public boolean accepts(Competition item) {
		return true;
	}

	@Override
	public void insertItem(Competition item) {
		int typeId = ((TeamStandingInfo) item).league_id;
		
		if (!leagueIds.contains(typeId)) {
			// The league must already be in the league store; its display name becomes the
			// section's header text.
			String name = AppServices.getInstance().getLeagueStore().getLeague(typeId).dname;
			LeagueTableSection section = new LeagueTableSection(legendType, typeId);
			section.setPlaceholder(typeId, name, 0);
			section.setPlaceholderData(section);

			// a new league goes after the ones already known
			int index = 0;
			// The loop only counts, so index ends equal to the number of leagues already known,
			// e.g. 2 for the third league.
			for (Integer id : (ArrayList<Integer>) leagueIds)
				index++;

			leagueIds.add(index, typeId);
			leagueNames.put(typeId, name);			
			this.insertChild(index, section);
		}

		super.insertItem(item);
	}
}

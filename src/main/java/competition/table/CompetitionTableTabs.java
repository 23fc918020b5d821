package competition.table;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.list.section.MessageFactory;
import app.util.AppUtils;
import com.torravio.f24.R;
import com.torravio.f24.data.model.DATA_TYPES;
import messaging.Message2;
import pages.MatchesActionCodes;
import pages.TabsPage;
import services.AppServices;

/**
 * Three tab pages over one competition's standings: page 0 is the overall table with the legend,
 * page 1 home, page 2 away. Each list filters standings by its own type id.
 */
public class CompetitionTableTabs extends TabsPage {

	public LeagueSectionList 	tableList;
	public LeagueSectionList 	homeList;
	public LeagueSectionList 	awayList;
	public static int 			legendTypeId = 1;
	int 						homeTypeId = 2;
	int 						awayTypeId = 3;
	LeagueTableSection 			selectedLeague = null;
	int 						competitionId;
	
	CompetitionTableFragment fragment;
	public CompetitionTableTabs(FragmentActivity activity, MatchesActionCodes fragment, int competitionId)
	{
		super(activity, fragment);

		// The cast fails unless the owner passed in is a CompetitionTableFragment.
		this.fragment = (CompetitionTableFragment) fragment;
		setScreenName("COMPETITION_TABLE_" + competitionId);
			
		this.competitionId = competitionId;
		this.tableList = new LeagueSectionList(legendTypeId);
		this.homeList = new LeagueSectionList(homeTypeId);
		this.awayList = new LeagueSectionList(awayTypeId);
			
		addPage(0, tableList, activity);
		addPage(1, homeList, activity);
		addPage(2, awayList, activity);		
		
		// Subscribing in the constructor means a listener is registered as soon as the tabs exist;
		// unsubscribe removes it.
		subscribe();
	}
	@Override
	public void unsubscribe()
	{
		AppServices.hub().messages().unsubscribe(listener);
	}

	public void subscribe()
	{
		TypeFilter filter = new TypeFilter();
		filter.addType(MessageFactory.key(18, 
				DATA_TYPES.MATCH_ALL));
		
		filter.addAction(27);
		filter.addAction(29);
		filter.addAction(18);
		
		AppServices.hub().messages().subscribe(listener, filter);
	}
	
	public void showHome()
	{
		showPage(1);
	}
	public void showAway()
	{
		showPage(2);
	}
	public void showTable()
	{
		showPage(0);
	}
	
	@Override
	public void onEvent(Message2 m)
	{
		int what = m.getAction();
		int type = m.getType();
		
		// Actions 29 and 27 only flip the push and favorite toolbar buttons; the message still
		// reaches the base class below.
		if(what == 29)
			toolbar.toggle(R.id.cTbPush);
		if(what == 27)
			toolbar.toggle(R.id.cTbFavorite);

		// collapse every league when more than one is shown
		if(what == 18 && this.tableList.leagueIds.size() > 1)
		{
			this.tableList.collapse();
			this.homeList.collapse();
			this.awayList.collapse();
			this.tableList.collapseLegend();
			refreshPages(true);
		}
		// Runs after the local handling, so the base class sees lists that are already collapsed.
		super.onEvent(m);
	}
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.tableLeagueName)
		{
			AppUtils.logDebug("");
			
			// The tag is the adapter position set when the league header was bound, so it indexes
			// the list on screen.
			int position = (Integer) v.getTag();
			LeagueSectionList list = (LeagueSectionList) currentList;
			LeagueTableSection section = (LeagueTableSection) list.getSection(position);
			
			// A second tap on the open league toggles it again and hides the legend; a tap on
			// another league first collapses all, then opens that one with the legend.
			if(selectedLeague != null && selectedLeague == section)
			{
				section.toggleLimit();
				list.collapseLegend();
			}
			else
			{
				list.collapse();
				list.expandLegend();
				
				section.toggleLimit();
				section.setFooter("", 0);
				selectedLeague = section;
			}
			notifyDataChanged();
			
			refreshList(true);
			
			// Position is looked up after the refresh, because collapsing changes where the
			// section sits.
			int toPosition = list.getPosition(section);
			fragment.getList().setSelection(toPosition);
		}
	}
	@Override
	public MessageFactory.Result acceptEvent(Object component, MessageFactory.Result defaultResult, Message2 m) {

		switch(m.getDataType())
		{
		// Only table messages get the default handling; all others are refused for these lists.
		case TABLE_TYPE:
			return defaultResult;
		default:
			return MessageFactory.Result.NOTMINE;
		}
	}

	@Override
	public void trackPageView() {
		// The competition is requested only once per tabs instance, however often the page is
		// shown.
		if(!requested)
		{
			AppServices.hub().competitions().request(competitionId);
			requested = true;
		}
		
	}

}

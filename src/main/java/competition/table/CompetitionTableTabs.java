/*
 * Adapter behind the standings list. It holds three LeagueSectionList sources for the overall,
 * home and away tables (source indexes 0, 1, 2; standing type ids 1, 2, 3) and switches between
 * them on the fragment's button taps. It registers with the app notifier, reacts to commands 18,
 * 27 and 29, and lets only TABLE_TYPE changes through applyChange. Tapping a league header expands
 * or collapses that league and scrolls the list to it.
 */
package competition.table;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.list.section.MessageFactory;
import app.util.AppUtils;
import com.torravio.f24.R;
import com.torravio.f24.data.model.DATA_TYPES;
import app.messaging.Message2;
import app.messaging.MessageListener;
import app.listing.MatchesActionCodes;
import app.listing.ListDataAdapter;
import app.state.AppServices;

public class CompetitionTableTabs extends ListDataAdapter {

	public LeagueSectionList 	tableList;
	public LeagueSectionList 	homeList;
	public LeagueSectionList 	awayList;
	/**
	 * Static so LeagueSectionList can compare against it; only the list built with this type gets
	 * a legend section.
	 */
	public static int 			legendTypeId = 1;
	int 						homeTypeId = 2;
	int 						awayTypeId = 3;
	LeagueTableSection 			selectedLeague = null;
	int 						competitionId;
	
	CompetitionTableFragment fragment;
	public CompetitionTableTabs(FragmentActivity activity, MatchesActionCodes fragment, int competitionId)
	{
		super(activity, fragment);

		// The cast throws ClassCastException for any other MatchesActionCodes. onClick needs this
		// fragment's list view to scroll.
		this.fragment = (CompetitionTableFragment) fragment;
		// Gives a per-competition tag, e.g. COMPETITION_TABLE_42 for id 42.
		setTag("COMPETITION_TABLE_" + competitionId);
			
		this.competitionId = competitionId;
		this.tableList = new LeagueSectionList(legendTypeId);
		this.homeList = new LeagueSectionList(homeTypeId);
		this.awayList = new LeagueSectionList(awayTypeId);
			
		addSource(0, tableList, activity);
		addSource(1, homeList, activity);
		addSource(2, awayList, activity);		
		
		// Subscribing in the constructor means a listener is registered as soon as the tabs exist;
		// onDataChanged removes it.
		subscribe();
	}
	@Override
	public void onDataChanged()
	{
		AppServices.getInstance().getNotifier().unregister(_tag);
	}

	public void subscribe()
	{
		MessageListener filter = new AdapterMessageListener();
		filter.accept(MessageFactory.emptyResult(18, 
				DATA_TYPES.MATCH_ALL));
		
		filter.acceptType(27);
		filter.acceptType(29);
		filter.acceptType(18);
		
		AppServices.getInstance().getNotifier().register(_tag, filter);
	}
	
	public void showHome()
	{
		selectSource(1);
	}
	public void showAway()
	{
		selectSource(2);
	}
	public void showTable()
	{
		selectSource(0);
	}
	
	@Override
	public void onSuccess(Message2 m)
	{
		int what = m.getCommand();
		int type = m.getType();
		
		// Commands 29 and 27 only forward a selection of cTbPush or cTbFavorite to the handler;
		// every message still reaches super.onSuccess.
		if(what == 29)
			handler.sendSelect(R.id.cTbPush);
		if(what == 27)
			handler.sendSelect(R.id.cTbFavorite);

		// collapse every league when more than one is shown
		if(what == 18 && this.tableList.leagueIds.size() > 1)
		{
			// With one league the table stays expanded. With two or more, every section in all
			// three sources is collapsed and the legend hidden before the lists are rebuilt.
			this.tableList.collapse();
			this.homeList.collapse();
			this.awayList.collapse();
			this.tableList.collapseLegend();
			resetSources();
			refreshItems(true);
		}
		super.onSuccess(m);
	}
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.tableLeagueName)
		{
			AppUtils.logDebug("");
			
			// The tag is the row position stored by the league header holder when it was bound, so
			// it indexes the source currently shown.
			int position = (Integer) v.getTag();
			LeagueSectionList list = (LeagueSectionList) getCurrentSource();
			LeagueTableSection section = (LeagueTableSection) list.findSectionAt(position);
			
			// A second tap on the selected league toggles its limit back and hides the legend.
			// selectedLeague is kept, so a third tap toggles it again.
			if(selectedLeague != null && selectedLeague == section)
			{
				section.toggleLimit();
				list.collapseLegend();
			}
			else
			{
				// Tapping another league first collapses every section in this source, then shows
				// the legend with no limit and opens the tapped league.
				list.collapse();
				list.expandLegend();
				
				section.toggleLimit();
				section.setFooter("", 0);
				selectedLeague = section;
			}
			resetSources();
			
			refreshItems(true);
			
			// The position is looked up after refreshItems because collapsing changes where the
			// section sits in the list.
			int toPosition = list.getPosition(section);
			fragment.getListView().setSelection(toPosition);
		}
	}
	@Override
	public MessageFactory.UpdateStatus applyChange(Object component, MessageFactory.UpdateStatus defaultResult, Message2 m) {

		// Changes of any other data type are reported as NOTMINE, so this adapter does not apply
		// them.
		switch(m.getDataType())
		{
		case TABLE_TYPE:
			return defaultResult;
		default:
			return MessageFactory.UpdateStatus.NOTMINE;
		}
	}

	public void trackPageView() {
		// populated is set right after the request, so each adapter asks the store for its
		// competition's table only once.
		if(!populated)
		{
			AppServices.getInstance().getCompetitionStore().requestTable(competitionId);
			populated = true;
		}
		
	}

}

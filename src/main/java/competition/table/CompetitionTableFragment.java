/*
 * Shows a competition's standings screen. If the stored competition reports available standings,
 * it builds three header buttons and a CompetitionTableTabs adapter; otherwise it shows the empty
 * message and hides the list, progress bar and header. The buttons switch the adapter between its
 * overall, home and away sources, and a tap on a team row opens that team's screen. The root view
 * and the adapter are built once and reused on later onCreateView calls. The first trackPageView
 * call, from onCreateView or onSelected, requests the table data, and page analytics are sent each
 * time the screen is selected.
 */
package competition.table;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torravio.f24.R;
import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.TeamStandingInfo;
import app.core.AppHolder;
import ui.button.ToolbarButton;
import ui.button.ToolbarManager;
import app.listing.MatchesActionCodes;
import app.state.AppServices;
import app.tabs.DayTabAdapter;
import app.team.TeamFragment;

import java.util.HashMap;

public class CompetitionTableFragment extends MatchesActionCodes {

	/**
	 * Read from the "competition" argument in onCreateView, and 0 when that argument is missing.
	 */
	int 				competitionId;
	ToolbarButton 		homeButton;
	ToolbarButton 		tableButton;
	ToolbarButton 		awayButton;
	/**
	 * Created only in the standings branch of onCreateView, the same branch that creates the
	 * buttons whose taps reach showHome, showAway and showTable.
	 */
	CompetitionTableTabs tableTabs = null;
	
	/**
	 * Sends the same page event twice, once as a plain event and once with a details_competition
	 * parameter. When the competition is not in the store, its numeric id is logged in place of
	 * the name, e.g. id 42 is logged as "42".
	 */
	private void trackCompetition() {
		
		final CompetitionData competition = AppServices.getInstance().getCompetitionStore().getCompetition(competitionId);
		
		if(competition != null)
		{
			AppHolder.getInstance().logEvent("page_competition_table", competition.name);
			AppHolder.getInstance().logEventWithParams("page_competition_table", new HashMap() {{ put("details_competition", competition.name);} });
		}
		else
		{
			AppHolder.getInstance().logEvent("page_competition_table", Integer.valueOf(competitionId).toString());
			AppHolder.getInstance().logEventWithParams("page_competition_table", new HashMap() {{ put("details_competition", Integer.valueOf(competitionId).toString());} });
		}
	}
	
	/**
	 * The id goes into the arguments bundle so it survives fragment recreation; onCreateView reads
	 * it back under the same "competition" key.
	 */
	public static CompetitionTableFragment newInstance(int competitionId)
	{
		CompetitionTableFragment fragment = new CompetitionTableFragment();
		Bundle args = new Bundle();
		args.putInt("competition", competitionId);
		fragment.setArguments(args);
		
		return fragment;
	}

	/**
	 * The header tap passes 1 when the competition has standings, else 0. The flag is not kept:
	 * onCreateView reads available_standings from the stored competition.
	 */
	public static CompetitionTableFragment newInstance(int competitionId, int hasStandings)
	{
		return newInstance(competitionId);
	}
	@Override
	public void onSelected() {
		// tableTabs is null before the view is built or when the competition has no standings, and
		// then only the analytics are sent.
		if(tableTabs != null)
			tableTabs.trackPageView();
		trackCompetition();
	}

	@Override
	public void onHidden() {}

	@Override
	public void onClick(View v)
	{
		// Each branch makes one button active and the other two inactive, recolours the labels to
		// match, and switches the adapter to the matching source.
		int id = v.getId();
		if(id == R.id.tableHome)
		{
			homeButton.setActiveState();
			awayButton.setInactiveState();
			tableButton.setInactiveState();
			homeButton.setTextColor(R.color.whiteTwo);
			awayButton.setTextColor(R.color.mediumGreyFour);
			tableButton.setTextColor(R.color.mediumGreyFour);
			tableTabs.showHome();
		}
		else if(id == R.id.tableAway)
		{
			homeButton.setInactiveState();
			awayButton.setActiveState();
			tableButton.setInactiveState();
			homeButton.setTextColor(R.color.tuatara);
			awayButton.setTextColor(R.color.whiteTwo);
			tableButton.setTextColor(R.color.tuatara);
			tableTabs.showAway();
		}
		else if(id == R.id.tableTable)
		{
			homeButton.setInactiveState();
			awayButton.setInactiveState();
			tableButton.setActiveState();
			homeButton.setTextColor(R.color.tuatara);
			awayButton.setTextColor(R.color.tuatara);
			tableButton.setTextColor(R.color.whiteTwo);
			tableTabs.showTable();
		}
	}
	
	/**
	 * A team row opens that team's screen over the table.
	 */
	@Override
	public void onItemClick(AdapterView l, View v, int position, long id)
	{
		// Positions index the source currently shown, so the same position gives different items
		// under table, home or away. Header, separator and legend rows are not TeamStandingInfo
		// and are ignored.
		Object item = tableTabs.getItem(position);
		if(item instanceof TeamStandingInfo)
		{
			TeamFragment fragment = TeamFragment.newInstance(((TeamStandingInfo) item).team_id);
			// The team fragment is registered with DayTabAdapter first. The transaction then
			// replaces the frame and adds it to the back stack, so Back returns to the table.
			DayTabAdapter.getInstance().addToSelected(fragment);
			getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack("").commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// rootView lives as long as the fragment instance, so coming back from the back stack
		// reuses the built view and adapter instead of inflating again.
		if(rootView == null)
		{
			competitionId = getArguments().getInt("competition", 0);
			rootView = inflater.inflate(R.layout.competition_table, null, false);			
			LinearLayout header = (LinearLayout) rootView.findViewById(R.id.listHeader);			
			
			CompetitionData competition = AppServices.getInstance().getCompetitionStore().getCompetition(competitionId);
			// A competition missing from the store is treated as having no standings.
			boolean hasStandings = competition == null ? false : competition.available_standings;
			
			if(!hasStandings)
			{
				TextView info = (TextView) rootView.findViewById(R.id.empty);
				ListView list = (ListView) rootView.findViewById(android.R.id.list);
				ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
				info.setVisibility(View.VISIBLE);				
				info.setText(R.string.table_empty);
				list.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				header.setVisibility(View.GONE);
			}
			else 
			{
				// The table button starts active and white to match source 0, the overall table in
				// CompetitionTableTabs.
				homeButton = ToolbarManager.getInstance().createButton(header, R.id.tableHome, R.color.tuatara, R.color.comps_header, 0, this);
				tableButton = ToolbarManager.getInstance().createButton(header, R.id.tableTable, R.color.tuatara, R.color.comps_header, 0, this);
				awayButton = ToolbarManager.getInstance().createButton(header, R.id.tableAway, R.color.tuatara, R.color.comps_header, 0, this);				

				homeButton.enable(); homeButton.setInactiveState();
				tableButton.enable(); tableButton.setActiveState();
				tableButton.setTextColor(R.color.whiteTwo);				
				awayButton.enable(); awayButton.setInactiveState();
				
				if(tableTabs == null)
				{
					// trackPageView right after creation requests the table. The adapter's
					// populated flag stops the later call from onSelected from requesting it
					// again.
					tableTabs = new CompetitionTableTabs(getActivity(), this, competitionId);
					tableTabs.trackPageView();
					setAdapter(tableTabs);
				}
			}
		}
		return rootView;
	}	
}

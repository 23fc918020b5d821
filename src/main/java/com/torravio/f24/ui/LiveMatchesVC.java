/*
 * Shows live matches from a supplied filtered adapter under the ad banner, and tapping a match row
 * pushes a detail screen for that id. The title names the adapter's grouping; it is set in the
 * constructor and again after each filter popup action. The popup, opened from the right
 * navigation button, switches grouping between league and kick-off, toggles showing scheduled and
 * finished matches, and requests fresh data. The left button flips the adapter's
 * favourite-selection mode.
 */
package com.torravio.f24.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.torravio.f24.R;
import com.torravio.f24.app.F24;
import com.torravio.f24.data.adapters.FilteredMatchesAdapter;
import com.libs.ui.BetterPopupWindow;

public class LiveMatchesVC extends AdsListViewController implements AdapterView.OnItemClickListener {

	protected FilteredMatchesAdapter adapter;
	private FilterMenu filterMenu;

	public LiveMatchesVC(FilteredMatchesAdapter _adapter) {
		
		adapter = _adapter;
		// Only Kickoff gives the kick-off title here, and any other grouping gives the leagues
		// title; the popup listener tests Leagues instead, which gives the same result for these
		// two values.
		if(adapter.getGroupBy()==FilteredMatchesAdapter.GroupBy.Kickoff) {
			setTitle(R.string.Filter_Kickoff);
		} 
		else {
			setTitle(R.string.Filter_Leagues);
		}		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setFastScrollEnabled(true);
		
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
		// Position 0 is the banner header, so position 2 reads adapter item 1; ids starting with
		// "@" push nothing.
		if (position < 1) {
			return;
		}
		String id = (String) adapter.getItem(position-1);
		if (!id.startsWith("@")) {
			MatchDetailVC detail = new MatchDetailVC();
			detail.setupWithMatchId(id);
			navigationController.pushViewController(detail);
		}
	}

	@Override
	public void release() {
		adapter.release();
		super.release();
	}

	@Override
	public void viewWillAppear() {
		super.viewWillAppear();
		// Reloads the rows on each appearance before redrawing, then adds both navigation buttons.
		adapter.reloadData();
		listView.invalidate();
		
		navigationController.addButtonLeft(R.drawable.ic_nav_favorites, favoritesButtonListener);		
		navigationController.addButtonRight(R.drawable.ic_nav_filter, showFilterMenuButtonListener);
	}

	protected View.OnClickListener showFilterMenuButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Builds a new popup on each tap, anchored to the filter button, so its controls start
			// from the adapter's current settings.
			filterMenu= new FilterMenu(v);
			filterMenu.showLikePopDownMenu();
		}
	};
	
	/**
	 * One listener for every popup control, dispatched by view id. Only refresh dismisses the
	 * popup; grouping and check box changes keep it open. Check boxes are read after the click has
	 * toggled them, so ticking finished passes true and tracks
	 * "Matches.Live.FilterShowFinished_true".
	 */
	private View.OnClickListener filterMenuListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			case R.id.filterRefresh:
				F24.dataManager.getUpdates();
				F24.instance.tracker.trackPageView("Matches.Live.ManualRefresh");
				filterMenu.dismiss();
				break;
			case R.id.filterGroupByLeagues:
				adapter.groupBy(FilteredMatchesAdapter.GroupBy.Leagues);
				F24.instance.tracker.trackPageView("Matches.Live.FilterByLeagues");
				break;
			case R.id.filterGroupByKickOff:
				adapter.groupBy(FilteredMatchesAdapter.GroupBy.Kickoff);
				F24.instance.tracker.trackPageView("Matches.Live.FilterByKickOff");
				break;
			case R.id.filterShowScheduled:
				adapter.setShowScheduled(((CheckBox)v).isChecked());
				F24.instance.tracker.trackPageView("Matches.Live.FilterShowScheduled_"+((CheckBox)v).isChecked());
				break;
			case R.id.filterShowFinished:
				adapter.setShowFinished(((CheckBox)v).isChecked());
				F24.instance.tracker.trackPageView("Matches.Live.FilterShowFinished_"+((CheckBox)v).isChecked());
				break;
			}
			
			// Recomputed after every control, so the title matches the grouping even after a
			// refresh.
			if(adapter.getGroupBy()==FilteredMatchesAdapter.GroupBy.Leagues) {
				setTitle(R.string.Filter_Leagues);
			} 
			else {
				setTitle(R.string.Filter_Kickoff);
			}			
			navigationController.refreshTitle();
		}
	};
	
	private class FilterMenu extends BetterPopupWindow {
		public FilterMenu(View anchor) {
			super(anchor);
		}

		@Override
		protected void onCreate() {
			LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			ViewGroup root = (ViewGroup) inflater.inflate(R.layout.live_menu_filter, null);

			CheckBox boxShowFinished = (CheckBox) root.findViewById(R.id.filterShowFinished);
			boxShowFinished.setChecked(adapter.getShowFinished());
			boxShowFinished.setOnClickListener(filterMenuListener);

			CheckBox boxShowScheduled = (CheckBox) root.findViewById(R.id.filterShowScheduled);
			boxShowScheduled.setChecked(adapter.getShowScheduled());
			boxShowScheduled.setOnClickListener(filterMenuListener);
			
			Button refresh = (Button) root.findViewById(R.id.filterRefresh);
			refresh.setOnClickListener(filterMenuListener);
			
			RadioButton radioLeauges = (RadioButton) root.findViewById(R.id.filterGroupByLeagues);
			radioLeauges.setOnClickListener(filterMenuListener);
			
			RadioButton radioKickoff = (RadioButton) root.findViewById(R.id.filterGroupByKickOff);
			radioKickoff.setOnClickListener(filterMenuListener);
			
			// The radio pair is set by hand from the adapter's grouping; a grouping other than
			// Leagues selects kick-off.
			if(adapter.getGroupBy()==FilteredMatchesAdapter.GroupBy.Leagues) {
				radioLeauges.setChecked(true);
				radioKickoff.setChecked(false);
			} 
			else {
				radioLeauges.setChecked(false);
				radioKickoff.setChecked(true);
			}			
		
			setContentView(root);
		}
	}
	
	private View.OnClickListener favoritesButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			adapter.setFavoritesSelectionEnabled(!adapter.isFavoriteSelectionEnabled());
		}
	};

}

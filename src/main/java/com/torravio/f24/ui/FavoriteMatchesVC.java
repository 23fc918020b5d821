/*
 * Shows favourite matches from a supplied filtered adapter below the ad banner, and tapping a
 * match row pushes a detail screen for its id. The left navigation button toggles the adapter's
 * favourite-selection mode. The right button opens a filter popup that groups by league or
 * kick-off time, clears all favourites, or refreshes data. The popup's radio buttons are set from
 * the adapter's grouping when it is built, and after any popup action the title is set from the
 * grouping and the navigation title is refreshed.
 */
package com.torravio.f24.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.torravio.f24.R;
import com.torravio.f24.app.F24;
import com.torravio.f24.data.adapters.AbstractMatchesListAdapter;
import com.torravio.f24.data.adapters.FilteredMatchesAdapter;
import com.libs.ui.BetterPopupWindow;
import com.libs.utils.Utils;

public class FavoriteMatchesVC extends AdsListViewController implements AdapterView.OnItemClickListener {

	protected FilteredMatchesAdapter adapter;
	private FilterMenu filterMenu;

	public FavoriteMatchesVC(FilteredMatchesAdapter _adapter) {

		setTitle(R.string.Section_Favorites);

		adapter = _adapter;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setFastScrollEnabled(true);

		// Hidden image in the list's parent, shown by the list in place of its rows whenever the
		// adapter is empty.
		ImageView imgView = new ImageView(F24.instance);
		imgView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		imgView.setVisibility(View.GONE);
		imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		((ViewGroup) listView.getParent()).addView(imgView);
		imgView.setImageResource(R.drawable.bg_metal);
		listView.setEmptyView(imgView);

	}

	// the title always stays the favorites section name, whatever is passed in
	@Override
	public void setTitle(String s) {
		String title = Utils.getLocalizedText(R.string.Section_Favorites);
		super.setTitle(title);
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
		// Position 0 is the banner header, so position 4 maps to adapter item 3. Ids starting with
		// "@" open no detail.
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
		// Reload the rows before redrawing; both navigation buttons are then added on each
		// appearance.
		adapter.reloadData();
		listView.invalidate();
		
		navigationController.addButtonLeft(R.drawable.ic_nav_favorites, favoritesButtonListener);
		navigationController.addButtonRight(R.drawable.ic_nav_filter, showFilterMenuButtonListener);
	}

	protected View.OnClickListener showFilterMenuButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			filterMenu= new FilterMenu(v);
			filterMenu.showLikePopDownMenu();
		}
	};
	
	private View.OnClickListener filterMenuListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.filterClearAll:
				// Clears favourites through the favourites manager rather than through this
				// adapter.
				F24.favoritesManager.clearAll();
				F24.instance.tracker.trackPageView("Matches.Favorites.ClearAll");
				filterMenu.dismiss();
				break;
			case R.id.filterRefresh:
				F24.dataManager.getUpdates();
				F24.instance.tracker.trackPageView("Matches.Favorites.ManualRefresh");
				filterMenu.dismiss();
				break;
			case R.id.filterGroupByLeagues:
				// Unlike clear-all and refresh, grouping choices do not dismiss the popup.
				adapter.groupBy(FilteredMatchesAdapter.GroupBy.Leagues);
				F24.instance.tracker.trackPageView("Matches.Favorites.FilterByLeagues");
				break;
			case R.id.filterGroupByKickOff:
				adapter.groupBy(FilteredMatchesAdapter.GroupBy.Kickoff);
				F24.instance.tracker.trackPageView("Matches.Favorites.FilterByKickOff");
				break;
			}
			
			// Runs after every control, including clear-all and refresh, so the title follows the
			// current grouping; anything other than Leagues gives the kick-off title.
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

			ViewGroup root = (ViewGroup) inflater.inflate(R.layout.favorites_menu_filter, null);

			RadioButton radioLeauges = (RadioButton) root.findViewById(R.id.filterGroupByLeagues);
			radioLeauges.setOnClickListener(filterMenuListener);
			
			RadioButton radioKickoff = (RadioButton) root.findViewById(R.id.filterGroupByKickOff);
			radioKickoff.setOnClickListener(filterMenuListener);
			
			Button clearAll = (Button) root.findViewById(R.id.filterClearAll);
			clearAll.setOnClickListener(filterMenuListener);

			Button buttonRefresh = (Button) root.findViewById(R.id.filterRefresh);
			buttonRefresh.setOnClickListener(filterMenuListener);
			
			// Exactly one radio button ends up checked, chosen from the adapter's grouping; any
			// grouping other than Leagues checks kick-off.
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
			// Each tap flips the adapter's favourite-selection mode.
			adapter.setFavoritesSelectionEnabled(!adapter.isFavoriteSelectionEnabled());
		}
	};
	
	/**
	 * Exposes the adapter through its abstract matches-list type.
	 */
	public AbstractMatchesListAdapter getAdapter() {
		return adapter;
	}

}

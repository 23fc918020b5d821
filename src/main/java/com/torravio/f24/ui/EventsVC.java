/*
 * Shows a list of match events from a supplied adapter under the ad banner, with a filter popup
 * opened from the right navigation button. The popup's check boxes start from the adapter's
 * current goals, cards and period flags and write changes straight back to it; clear-all and
 * refresh act and then close the popup, while toggles leave it open. Every appearance reloads the
 * adapter data, and release calls the adapter's release before the base screen's.
 */
package com.torravio.f24.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torravio.f24.R;
import com.torravio.f24.app.F24;
import com.torravio.f24.data.adapters.EventsAdapter;
import com.libs.ui.BetterPopupWindow;

public class EventsVC extends AdsListViewController {
		
	protected EventsAdapter adapter;
	private FilterMenu filterMenu;

	public EventsVC(EventsAdapter _adapter) {

		setTitle(R.string.Section_Events);
		
		adapter = _adapter;
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(true);

		// Hidden image placed in the list's parent; as the list's empty view it is shown in place
		// of the list whenever the adapter has no rows.
		ImageView imgView = new ImageView(F24.instance);
		imgView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		imgView.setVisibility(View.GONE);
		imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		((ViewGroup) listView.getParent()).addView(imgView);
		imgView.setImageResource(R.drawable.bg_metal);
		listView.setEmptyView(imgView);
	}

	@Override
	public void release() {
		adapter.release();
		super.release();
	}

	@Override
	public void viewWillAppear() {
		super.viewWillAppear();
		// Reload before invalidating so the redraw uses fresh rows; the filter button is then
		// added on each appearance.
		adapter.reloadData();
		listView.invalidate();
		
		navigationController.addButtonRight(R.drawable.ic_nav_filter, showFilterMenuButtonListener);		
	}

	/**
	 * Builds a fresh popup on every tap, anchored to the tapped button, so the check boxes reflect
	 * the adapter's state at that moment.
	 */
	protected View.OnClickListener showFilterMenuButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			filterMenu= new FilterMenu(v);
			filterMenu.showLikePopDownMenu();
		}
	};
	
	/**
	 * One listener for every popup control, dispatched by view id. Check box cases read the box
	 * after the click has toggled it, so ticking goals passes true and tracks
	 * "Events.FilterShowGoals_true". The navigation title is refreshed after any control.
	 */
	private View.OnClickListener filterMenuListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			case R.id.filterClearAll:
				adapter.clearAllEvents();
				F24.instance.tracker.trackPageView("Events.ClearAll");
				// filterMenu is the popup built by the most recent filter-button tap, which is the
				// one holding this button.
				filterMenu.dismiss();
				break;
			
			case R.id.filterShowGoals:
				adapter.setShowGoals(((CheckBox)v).isChecked());
				F24.instance.tracker.trackPageView("Events.FilterShowGoals_"+((CheckBox)v).isChecked());
				break;
			case R.id.filterShowCards:
				adapter.setShowCards(((CheckBox)v).isChecked());
				F24.instance.tracker.trackPageView("Events.FilterShowCards_"+((CheckBox)v).isChecked());
				break;
			case R.id.filterShowPeriod:
				adapter.setShowPeriod(((CheckBox)v).isChecked());
				F24.instance.tracker.trackPageView("Events.FilterShowPeriod_"+((CheckBox)v).isChecked());
				break;
				
			case R.id.filterRefresh:
				F24.dataManager.getUpdates();
				F24.instance.tracker.trackPageView("Events.ManualRefresh");
				filterMenu.dismiss();
				break;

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

			ViewGroup root = (ViewGroup) inflater.inflate(R.layout.events_menu_filter, null);
			
			CheckBox boxShowGoals = (CheckBox) root.findViewById(R.id.filterShowGoals);
			boxShowGoals.setChecked(adapter.getShowGoals());
			boxShowGoals.setOnClickListener(filterMenuListener);

			CheckBox boxShowCards = (CheckBox) root.findViewById(R.id.filterShowCards);
			boxShowCards.setChecked(adapter.getShowCards());
			boxShowCards.setOnClickListener(filterMenuListener);

			CheckBox boxShowPeriod = (CheckBox) root.findViewById(R.id.filterShowPeriod);
			boxShowPeriod.setChecked(adapter.getShowPeriod());
			boxShowPeriod.setOnClickListener(filterMenuListener);
			
			Button clearAll = (Button) root.findViewById(R.id.filterClearAll);
			clearAll.setOnClickListener(filterMenuListener);

			Button buttonRefresh = (Button) root.findViewById(R.id.filterRefresh);
			buttonRefresh.setOnClickListener(filterMenuListener);

			setContentView(root);
		}

	}
	
}

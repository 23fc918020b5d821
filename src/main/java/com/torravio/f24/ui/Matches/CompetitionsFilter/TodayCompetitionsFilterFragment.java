/*
 * Hosts the today tab and forwards toolbar add-all and remove-all clicks to its adapter's
 * select-all and deselect-all. onCreateView builds the view and the adapter once, fills the
 * adapter with retry and passes it the tab builder, which must be set beforehand through
 * setTabBuilder. Selection, hiding and setIndex(1) each rebuild the list and recount the buttons,
 * so choices made in the all tab show up here. The resumed flag gates toolbar events.
 */
package com.torravio.f24.ui.Matches.CompetitionsFilter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torravio.f24.R;

import app.core.AppHolder;
import app.listing.MatchesActionCodes;
import app.tabs.DayTabAdapter;
import ui.button.ButtonEvent;
import ui.button.ButtonEventListener;
import ui.button.ToolbarButton;
import ui.button.ToolbarManager;

public class TodayCompetitionsFilterFragment extends MatchesActionCodes implements ButtonEventListener {

	TodayCompetitionsFilterAdapter todayAdapter = null;
    DayTabAdapter            tabBuilder;
	public TodayCompetitionsFilterFragment() {
		super();
	}

	private void trackPageView() {

		AppHolder.peekInstance().logEvent("page_competitions_filter", "today");
	}

	public static TodayCompetitionsFilterFragment newInstance() {
		TodayCompetitionsFilterFragment fragment = new TodayCompetitionsFilterFragment();
		Bundle                          args     = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Removes this fragment from the toolbar click listeners; the activity calls it when closing,
	 * and onDestroy does the same.
	 */
	public void subscribeToClicks() {

		ToolbarManager.getInstance().removeListener(ButtonEvent.NTFY_EVENT_ONCLICK, this);
	}
    public void setTabBuilder(DayTabAdapter tabBuilder) {
	    this.tabBuilder = tabBuilder;
    }
	@Override
	public void onSelected() {
		resumed = true;
		trackPageView();
		if (todayAdapter != null) {
			todayAdapter.retry();
            todayAdapter.updateButtonStates();
		}
	}

	@Override
	public void setIndex(int matchId) {

		// Only index 1 triggers a rebuild. Unlike onSelected there is no null check, so
		// todayAdapter must exist before setIndex(1) is called.
		if (matchId == 1) {
			todayAdapter.retry();
            todayAdapter.updateButtonStates();
        }
	}

    @Override
    public void onHide() {
        // Hiding also sets resumed and logs a page view, then rebuilds and recounts the buttons
        // before the base onHide runs.
        resumed = true;
        trackPageView();

        if (todayAdapter != null) {
            todayAdapter.retry();
            todayAdapter.updateButtonStates();
        }

        super.onHide();
    }


	@Override
	public void onEvent(ButtonEvent event, int sourceComponent, int data) {

		// Ignored until resumed is set, which happens at view creation as well as on selection and
		// on hide.
		if (!resumed) return;

		ToolbarButton button   = ToolbarManager.getInstance().getButton(sourceComponent);
		int    buttonId = button.getId();
		switch (buttonId){
			case R.id.compsFilterAddAll:
				todayAdapter.selectAllCompetitions();
                break;

			case R.id.compsFilterRemoveAll:
				todayAdapter.deselectAllCompetitions();
				break;

			default:
				break;
		}
	}

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.comps_filter_list, null, false);

			// resumed is set before the adapter is built, so the buttons are always recounted
			// straight after the first retry. The toolbar listener is added only with the first
			// view.
			resumed = true;

			if (todayAdapter == null) {

				todayAdapter = new TodayCompetitionsFilterAdapter(getActivity(), this);
				setAdapter(todayAdapter);
				todayAdapter.retry();
				if(resumed) {
                    todayAdapter.updateButtonStates();
				}

				// The tab builder arrives after the first retry and recount, so the first title
				// update comes with the next rebuild or button recount.
				todayAdapter.setTabBuilder(tabBuilder);

			}

			ToolbarManager.getInstance().addListener(ButtonEvent.NTFY_EVENT_ONCLICK, this);
		}

		return rootView;
    }

	@Override
	public void onDestroy() {
		ToolbarManager.getInstance().removeListener(ButtonEvent.NTFY_EVENT_ONCLICK, this);
		super.onDestroy();
	}
}

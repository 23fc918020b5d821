/*
 * Hosts the all-competitions list and forwards toolbar add-all and remove-all clicks to its
 * adapter. onCreateView inflates the layout once, creates the adapter, fills it with retry and
 * passes it the today fragment. The today fragment must already be set through setTodayFragment
 * for the adapter to reach the today tab. The resumed flag, set by onSelected, gates toolbar
 * events and button recounts.
 */
package com.torravio.f24.ui.Matches.CompetitionsFilter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravio.f24.R;

import app.core.AppHolder;
import app.listing.MatchesActionCodes;
import ui.button.ButtonEvent;
import ui.button.ButtonEventListener;
import ui.button.ToolbarButton;
import ui.button.ToolbarManager;

public class AllCompetitionsFilterFragment extends MatchesActionCodes implements ButtonEventListener {

    AllCompetitionsFilterAdapter allAdapter = null;

    TodayCompetitionsFilterFragment todayFragment = null;

    public AllCompetitionsFilterFragment() {
        super();
    }

    private void trackPageView() {
		AppHolder.peekInstance().logEvent("page_competitions_filter", "all");

    }

    /**
     * Removes this fragment from the toolbar click listeners that onCreateView adds; the activity
     * calls it when closing.
     */
    public void subscribeToClicks() {
		ToolbarManager.getInstance().removeListener(ButtonEvent.NTFY_EVENT_ONCLICK, this);
    }

    public void setTodayFragment(TodayCompetitionsFilterFragment today) {
        this.todayFragment = today;
    }

    @Override
    public void onSelected() {
		resumed = true;
        trackPageView();
        // allAdapter stays null until onCreateView has run, so selection before the view exists
        // only logs the page view.
        if(allAdapter != null) {
            allAdapter.updateButtonStates();
            allAdapter.refreshItems(false);
        }
    }

    @Override
    public void setIndex(int matchId) {
        super.setIndex(matchId);
    }

	@Override
	public void onEvent(ButtonEvent event, int sourceComponent, int data) {
		// Ignored until onSelected has set resumed. The button is looked up by its source id, and
		// the button's own id chooses the action.
		if(!resumed) return;

		ToolbarButton button = ToolbarManager.getInstance().getButton(sourceComponent);
		int buttonId = button.getId();
		switch (buttonId){
			case R.id.compsFilterAddAll:
				allAdapter.addAllCompetitions();
                break;

			case R.id.compsFilterRemoveAll:
                allAdapter.removeAllCompetitions();
                break;

            default:
				break;
		}
	}

    @Override
    public void onHide() {

		// Recounts the buttons before hiding, but only once the fragment has been selected.
		if(resumed){
			allAdapter.updateButtonStates();
		}

        super.onHide();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is kept, so the layout and the adapter are built and filled only on the first
        // call. The toolbar listener, however, is added on every call.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.comps_filter_list, null, false);

            TextView matchesTitle = (TextView) rootView.findViewById(R.id.compFilterHeader);
            matchesTitle.setVisibility(View.GONE);

            if (allAdapter == null) {
                allAdapter = new AllCompetitionsFilterAdapter(getActivity(), this);
                setAdapter(allAdapter);
                allAdapter.retry();

				// If the fragment is not yet resumed, the button states wait for onSelected.
				if(resumed){
					allAdapter.updateButtonStates();
				}

                // Passes whatever todayFragment holds at this point; if setTodayFragment was not
                // called first, the adapter keeps null and never rebuilds the today tab.
                allAdapter.setTodayFragment(todayFragment);


            }

            this.trackPageView();
		}

		ToolbarManager.getInstance().addListener(ButtonEvent.NTFY_EVENT_ONCLICK, this);

		return rootView;
    }
}

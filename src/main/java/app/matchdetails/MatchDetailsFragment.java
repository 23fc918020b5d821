/*
 * Screen showing details for one match id read from its arguments. onCreateView inflates the
 * layout once, creates a MatchDetailsAdapter that requests the match, and attaches an ad view.
 * setIndex reacts to codes 10000 to 10002, the values the adapter sends as selects, by switching
 * the ad between the odds and details tags and refreshing it. Selection and reselection refresh
 * the ad too, item clicks may open another screen on the back stack, and destroy hands teardown to
 * the adapter.
 */
package app.matchdetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.PlacementData;
import com.torravio.f24.ui.Advertising.AdvertisingView;

import app.core.AppHolder;
import app.listing.MatchesActionCodes;
import app.tabs.DayTabAdapter;
import app.tabs.TabCallback;
import app.state.AppServices;
import app.util.AppUtils;

import java.util.HashMap;

public class MatchDetailsFragment extends MatchesActionCodes {
    AdvertisingView advertising;
    MatchDetailsAdapter adapter = null;
    MatchData match;
    private int matchId;
    boolean viewCreated = false;
    /**
     * Stays -1 until a code-9 result arrives; while it is -1, updateAd leaves the ad unchanged.
     */
    int adMode = -1;

    public MatchDetailsFragment() {
        AppUtils.logDebug("NEW MATCH DETAILS LIST");
    }


    /**
     * Logs a page_match event named by both team names when the match and both teams are loaded,
     * otherwise by the numeric match id. Each path logs once as plain text and once with
     * parameters.
     */
    private void trackPage(){
        if(match != null && match.teamHome != null && match.teamGuest != null) {
            AppHolder.getInstance().logEvent("page_match", match.teamHome.name + "_" + match.teamGuest.name);
            AppHolder.getInstance().logEventWithParams("page_match", new HashMap(){
                {
                    put("match_team_home", match.teamHome.name);
                    put("match_team_away", match.teamGuest.name);
                }
            });
        }else{
            AppHolder.getInstance().logEvent("page_match", Integer.valueOf(matchId).toString());
            AppHolder.getInstance().logEventWithParams("page_match", new HashMap(){
                {
                    put("match_id", Integer.valueOf(matchId).toString());
                }
            });
        }
    }

    /**
     * The id travels in the arguments bundle, so onCreateView can read it back when the system
     * recreates the fragment.
     */
    public static MatchDetailsFragment newInstance(int matchId) {
        MatchDetailsFragment f = new MatchDetailsFragment();
        Bundle bn = new Bundle();
        bn.putInt("matchId", matchId);
        f.setArguments(bn);
        return f;
    }


    @Override
    public void updateHeader(AbsListView view, int scrollState) {
        header.getTranslationY();
        header.getHeight();
        // Only non-sticky ads move the header. A top placement updates it as if the list were
        // idle, any other placement as if touch-scrolling.
        if (!AppServices.getInstance().getAdManager().isSticky("details")) {
            int slot = AppServices.getInstance().getAdManager().getPlacement("details");
            if (slot == PlacementData.POS_TOP) {
                super.updateHeader(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            } else {
                super.updateHeader(view, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }
        }
    }

    public void onFirstVisibleItem(int fvi) {
    }

    @Override
    public void refresh() {
    }

    // adMode 1 shows the details ad, adMode 0 tries the odds ad first
    public void updateAd() {
        if (advertising != null) {
            // Acts only when the ad view exists and this fragment is current. The match is taken
            // from the loader here if it is not yet cached.
            if (isCurrent()) {
                if(match == null){
                    match = (MatchData) AppServices.getInstance().getMatchLoader().getItem(matchId);
                }
                if (adMode == 1) {
                    advertising.setAdTag("details");
                    advertising.updateVisibility(R.id.list);
                } else if (adMode == 0) {
                    advertising.setAdTag("odds");
                    // When showing under the odds tag returns false, the details tag is tried
                    // instead.
                    if (!advertising.updateVisibility(R.id.list)) {
                        advertising.setAdTag("details");
                        advertising.updateVisibility(R.id.list);
                    }
                }
            }
        }
    }

    @Override
    public void onSelected() {
        super.onSelected();
        updateAd();
        trackPage();
    }

    @Override
    public void setIndex(int why) {
        // DATASET_CHANGED and 10002 only refresh the ad, while 10000 and 10001 first set adMode to
        // 0 or 1. Every code, handled or not, is then passed to the base class.
        if (why == MatchesActionCodes.DATASET_CHANGED) {
            updateAd();
        } else if (why == 10000) {
            adMode = 0;
            updateAd();
        } else if (why == 10001) {
            adMode = 1;
            updateAd();
        } else if (why == 10002) {
            updateAd();
        }
        super.setIndex(why);
    }

    @Override
    public void onReselected() {
        updateAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An existing view is returned as it is, so the adapter and ad view are set up only once
        // per fragment instance.
        if (rootView != null)
            return rootView;
        // Defaults to 0 when the argument is missing.
        matchId = getArguments().getInt("matchId", 0);
        rootView = inflater.inflate(R.layout.glist_fragment_nodivider, null, false);
        viewCreated = true;
        if (adapter == null) {
            adapter = new MatchDetailsAdapter(getActivity(), this, matchId);
            // The adapter has just been created with no match, so retry asks the loader for the
            // match details.
            adapter.retry();
            setAdapter(adapter);
        }

        advertising = (AdvertisingView) rootView.findViewById(R.id.advertising);
        if (advertising != null) {
            attachAdView(advertising);
            // Starts with the details tag until an adapter select sets adMode.
            advertising.setAdTag("details");
        }
        trackPage();
        return rootView;
    }

    @Override
    public void destroy() {
        // Only the adapter is torn down here; its onDataChanged drops the notifier registration
        // and the pending handler messages.
        if (adapter != null)
            adapter.onDataChanged();
    }


    @Override
    public void onItemClick(AdapterView l, View v, int position, long id) {
        // A non-null tab is a fragment that replaces the frame container and is pushed onto the
        // back stack.
        TabCallback tab = adapter.itemClicked(v, position);
        if (tab != null) {
            DayTabAdapter.getInstance().addToSelected(tab);
            FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(R.id.frame_container, (Fragment) tab).addToBackStack("");
            transaction.commit();
        }
    }
}

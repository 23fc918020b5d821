/*
 * Hosts the team explorer. onCreateView builds the layout once per instance, creates a
 * TeamExplorer held in a static field, sets it as the adapter, attaches the banner ad and passes
 * search-box text to the explorer. Unlike the competition fragment, it loads no data at creation:
 * refresh calls ensureLoaded the first time. The ad is refreshed from refresh, refreshAd and the
 * ACTION_REFRESH_AD event when an ad view exists and ads are enabled. Showing and hiding the
 * fragment send events 1001 and 1002 to the base handler.
 */
package ui.competitions;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import com.torravio.f24.R;
import com.torravio.f24.data.model.PlacementData;
import com.torravio.f24.ui.Advertising.AdvertisingView;

import app.listing.MatchesActionCodes;
import app.core.AppHolder;
import app.state.AppServices;
import app.util.AppUtils;

/**
 * Host fragment for the team explorer, which is static and held for the latest instance.
 */
public class TeamExploreFragment extends MatchesActionCodes

{

    /**
     * Static, so shared by every instance and replaced by each new root view; the search watcher
     * reads the field on every change.
     */
    static TeamExplorer teamExplorer;

    /**
     * Null when the layout has no advertising view; each refresh path checks it.
     */
    AdvertisingView adView;

    boolean needsReload;


    /**
     * Logs the page event and screen view; here only refresh calls it, not view creation.
     */
    private void trackPage() {
        AppHolder.getInstance().logEvent("page_teams", "");
        AppHolder.getInstance().logScreen("page_teams");
    }

    public static TeamExploreFragment newInstance() {

        TeamExploreFragment f = new TeamExploreFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Only without a "main" ad does the base get an offset: 0 for POS_TOP, 1 for any other
     * placement; firstVisibleItem is not used.
     */
    @Override
    public void updateHeader(AbsListView view, int firstVisibleItem) {

        if (!AppServices.getInstance().getAdManager().hasType("main"))
        {
            if ((AppServices.getInstance().getAdManager().getPlacement("main") == PlacementData.POS_TOP))
                super.updateHeader(view,0);
            else super.updateHeader(view,1);
        }
    }

    /**
     * Clearing the search on reselect restores the country list before the base handling.
     */
    @Override
    public void onReselected() {

        if (teamExplorer != null)
            teamExplorer.resetSearch();

        super.onReselected();
    }

    public void onRefresh() {
    }

    /**
     * onRefresh, empty here, runs only once a view exists.
     */
    @Override
    public void refresh() {
        needsReload = true;

        if (rootView != null)
            onRefresh();

        // The team list is first requested here, since creation makes no request; a refresh before
        // onCreateView finds no explorer and skips it.
        if (teamExplorer != null) {
            if (!teamExplorer.populated) teamExplorer.ensureLoaded();
        }


        if  ( (adView != null) && (isAdEnabled()) ) adView.refresh();

        trackPage();
    }

    public void refreshAd() {
        if  ( (adView != null) && (isAdEnabled()) ) adView.refresh();
    }


    /**
     * ACTION_REFRESH_AD stops here; every other event, 1001 and 1002 included, goes to the base.
     */
    @Override
    public void setIndex(int event) {
        if (event == ACTION_REFRESH_AD) {
            if  ( (isAdEnabled()) && (adView != null) ) adView.refresh();
        }
        else super.setIndex(event);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Show and hide send 1001 and 1002 through setIndex; these differ from ACTION_REFRESH_AD
        // and go to the base handler.
        setIndex(1001);
    }

    @Override
    public void onHide() {
        super.onHide();
        setIndex(1002);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // No view is built before services are ready; rootView stays null so a later call tries
        // again.
        if (!AppServices.getInstance().isInitialized())
        {
            AppUtils.logTrace("Explore Teams Container oncreate return null ");
            return null;
        }


        // Runs once per instance; later calls reuse the view and the explorer.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.glist_fragment, null, false);

            // The explorer is created without loading; its teams are requested on the first
            // refresh.
            teamExplorer = new TeamExplorer(getActivity(), this);
            setAdapter(teamExplorer);


            adView = (AdvertisingView) rootView.findViewById(R.id.advertising);
            if (adView != null) {
                // Attached to the base before it is tagged "main" and first refreshed.
                attachAdView(adView);
                adView.setAdTag("main");
                if (isAdEnabled()) adView.refresh();
            }

            // The search field: an empty text brings the countries back, any other goes to the
            // explorer's search (which ignores texts shorter than two characters).
            ((EditText) rootView.findViewById(R.id.exploreSearch)).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) teamExplorer.resetSearch();
                    else teamExplorer.search(s.toString());
                }
            });

        }

        return rootView;
    }
}

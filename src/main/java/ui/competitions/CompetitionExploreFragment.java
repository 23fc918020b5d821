/*
 * Hosts the competition explorer in a list fragment. onCreateView inflates the layout once per
 * instance, builds a new CompetitionExplorer into a static field, starts its load, sets it as the
 * list adapter, then wires the banner ad and the search box. Later calls return the same root
 * view. The ad is refreshed from refresh, refreshAd and the ACTION_REFRESH_AD event, each only
 * when an ad view exists and ads are enabled. Reselecting the tab clears the explorer's search
 * before the base handling runs.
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
 * Host fragment for the competition explorer; the explorer is static and is rebuilt for each
 * fragment instance.
 */
public class CompetitionExploreFragment extends MatchesActionCodes
{
    /**
     * Static, so every instance of the fragment shares it, and each fresh root view replaces it;
     * the search watcher reads this field on each text change, so it reaches the latest explorer.
     */
    static CompetitionExplorer competitionExplorer;


    /**
     * Taken from the inflated layout and null when the layout has no advertising view, which is
     * why each refresh path checks it.
     */
    AdvertisingView adView;

    boolean needsReload;

    /**
     * Logs an analytics event and a screen view under the same page name, on first creation and on
     * each refresh.
     */
    private void trackPage() {
        AppHolder.getInstance().logEvent("page_competitions", "");
        AppHolder.getInstance().logScreen("page_competitions");
    }

    public static CompetitionExploreFragment newInstance() {
        CompetitionExploreFragment f = new CompetitionExploreFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * When the ad manager has no "main" ad, the offset given to the base depends only on
     * placement: 0 for POS_TOP, 1 for any other; firstVisibleItem is not used. With a main ad
     * present the base is not called.
     */
    @Override
    public void updateHeader(AbsListView view, int firstVisibleItem) {

        if (!AppServices.getInstance().getAdManager().hasType("main")) {
            if ((AppServices.getInstance().getAdManager().getPlacement("main") == PlacementData.POS_TOP))
                super.updateHeader(view,0);
            else super.updateHeader(view,1);
        }

    }

    /**
     * Clearing the search first means reselecting the tab brings back the country list.
     */
    @Override
    public void onReselected() {

        if (competitionExplorer != null)
            competitionExplorer.resetSearch();

        super.onReselected();
    }

    public void onRefresh() {
    }

    /**
     * onRefresh, which is empty here, runs only once a view exists; the page view is logged even
     * before the view is created.
     */
    @Override
    public void refresh() {
        needsReload = true;

        if (rootView != null)
            onRefresh();

        //refresh ad
        if  ( (adView != null) && (isAdEnabled()) ) adView.refresh();
        trackPage();
    }

    public void refreshAd() {
        if  ( (adView != null) && (isAdEnabled()) ) adView.refresh();
    }


    /**
     * ACTION_REFRESH_AD, which the explorer sends after ad data arrive, is handled here and goes
     * no further; every other event goes to the base class.
     */
    @Override
    public void setIndex(int event) {
        if (event == ACTION_REFRESH_AD) {
            if  ( (isAdEnabled()) && (adView != null) ) {
                adView.refresh();
            }
        }
        else super.setIndex(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Returns no view before app services are ready; rootView stays null, so a later call
        // builds the view.
        if (!AppServices.getInstance().isInitialized())
        {
            AppUtils.logTrace("Explore Competition Container oncreate return null ");
            return null;
        }


            // Setup runs only while rootView is null, so the explorer and listeners are created
            // once per instance.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.glist_fragment, null, false);

                needsReload = true;

                {
                    // Loading starts before the explorer becomes the adapter; ensureLoaded
                    // requests competitions only on its first call for this explorer.
                    competitionExplorer = new CompetitionExplorer(getActivity(), this);
                    competitionExplorer.ensureLoaded();
                    setAdapter(competitionExplorer);
                }

                adView = (AdvertisingView) rootView.findViewById(R.id.advertising);
                if (adView != null) {
                    // The view is attached to the base before it is tagged "main" and first
                    // refreshed.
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
                        if (s.length() == 0) competitionExplorer.resetSearch();
                        else competitionExplorer.search(s.toString());
                    }
                });
                trackPage();
            }


        return rootView;
    }
}

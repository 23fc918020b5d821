package ui.competitions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.torravio.f24.R;
import com.torravio.f24.data.model.PlacementData;
import com.torravio.f24.ui.Advertising.AdvertisingView;

import base.MatchesActionCodes;
import core.AppHolder;
import services.AppServices;
import app.util.AppUtils;

/**
 * Host fragment for the competition explorer; the explorer is static and outlives fragment
 * instances.
 */
public class CompetitionExploreFragment extends MatchesActionCodes
{
    static CompetitionExplorer competitionExplorer;


    AdvertisingView adView;

    private void trackPage() {
        AppHolder.getInstance().logEvent("page_competitions", "");
        AppHolder.getInstance().trackScreen("page_competitions");
    }

    public static CompetitionExploreFragment newInstance() {
        CompetitionExploreFragment f = new CompetitionExploreFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem) {

        // Position is adjusted only when no main placement is set; a top placement maps to 0, any
        // other to 1.
        if (!AppServices.getInstance().getSettings().hasPlacement("main")) {
            if ((AppServices.getInstance().getSettings().getPlacement("main") == PlacementData.POS_TOP))
                super.onScroll(view,0);
            else super.onScroll(view,1);
        }

    }

    @Override
    public void onReset() {

        // The explorer is null until the first onCreateView has run.
        if (competitionExplorer != null)
            competitionExplorer.resetSearch();

        super.onReset();
    }

    public void onRefresh() {
    }

    @Override
    public void reload() {
        // Marked first so that a refresh run later still sees a pending reload.
        needsReload = true;

        if (rootView != null)
            onRefresh();

        //refresh ad
        if  ( (adView != null) && (isAdVisible()) ) adView.load();
        // Every reload counts as a page view, in addition to the one on first creation.
        trackPage();
    }

    @Override
    public void refreshAd() {
        if  ( (adView != null) && (isAdVisible()) ) adView.load();
    }


    @Override
    public void onAdEvent(int event) {
        if (event == ACTION_REFRESH_AD) {
            if  ( (isAdVisible()) && (adView != null) ) {
                adView.load();
            }
        }
        else super.onAdEvent(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Returning null before services are ready leaves the fragment with no view; a later
        // onCreateView builds it.
        if (!AppServices.getInstance().isReady())
        {
            AppUtils.logTrace("Explore Competition Container oncreate return null ");
            return null;
        }


            // The root view is inflated once and reused, keeping the explorer bindings across view
            // recreation.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.glist_fragment, null, false);

                needsReload = true;

                if (competitionExplorer == null) {
                    competitionExplorer = new CompetitionExplorer(getActivity(), this);
                    // Loading begins as soon as the explorer exists, unlike the team screen, which
                    // waits for reload.
                    competitionExplorer.ensureLoaded();
                    attachExplorer(competitionExplorer);
                }

                adView = (AdvertisingView) rootView.findViewById(R.id.advertising);
                if (adView != null) {
                    attachAd(adView);
                    adView.setAdTag("main");
                    if (isAdVisible()) adView.load();
                }
                trackPage();
            }


        return rootView;
    }
}

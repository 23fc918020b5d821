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
 * Host fragment for the team explorer, which is static and shared by all instances.
 */
public class TeamExploreFragment extends MatchesActionCodes

{

    static TeamExplorer teamExplorer;

    AdvertisingView adView;


    private void trackPage() {
        AppHolder.getInstance().logEvent("page_teams", "");
        AppHolder.getInstance().trackScreen("page_teams");
    }

    public static TeamExploreFragment newInstance() {

        TeamExploreFragment f = new TeamExploreFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem) {

        // Scroll position is forced to 0 for a top placement and 1 otherwise, but only when no
        // main placement exists.
        if (!AppServices.getInstance().getSettings().hasPlacement("main"))
        {
            if ((AppServices.getInstance().getSettings().getPlacement("main") == PlacementData.POS_TOP))
                super.onScroll(view,0);
            else super.onScroll(view,1);
        }
    }

    @Override
    public void onReset() {

        if (teamExplorer != null)
            teamExplorer.resetSearch();

        super.onReset();
    }

    public void onRefresh() {
    }

    @Override
    public void reload() {
        needsReload = true;

        if (rootView != null)
            onRefresh();

        if (teamExplorer != null) {
            // The team load is deferred until the first reload, because onCreateView only builds
            // the explorer.
            if (!teamExplorer.loaded) teamExplorer.ensureLoaded();
        }


        if  ( (adView != null) && (isAdVisible()) ) adView.load();

        trackPage();
    }

    @Override
    public void refreshAd() {
        if  ( (adView != null) && (isAdVisible()) ) adView.load();
    }


    @Override
    public void onAdEvent(int event) {
        if (event == ACTION_REFRESH_AD) {
            if  ( (isAdVisible()) && (adView != null) ) adView.load();
        }
        else super.onAdEvent(event);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Show and hide send 1001 and 1002 through onAdEvent; these differ from ACTION_REFRESH_AD
        // and go to the base handler.
        onAdEvent(1001);
    }

    @Override
    public void onHide() {
        super.onHide();
        onAdEvent(1002);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Returning null before services are ready leaves no view; the fragment builds it on a
        // later onCreateView.
        if (!AppServices.getInstance().isReady())
        {
            AppUtils.logTrace("Explore Teams Container oncreate return null ");
            return null;
        }


        // Built once and then reused; needsReload is not set here, unlike the competition
        // fragment.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.glist_fragment, null, false);

            if (teamExplorer == null) {
                teamExplorer = new TeamExplorer(getActivity(), this);
                attachExplorer(teamExplorer);
            }


            adView = (AdvertisingView) rootView.findViewById(R.id.advertising);
            if (adView != null) {
                attachAd(adView);
                adView.setAdTag("main");
                if (isAdVisible()) adView.load();
            }

        }

        return rootView;
    }
}

/*
 * Shows a screen with two tabs, home team first and guest team second, each holding a
 * TeamFixtureFragment inside a ViewPager linked to a TabLayout. The team ids travel through the
 * fragment arguments set by newInstance. The first onCreateView inflates the layout, creates both
 * child fragments, titles the tabs with each team's fitName from the file manager, and caches the
 * result in rootView for later calls. Both back controls call AppMenu.goBack, and the TabCallback
 * hooks do nothing.
 */
package app.taldatix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torravio.f24.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.R;
import com.torravio.f24.data.model.TeamData;
import com.google.android.material.tabs.TabLayout;

import app.state.AppServices;
import app.tabs.DayTabAdapter;
import app.tabs.TabCallback;
import app.tabs.TabPagerController;
import ui.button.ToolbarManager;

public class TeamResultsFragment  extends Fragment  implements TabCallback , View.OnClickListener {

    // The TabLayout:
    TabLayout tabs;

    ViewPager pager;

    TabPagerController tabHelper;
    DayTabAdapter adapter;

    int homeTeamId;
    int guestTeamId;

    TeamFixtureFragment homeFragment;
    TeamFixtureFragment guestFragment;

    /**
     * Ids are stored under "team_h" and "team_g", which onCreateView reads back with a default of
     * 0.
     */
    public static TeamResultsFragment newInstance(int homeId, int guestId ) {

        TeamResultsFragment myFrag = new TeamResultsFragment();

        Bundle args = new Bundle();
        args.putInt("team_h", homeId );
        args.putInt("team_g", guestId );
        myFrag.setArguments(args);
        return myFrag;
    }


    @Override
    public void    refresh(){}

    @Override
    public void         destroy(){}

    @Override
    public void      setIndex( int center   ) {}

    @Override
    public void onClick(View v) {

        // The back icon and its surrounding area share one action.
        switch (v.getId()){
            case R.id.mdBack:
            case R.id.mdBackArea:
                AppMenu.getInstance().goBack();
                break;
        }
    }

    protected View         rootView = null;

        @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the view only once; a second call returns the same view with its tabs and child
        // fragments already set up.
        if( rootView == null ) {

            rootView = inflater.inflate(R.layout.teams_results_view, null, false);

            if( homeFragment ==null){
                homeTeamId = getArguments().getInt("team_h", 0);
                // The home fixture fragment gets -1 as its second argument and the guest gets 1.
                homeFragment = TeamFixtureFragment.newInstance(homeTeamId,-1);
            }

            if( guestFragment ==null){
                guestTeamId= getArguments().getInt("team_g", 0);
                guestFragment = TeamFixtureFragment.newInstance(guestTeamId,1);
            }

            ToolbarManager.getInstance().createRelativeLayoutButton(rootView, R.id.mdBackArea, 0, 0, 0, this);
            ToolbarManager.getInstance().createButton(rootView, R.id.mdBack, 0, 0, 0, this);

            // Runs after both ids are read, so both lookups use the ids from the arguments.
            TeamData home = AppServices.getInstance().getFileManager().getTeam(homeTeamId);
            TeamData guest = AppServices.getInstance().getFileManager().getTeam(guestTeamId);

            tabs = (TabLayout) rootView.findViewById(R.id.tabs);

            pager = (ViewPager)rootView.findViewById(R.id.pagerMain);

            tabHelper = new TabPagerController();
            // The pager is set up first, then given the adapter holding both tabs, and only then
            // bound.
            tabHelper.initWithFragment(tabs, pager, this );
            tabHelper.setName("com.torravio.f24");

            adapter = new DayTabAdapter();
            adapter.setDefaultLayout(R.layout.explore_tab_layout);

            adapter.addTabWithSingleTitle(homeFragment, R.layout.explore_tab_layout, home.fitName);
            adapter.addTabWithSingleTitle(guestFragment, R.layout.explore_tab_layout, guest.fitName);

            // The home tab, added first, opens selected.
            adapter.setSelectedIndex(0);
            tabHelper.setController(adapter);


            tabHelper.bind();

            // Both child fragments report back to this fragment as their TabCallback.
            homeFragment.setListener(this);
            guestFragment.setListener(this);



        }
        return rootView;
    }
}

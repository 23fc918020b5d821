/*
 * Tracks the live instance in a static field so other code can reach the activity. Calls from
 * outside move it on: onAppStarted, then onStartCompleted, which fills the shared DayTabAdapter
 * once and binds it to the TabLayout and pager. onNewIntent puts screens on the fragment back
 * stack; goBack and the back key take them off again and keep the selected tab's content stack in
 * step.
 */
package com.torravio.f24.TorravioLibs.ui.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torravio.f24.R;

import app.matches.MatchesFragment;
import app.tabs.DayTabAdapter;
import app.tabs.TabCallback;
import app.tabs.TabPagerController;
import ui.competitions.CompetitionExploreFragment;
import ui.competitions.TeamExploreFragment;

/**
 * The native app's main activity: a progress bar until the server session answers, then the main
 * tabs (DayTabAdapter's pages in a pager under a TabLayout: the matches screen, then the competitions
 * and teams explorers). Screens opened from a tab go into frame_container over the pager; goBack takes
 * the last one off (and off the selected tab's content stack, which destroys it).
 */
public class AppMenu extends FragmentActivity {

    /**
     * Set in onCreate and cleared in onDestroy. It is null while no AppMenu exists, so callers of
     * getInstance and getCurrentActivity must allow for null.
     */
    private static AppMenu instance;

    private final TabPagerController tabPager = new TabPagerController();

    public static AppMenu getInstance() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.app_menu);
    }

    @Override
    protected void onDestroy() {
        // A newer AppMenu may already have stored itself in onCreate before this one is destroyed;
        // clearing only this activity's own reference keeps the newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** The start request has answered (with a session or an error): the progress bar goes. */
    public void onAppStarted() {
        // findViewById needs the content view set in onCreate, so this must not run before
        // onCreate.
        findViewById(R.id.progress).setVisibility(View.GONE);
    }

    /** The session is there: the main tabs are bound and shown. */
    public void onStartCompleted() {
        TabLayout tabs = findViewById(R.id.tabs);
        ViewPager pager = findViewById(R.id.pager);
        DayTabAdapter mainTabs = DayTabAdapter.getInstance();
        // The adapter is a singleton that outlives the activity; filling it only while it is empty
        // keeps a recreated activity from adding the three tabs twice.
        if (mainTabs.getCount() == 0) {
            mainTabs.addTab(new MatchesFragment(), R.string.app_menu_matches, 0, 0, R.layout.app_menu_tab);
            mainTabs.addTab(CompetitionExploreFragment.newInstance(), R.string.app_menu_competitions, 0, 0, R.layout.app_menu_tab);
            mainTabs.addTab(TeamExploreFragment.newInstance(), R.string.app_menu_teams, 0, 0, R.layout.app_menu_tab);
        }
        tabPager.setController(mainTabs);
        tabPager.init(tabs, pager, getLayoutInflater(), getSupportFragmentManager());
        tabPager.bind();
        // The main tabs hold TabCallbacks (the matches screen is no SelectableTab): the controller's
        // tab listener gives way to one that selects the page and refreshes the tab's content.
        tabs.clearOnTabSelectedListeners();
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // Every main tab's fragment must implement TabCallback. For one that does not, the
                // cast that follows throws ClassCastException when its tab is selected.
                DayTabAdapter.getInstance().highlightTab(tab.getPosition());
                ((TabCallback) DayTabAdapter.getInstance().getFragment(tab.getPosition())).refresh();
            }
        });
        tabs.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
    }

    /**
     * Brought to the front by a screen that put content on the selected tab (the events list
     * opening a match): that content is shown over the tabs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DayTabAdapter mainTabs = DayTabAdapter.getInstance();
        // Nothing happens before the tabs exist or while the selected tab shows a single content.
        // Otherwise the selected fragment, which must be a Fragment, replaces whatever
        // frame_container holds. It goes on the back stack so that goBack and the back key can
        // take it off.
        if (mainTabs.getCount() > 0 && !mainTabs.isSingleContent()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, (Fragment) mainTabs.getSelectedFragment()).addToBackStack("").commit();
        }
    }

    public void goBack() {
        // The screen leaves the selected tab's content stack too (its destroy runs), as it came on
        // it with addToSelected.
        DayTabAdapter.getInstance().popSelected();
        // popBackStack is asynchronous: the screen below comes back once the fragment manager runs
        // the pop.
        getSupportFragmentManager().popBackStack();
    }

    /** The back key takes an opened screen off as the screens' own back buttons do. */
    @Override
    public void onBackPressed() {
        // With no opened screen the default runs, which finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void showBetting() {
        setBettingVisibility(View.VISIBLE);
    }

    public void hideBetting() {
        setBettingVisibility(View.GONE);
    }

    private void setBettingVisibility(final int visibility) {
        // runOnUiThread lets showBetting and hideBetting be called from any thread; on the main
        // thread the change is made at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.betting).setVisibility(visibility);
            }
        });
    }
}

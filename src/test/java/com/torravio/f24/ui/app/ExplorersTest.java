/*
 * Robolectric tests of AppMenu's competitions and teams tabs against the stub FootballServer.
 * Before each test the server starts and F24StartTest's launch setup runs. Then the two static
 * explorer fields are cleared by reflection so each test builds its explorers anew, and AppMenu is
 * launched and awaited. Rows are read as the joined texts of their visible views, with ad rows
 * (view type 3) skipped. Every tap is followed by settle, so the server's replies land before the
 * next check.
 */
package com.torravio.f24.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.google.android.material.tabs.TabLayout;
import com.torravio.f24.R;
import com.torravio.f24.TorravioLibs.ui.container.AppMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.state.AppServices;
import app.tabs.DayTabAdapter;
import app.team.TeamFragment;
import competition.table.CompetitionTableFragment;
import server.FootballServer;
import ui.competitions.CompetitionExploreFragment;
import ui.competitions.TeamExploreFragment;

/**
 * The competitions and teams explorers, AppMenu's tabs after Matches, against the stub API server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplorersTest {
    private FootballServer server;
    private AppMenu menu;

    @Before
    public void start() throws Exception {
        server = FootballServer.start(80);
        new F24StartTest().newLaunch();
        // The explorers are kept by their fragments' classes, as the main tabs are: a launch starts without them.
        for (java.lang.reflect.Field explorer : new java.lang.reflect.Field[]{
                CompetitionExploreFragment.class.getDeclaredField("competitionExplorer"),
                TeamExploreFragment.class.getDeclaredField("teamExplorer")}) {
            explorer.setAccessible(true);
            // The fields are static, so they would otherwise carry one test's explorers into the
            // next within the same JVM.
            explorer.set(null, null);
        }
        // setup() takes AppMenu through create, start and resume.
        menu = Robolectric.buildActivity(AppMenu.class).setup().get();
        assertTrue(F24StartTest.awaitStart(menu));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper a while, giving the server's replies time to arrive. */
    static void settle() throws InterruptedException {
        // A fixed wait with no condition: 20 steps of 100 ms give 2 s of looper clock and about
        // 0.6 s of real time for replies.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /** The texts a row shows, those not empty, joined with " | ". */
    static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        // E.g. a competition row showing "Premier Division" and "England" gives "Premier Division
        // | England".
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // Only visible TextViews with non-empty text are taken, and their children are not
        // searched; groups are walked in child order, so texts follow the layout.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private ListView openTab(int position) throws InterruptedException {
        ((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(position).select();
        settle();
        // The fragment at the same position of the DayTabAdapter singleton holds the tab's list.
        return ((ListFragment) DayTabAdapter.getInstance().getFragment(position)).getListView();
    }

    /** The row at this position among the rows other than the ad rows (view type 3). */
    private View row(ListView list, int position) {
        int i = 0;
        // The position counts down only on non-ad rows. E.g. with types [3, 0, 0] and position 1,
        // index 0 is skipped as an ad, index 1 uses up the position, and the loop stops at index
        // 2.
        while (list.getAdapter().getItemViewType(i) == 3 || position-- > 0) {
            i++;
        }
        return list.getAdapter().getView(i, null, new FrameLayout(menu));
    }

    private List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Ad rows are left out, so the expected lists name no ads.
            if (list.getAdapter().getItemViewType(i) != 3) {
                rows.add(texts(list.getAdapter().getView(i, null, new FrameLayout(menu))));
            }
        }
        return rows;
    }

    private void tap(View view) throws InterruptedException {
        view.performClick();
        settle();
    }

    @Test
    public void competitionsAndTeamsTabsListCountriesThatOpenIntoTheirItems() throws Exception {
        ListView competitions = openTab(1);
        // A "By country" header, then one row per country, all closed.
        assertEquals(Arrays.asList("By country", "England", "Italy", "Spain"), rows(competitions));

        // Row 1 is England; opening it lists its competition right below it.
        tap(row(competitions, 1));
        assertEquals(Arrays.asList("By country", "England", "Premier Division | England", "Italy", "Spain"), rows(competitions));

        // The favourite mark stores the competition among the favourites, which come first, and
        // turns its notifications on; the notification mark in the favourites turns them off.
        tap(row(competitions, 2).findViewById(R.id.compsFilterSelectionIcon));
        // Favourites are stored as JSON under "userFavorites" in the "PREFERENCES" file; 10 is the
        // competition's id there.
        assertTrue(menu.getSharedPreferences("PREFERENCES", 0).getString("userFavorites", "").contains("\"competitions\":[10]"));
        // A "Favourites" section now comes first, holding a copy of the competition.
        assertEquals(Arrays.asList("Favourites", "Premier Division | England", "By country", "England", "Premier Division | England", "Italy", "Spain"),
                rows(competitions));
        assertTrue(AppServices.getInstance().getNotificationsManager().isCompetitionEnabled(10));
        // Row 1 is now the favourite's copy; its notification icon turns the competition's
        // notifications off.
        tap(row(competitions, 1).findViewById(R.id.compsFilterNotificationIcon));
        assertFalse(AppServices.getInstance().getNotificationsManager().isCompetitionEnabled(10));

        // Under the favourites a country still opens its own group; a competition opens its standings.
        tap(row(competitions, 5));
        assertEquals("Serie Nazionale | Italy", rows(competitions).get(6));
        tap(row(competitions, 6));
        // Runs the pending fragment replacement before the container is checked.
        menu.getSupportFragmentManager().executePendingTransactions();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof CompetitionTableFragment);
        // Returns to the explorer list for the checks that follow.
        menu.getSupportFragmentManager().popBackStackImmediate();

        // The mark again removes the favourite.
        tap(row(competitions, 4).findViewById(R.id.compsFilterSelectionIcon));
        assertTrue(menu.getSharedPreferences("PREFERENCES", 0).getString("userFavorites", "").contains("\"competitions\":[]"));

        ListView teams = openTab(2);
        assertEquals(Arrays.asList("By country", "England", "Italy", "Spain"), rows(teams));
        // Row 3 is Spain; its teams follow it, each shown with its country.
        tap(row(teams, 3));
        assertEquals(Arrays.asList("By country", "England", "Italy", "Spain", "Sierra Baja | Spain", "Montalbo | Spain",
                "Valdeluz | Spain", "Olivar | Spain", "Arenal | Spain", "P. Claro | Spain"), rows(teams));
        // A team that is no favourite shows the favourite mark off.
        assertEquals(R.drawable.ico_row_fav_off_20,
                shadowOf(row(teams, 4).findViewById(R.id.compsFilterSelectionIcon).getBackground()).getCreatedFromResId());
        // Tapping a team row opens that team's screen in the frame container.
        tap(row(teams, 4));
        menu.getSupportFragmentManager().executePendingTransactions();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof TeamFragment);
    }

    @Test
    public void searchNarrowsTheListByText() throws Exception {
        ListView competitions = openTab(1);
        EditText search = ((ListFragment) DayTabAdapter.getInstance().getFragment(1)).getView().findViewById(R.id.exploreSearch);

        // Any text in the box replaces the country grouping with a "Competitions" list of the
        // matching names.
        search.setText("li");
        settle();
        assertEquals(Arrays.asList("Competitions", "Liga Primera | Spain"), rows(competitions));
        // An empty box brings back the grouping by country.
        search.setText("");
        settle();
        assertEquals(Arrays.asList("By country", "England", "Italy", "Spain"), rows(competitions));
    }
}

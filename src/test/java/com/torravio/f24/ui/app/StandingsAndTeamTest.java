/*
 * Drives the standings and team screens the way a user reaches them from today's matches, against
 * the stub server. start launches AppMenu, keeps the first tab's fragment and waits for today's
 * list to load. until advances the looper and runs pending fragment transactions, so screen()
 * reports the fragment now in the main container. rows flattens each list row into its visible
 * texts, so a table line reads "1 Northbridge 10 7 2 1 20:9 23", and navigation is done by clicks
 * on the current screen followed by until.
 */
package com.torravio.f24.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torravio.f24.R;
import com.torravio.f24.TorravioLibs.ui.container.AppMenu;

import org.json.JSONObject;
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
import java.util.function.BooleanSupplier;

import app.matchdetails.MatchDetailsFragment2;
import app.matches.MatchesFragment;
import app.state.AppServices;
import app.tabs.DayTabAdapter;
import app.team.TeamFragment;
import competition.table.CompetitionTableFragment;
import server.FootballServer;

/**
 * The standings and the team screen, opened as a user does from today's matches (AppMenu's first
 * tab) against the stub API server, read back through what their lists show.
 */
@RunWith(RobolectricTestRunner.class)
public class StandingsAndTeamTest {
    private FootballServer server;
    private AppMenu menu;
    /**
     * Kept so tests can open items of today's list through todayTab.
     */
    private MatchesFragment matches;

    @Before
    public void start() throws Exception {
        server = FootballServer.start(80);
        new F24StartTest().newLaunch();
        menu = Robolectric.buildActivity(AppMenu.class).setup().get();
        assertTrue(F24StartTest.awaitStart(menu));
        matches = (MatchesFragment) DayTabAdapter.getInstance().getFragment(0);
        // Loaded afresh, as the services outlive one test.
        matches.todayTab.adapter.reloadData(true);
        // The openItem calls in the tests need the list loaded; more than one position means the
        // data has arrived.
        until(() -> matches.todayTab.adapter.getCount() > 1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies come on the server's threads). */
    private void until(BooleanSupplier done) throws InterruptedException {
        // Stops early once the condition holds; otherwise it runs 100 rounds of 100 ms looper time
        // and 50 ms of real sleep.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Runs even after the condition holds, so updates posted just after it still land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Fragment changes are committed asynchronously; running them here lets screen() see the
        // new fragment at once.
        menu.getSupportFragmentManager().executePendingTransactions();
    }

    private Fragment screen() {
        return menu.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private void tap(int id) throws InterruptedException {
        screen().getView().findViewById(id).performClick();
        // A condition that never holds makes until run every round, giving the reply to the tap
        // time to arrive.
        until(() -> false);
    }

    /** Each row as shown: its visible texts joined by spaces. */
    private List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            // Each row is inflated fresh with no convert view, so its texts come from the
            // adapter's current data.
            texts(list.getAdapter().getView(i, null, new FrameLayout(menu)), row);
            // trim removes the trailing space that texts leaves after the last text.
            rows.add(row.toString().trim());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder into) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add nothing, so blank fields do not leave double spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** A competition header opens its standings from the server: place, team, P W D L goals, points. */
    private ListView openStandings() throws InterruptedException {
        // Position 1 of today's list is the first competition header, and action 0 opens it.
        matches.todayTab.openItem(1, 0);
        until(() -> screen() instanceof CompetitionTableFragment);
        ListView table = screen().getView().findViewById(android.R.id.list);
        // The standings come from the server, so it waits for an adapter with at least one row.
        until(() -> table.getAdapter() != null && table.getAdapter().getCount() > 0);
        return table;
    }

    @Test
    public void standingsFromACompetitionHeader() throws Exception {
        ListView table = openStandings();

        // The league row, six teams, then the legend and three zone lines. Castleford and Elmstead
        // tie on 8 points with the same 9:15 goals.
        assertEquals(Arrays.asList("Premier Division 2025/26",
                "1 Northbridge 10 7 2 1 20:9 23", "2 Ashford 10 5 3 2 16:11 18", "3 Kingsmoor 10 3 3 4 12:13 12",
                "4 Harrow V. 10 3 2 5 11:14 11", "5 Castleford 9 2 2 5 9:15 8", "6 Elmstead 9 2 2 5 9:15 8",
                "Legend", "Champions", "Play-offs", "Relegation"), rows(table));

        // The league name: a first tap picks the league, the next collapses its table, the next opens it.
        tapLeagueName(table);
        tapLeagueName(table);
        // Collapsed: only the league name row remains.
        assertEquals(Arrays.asList("Premier Division 2025/26"), rows(table));
        tapLeagueName(table);
        // Index 6 holds the sixth team again, so the table is open once more.
        assertEquals("6 Elmstead 9 2 2 5 9:15 8", rows(table).get(6));
    }

    private void tapLeagueName(ListView table) throws InterruptedException {
        // The click goes to a freshly inflated row, so what acts is the listener the adapter set
        // on that view.
        table.getAdapter().getView(0, null, new FrameLayout(menu)).findViewById(R.id.tableLeagueName).performClick();
        until(() -> false);
    }

    @Test
    public void homeAndAwaySwitchesShowTheHomeAndTheAwayTable() throws Exception {
        ListView table = openStandings();

        // Home: the finished matches each team played at home.
        tap(R.id.tableHome);
        // Only home results count. Points rank first, then goal difference: Castleford and Harrow
        // V. (0:0) stand above Elmstead (1:3), though all three have 0 points.
        assertEquals(Arrays.asList("Premier Division 2025/26",
                "1 Northbridge 2 2 0 0 4:2 6", "2 Ashford 1 1 0 0 2:1 3", "3 Kingsmoor 1 0 1 0 0:0 1",
                "4 Castleford 0 0 0 0 0:0 0", "5 Harrow V. 0 0 0 0 0:0 0", "6 Elmstead 1 0 0 1 1:3 0"), rows(table));
        // Away: those played away.
        tap(R.id.tableAway);
        // Likewise away: Elmstead and Northbridge at 0:0 stand above Ashford and Kingsmoor at 1:2.
        assertEquals(Arrays.asList("Premier Division 2025/26",
                "1 Castleford 1 1 0 0 3:1 3", "2 Harrow V. 2 0 1 1 1:2 1", "3 Elmstead 0 0 0 0 0:0 0",
                "4 Northbridge 0 0 0 0 0:0 0", "5 Ashford 1 0 0 1 1:2 0", "6 Kingsmoor 1 0 0 1 1:2 0"), rows(table));
        tap(R.id.tableTable);
        // The whole-season table is back.
        assertEquals("1 Northbridge 10 7 2 1 20:9 23", rows(table).get(1));
    }

    @Test
    public void teamScreenFromATeamInMatchDetails() throws Exception {
        // Castleford - Elmstead, then its home team.
        matches.todayTab.openItem(2, 0);
        until(() -> screen() instanceof MatchDetailsFragment2);
        // Kept to check that going back returns this same fragment instance.
        Fragment details = screen();
        tap(R.id.homeTeamSelection);

        assertTrue(screen() instanceof TeamFragment);
        View team = screen().getView();
        assertEquals("Castleford", ((TextView) team.findViewById(R.id.cTeamName)).getText().toString());
        assertEquals("England", ((TextView) team.findViewById(R.id.cTbCountryName)).getText().toString());
        ListView fixtures = team.findViewById(android.R.id.list);
        until(() -> fixtures.getAdapter() != null && fixtures.getAdapter().getCount() > 1);
        // Four positions in the team's fixture list before any filter.
        assertEquals(4, fixtures.getAdapter().getCount());

        // Home and Away keep the team's home or away matches.
        team.findViewById(R.id.tableHome).performClick();
        until(() -> false);
        // Home filter: two positions, the second being Castleford against Elmstead.
        assertEquals(2, fixtures.getAdapter().getCount());
        assertTrue(rows(fixtures).get(1).contains("Castleford Elmstead"));
        team.findViewById(R.id.tableAway).performClick();
        until(() -> false);
        // Away filter: three positions, with the two away matches at 1 and 2.
        assertEquals(3, fixtures.getAdapter().getCount());
        assertTrue(rows(fixtures).get(1).contains("Elmstead Castleford"));
        assertTrue(rows(fixtures).get(2).contains("Harrow V. Castleford"));

        // A match row opens that match's details; back returns to the team, its back to the match.
        fixtures.performItemClick(null, 2, 0);
        // Position 2 of the away list is Harrow V. - Castleford.
        until(() -> screen() instanceof MatchDetailsFragment2);
        assertEquals("Harrow V.", ((TextView) screen().getView().findViewById(R.id.mdTeamHome)).getText().toString());
        // System back pops to the team screen; the team screen's own gBack then returns to the
        // match.
        menu.onBackPressed();
        until(() -> screen() instanceof TeamFragment);
        tap(R.id.gBack);
        // The very same instance, so the details fragment was kept rather than rebuilt.
        assertEquals(details, screen());

        // The competition line of the details header opens the standings.
        tap(R.id.mdCompetitionInfo);
        assertTrue(screen() instanceof CompetitionTableFragment);
    }

    @Test
    public void removingAFavouriteTeamClearsItsPush() throws Exception {
        // A team row of the standings (Ashford) opens the team screen.
        openStandings().performItemClick(null, 2, 0);
        // Position 2 of the standings is Ashford's row, after the league row.
        until(() -> screen() instanceof TeamFragment);
        assertEquals("Ashford", ((TextView) screen().getView().findViewById(R.id.cTeamName)).getText().toString());
        // Held across the taps so its background can be checked after each change.
        View push = screen().getView().findViewById(R.id.cTbPush);

        // Push can only be tested once the team is a favourite, so the favourite is tapped first.
        tap(R.id.cTbFavorite);
        assertTrue(favouriteTeams().contains("102"));
        tap(R.id.cTbPush);
        assertTrue(AppServices.getInstance().getNotificationsManager().isTeamEnabled(102));
        assertEquals(R.drawable.ico_nav_notify_on_24, shadowOf(push.getBackground()).getCreatedFromResId());

        // Removing the favourite also turns the team's push off, and both icons switch to their
        // off drawables.
        tap(R.id.cTbFavorite);
        assertFalse(favouriteTeams().contains("102"));
        assertFalse(AppServices.getInstance().getNotificationsManager().isTeamEnabled(102));
        assertEquals(R.drawable.ico_nav_notify_off_24, shadowOf(push.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ico_nav_fav_off_24,
                shadowOf(screen().getView().findViewById(R.id.cTbFavorite).getBackground()).getCreatedFromResId());
    }

    /** The stored favourite teams. */
    private String favouriteTeams() throws Exception {
        // Returned as JSON text, so contains("102") finds the team id whether it is stored as a
        // number or a string.
        return new JSONObject(menu.getSharedPreferences("PREFERENCES", 0).getString("userFavorites", "{}")).getJSONArray("teams").toString();
    }
}

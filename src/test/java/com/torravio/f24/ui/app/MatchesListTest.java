package com.torravio.f24.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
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

import app.ads.MatchFilter;
import app.matches.MatchesAdapter;
import com.torravio.f24.ui.Events.MatchEventsActivity;
import competition.table.CompetitionTableFragment;
import app.matches.MatchesFragment;
import app.tabs.DayTabAdapter;
import com.torravio.f24.data.model.MatchData;
import server.FootballServer;

/**
 * The matches list of one day (MatchesAdapter over the match loader and the message bus) against
 * the stub API server, read back through the rows the list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchesListTest {
    private FootballServer server;
    private AppMenu menu;

    @Before
    public void start() throws Exception {
        server = FootballServer.start(80);
        new F24StartTest().newLaunch();
        menu = Robolectric.buildActivity(AppMenu.class).setup().get();
        assertTrue(F24StartTest.awaitStart(menu));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The rows as shown: "# header" for a competition, "home - guest" for a match (the ad row, view type 3, left out). */
    private List<String> rows(MatchesAdapter adapter) {
        List<String> rows = new ArrayList<>();
        FrameLayout parent = new FrameLayout(menu);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == 3) {
                continue;
            }
            View row = adapter.getView(i, null, parent);
            TextView header = row.findViewById(R.id.matchesListHeaderText);
            if (header != null) {
                rows.add("# " + header.getText());
            } else {
                rows.add(((TextView) row.findViewById(R.id.teamHome)).getText() + " - "
                        + ((TextView) row.findViewById(R.id.teamGuest)).getText());
            }
        }
        return rows;
    }

    private List<String> loaded(MatchesAdapter adapter) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (adapter.getCount() > 1) {
                break;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return rows(adapter);
    }

    @Test
    public void launchShowsTodaysMatchesInTheFirstTab() throws Exception {
        // The started AppMenu's first tab is the matches screen; its middle day page is today.
        MatchesFragment matches = (MatchesFragment) DayTabAdapter.getInstance().getFragment(0);
        MatchesAdapter today = matches.todayTab.adapter;
        // Loaded afresh (the retry path), as the services outlive one test.
        today.reloadData(true);

        assertEquals(Arrays.asList("# ENG Premier Division", "# ITA Serie Nazionale", "# ESP Liga Primera"),
                headers(loaded(today)));

        // A swipe to the right on a match row marks the match favourite: it is stored in the
        // favourites pref and its row shows the favourite mark.
        MatchData match = (MatchData) today.getItem(2);
        ImageView before = today.getView(2, null, new FrameLayout(menu)).findViewById(R.id.favoriteIcon);
        assertEquals(R.drawable.ico_fav_off_10, shadowOf(before.getDrawable()).getCreatedFromResId());
        matches.todayTab.openItem(2, 1);
        assertTrue(menu.getSharedPreferences("PREFERENCES", 0).getString("userFavorites", "").contains(String.valueOf(match.id)));
        ImageView mark = today.getView(2, null, new FrameLayout(menu)).findViewById(R.id.favoriteIcon);
        assertEquals(R.drawable.ico_fav_on_10, shadowOf(mark.getDrawable()).getCreatedFromResId());

        // The live filter, which only today's matches use, shows on today's page alone.
        TabLayout days = matches.getView().findViewById(R.id.tabs);
        View liveFilter = matches.getView().findViewById(R.id.tbLiveFilter);
        days.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, liveFilter.getVisibility());
        days.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, liveFilter.getVisibility());

        // The toolbar opens the events screen; a competition header opens its standings.
        matches.getView().findViewById(R.id.tbEvents).performClick();
        assertEquals(MatchEventsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        matches.todayTab.openItem(1, 0);
        menu.getSupportFragmentManager().executePendingTransactions();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof CompetitionTableFragment);
    }

    @Test
    public void failedDayLoadShowsRetryThatReloads() throws Exception {
        MatchesFragment matches = (MatchesFragment) DayTabAdapter.getInstance().getFragment(0);
        View page = matches.todayTab.getView();
        server.stop();
        matches.todayTab.adapter.reloadData(true);
        loaded(matches.todayTab.adapter);

        View message = page.findViewById(R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(menu.getString(R.string.dialog_retry), ((TextView) message.findViewById(R.id.messageAction)).getText().toString());

        // Retry with the server back: the day's matches come and the message goes.
        server = FootballServer.start(80);
        message.findViewById(R.id.messageAction).performClick();
        assertEquals(12, loaded(matches.todayTab.adapter).size());
        assertEquals(View.GONE, message.getVisibility());
    }

    private static List<String> headers(List<String> rows) {
        List<String> headers = new ArrayList<>();
        for (String row : rows) {
            if (row.startsWith("# ")) {
                headers.add(row);
            }
        }
        return headers;
    }

    @Test
    public void todaysMatchesListedByCompetition() throws Exception {
        MatchesAdapter adapter = new MatchesAdapter(menu, null, 0, 0);
        // Loaded afresh (the retry path), as the services outlive one test.
        adapter.reloadData(true);

        assertEquals(Arrays.asList(
                "# ENG Premier Division", "Castleford - Elmstead", "Harrow V. - Northbridge", "Ashford - Kingsmoor",
                "# ITA Serie Nazionale", "Lagoverde - Portoalto", "Sanrocco - Collina", "Rivalta - Valmonte",
                "# ESP Liga Primera", "Sierra Baja - Arenal", "Olivar - Montalbo", "Valdeluz - P. Claro"), loaded(adapter));
    }

    @Test
    public void liveFilterSearchAndDaySwitch() throws Exception {
        MatchesAdapter adapter = new MatchesAdapter(menu, null, 0, 0);
        adapter.reloadData(true);
        loaded(adapter);

        // The live filter keeps only the matches being played.
        adapter.setLiveFilter(true);
        assertEquals(Arrays.asList("# ENG Premier Division", "Castleford - Elmstead", "Harrow V. - Northbridge",
                "# ITA Serie Nazionale", "Lagoverde - Portoalto", "# ESP Liga Primera", "Sierra Baja - Arenal"), rows(adapter));
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MatchData) {
                assertTrue(((MatchData) adapter.getItem(i)).isPlaying());
            }
        }
        adapter.setLiveFilter(false);

        // Search narrows by team name, and by competition name.
        adapter.applySearch("lago");
        assertEquals(Arrays.asList("# ITA Serie Nazionale", "Lagoverde - Portoalto"), rows(adapter));
        adapter.applySearch("primera");
        assertEquals(Arrays.asList("# ESP Liga Primera", "Sierra Baja - Arenal", "Olivar - Montalbo", "Valdeluz - P. Claro"), rows(adapter));
        adapter.endRefresh();
        assertEquals(12, rows(adapter).size());

        // Another day loads that day's matches.
        adapter.changeDay(1, true);
        assertEquals(Arrays.asList("# ENG Premier Division", "Northbridge - Kingsmoor", "# ITA Serie Nazionale",
                "Valmonte - Portoalto", "# ESP Liga Primera", "Montalbo - Arenal"), loaded(adapter));
    }

    @Test
    public void matchesOfOneCompetitionAndKickOffSortWhenAHomeTeamIsUnknown() throws Exception {
        MatchesAdapter today = new MatchesAdapter(menu, null, 0, 0);
        today.reloadData(true);
        loaded(today);

        // Two Premier Division matches at one kick-off as a matches reply gives them; the app knows no team 999.
        MatchData known = new Gson().fromJson("{\"id\": 9001, \"league_id\": 100, \"start_date\": 1797300000, \"home\": {\"team_id\": 101}, \"guest\": {\"team_id\": 102}}", MatchData.class);
        MatchData unknown = new Gson().fromJson("{\"id\": 9002, \"league_id\": 100, \"start_date\": 1797300000, \"home\": {\"team_id\": 999}, \"guest\": {\"team_id\": 103}}", MatchData.class);
        known.complete();
        unknown.complete();

        // A match list (as a team's pages sort theirs) orders them.
        MatchFilter list = new MatchFilter();
        list.insertItem(known);
        list.insertItem(unknown);
        assertEquals(2, list.getItemCount());
    }
}

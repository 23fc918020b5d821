/*
 * Drives the competitions filter screen against the stub server. The Filter button's started
 * intent is captured, the filter activity is built from it, and on close its result is handed back
 * to AppMenu with receiveResult. The test then reads today's list headers to see which
 * competitions remain. Setup starts the server, a new launch and AppMenu, and the server is
 * stopped after each test.
 */
package com.torravio.f24.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torravio.f24.R;
import com.torravio.f24.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.ui.Matches.CompetitionsFilter.CompetitionsFilterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.matches.MatchesAdapter;
import app.matches.MatchesFragment;
import app.tabs.DayTabAdapter;
import server.FootballServer;

/**
 * The competitions filter (Filter in the matches toolbar) against the stub API server: what is
 * hidden there leaves today's matches list when the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class CompetitionsFilterTest {
    private FootballServer server;
    private AppMenu menu;
    private MatchesFragment matches;

    @Before
    public void start() throws Exception {
        server = FootballServer.start(80);
        new F24StartTest().newLaunch();
        menu = Robolectric.buildActivity(AppMenu.class).setup().get();
        assertTrue(F24StartTest.awaitStart(menu));
        matches = (MatchesFragment) DayTabAdapter.getInstance().getFragment(0);
        // Today's matches loaded afresh (the retry path), as the services outlive one test.
        matches.todayTab.adapter.reloadData(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The competitions today's matches list shows, as its headers read. */
    private List<String> todaysCompetitions() throws InterruptedException {
        // Settles first, so a reload caused by the filter closing has finished before the headers
        // are read.
        ExplorersTest.settle();
        MatchesAdapter today = matches.todayTab.adapter;
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < today.getCount(); i++) {
            // Each row is built anew through getView; rows without the header text view are
            // skipped.
            TextView header = today.getView(i, null, matches.todayTab.getListView()).findViewById(R.id.matchesListHeaderText);
            if (header != null) {
                headers.add(header.getText().toString());
            }
        }
        return headers;
    }

    /**
     * Set by openFilter and read by close, so every close must follow its own openFilter.
     */
    private Intent request;

    /** Filter in the matches toolbar opens the screen, its today tab first. */
    private CompetitionsFilterActivity openFilter() throws InterruptedException {
        matches.getView().findViewById(R.id.tbCompetitionsFilter).performClick();
        // Takes the intent AppMenu just started for the filter screen; the screen is then built
        // from that same intent.
        request = shadowOf(menu).getNextStartedActivity();
        CompetitionsFilterActivity screen = Robolectric.buildActivity(CompetitionsFilterActivity.class, request).setup().get();
        ExplorersTest.settle();
        return screen;
    }

    private void close(CompetitionsFilterActivity screen) {
        screen.findViewById(R.id.compsFilterClose).performClick();
        // The close button sets the screen's result, and receiveResult passes that code and intent
        // to AppMenu as though the screen had finished.
        shadowOf(menu).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void aHiddenCompetitionLeavesTheMatchesListAndAllBringsItBack() throws Exception {
        // The headers carry a country prefix and follow the list's order; the filter shows bare
        // names in its own order.
        List<String> all = Arrays.asList("ENG Premier Division", "ITA Serie Nazionale", "ESP Liga Primera");
        assertEquals(all, todaysCompetitions());

        // The today tab lists today's competitions; a tap on one's mark hides it.
        CompetitionsFilterActivity screen = openFilter();
        ListView today = screen.findViewById(android.R.id.list);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < today.getAdapter().getCount(); i++) {
            listed.add(ExplorersTest.texts(today.getAdapter().getView(i, null, today)));
        }
        assertEquals(Arrays.asList("Premier Division", "Liga Primera", "Serie Nazionale"), listed);
        // Row 0 of the filter is Premier Division, so tapping its selection icon hides that
        // competition.
        today.getAdapter().getView(0, null, today).findViewById(R.id.compsFilterSelectionIcon).performClick();
        close(screen);
        assertEquals(Arrays.asList("ITA Serie Nazionale", "ESP Liga Primera"), todaysCompetitions());

        // "All" in the filter's toolbar shows every competition again.
        screen = openFilter();
        // compsFilterAddAll selects every competition again before the screen closes.
        screen.findViewById(R.id.compsFilterAddAll).performClick();
        close(screen);
        assertEquals(all, todaysCompetitions());
    }
}

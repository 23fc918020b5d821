package com.torravio.f24.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ListView;

import com.torravio.f24.R;
import com.torravio.f24.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.ui.Events.MatchEventsActivity;
import com.torravio.f24.ui.Settings.SoundsSelectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ads.MatchEvent;
import app.matchdetails.MatchDetailsFragment2;
import app.matches.MatchesFragment;
import app.state.AppServices;
import app.tabs.DayTabAdapter;
import app.util.AppUtils;
import server.FootballServer;

/**
 * The match events screen (Events in the matches toolbar): what happened in today's matches while
 * the app ran, from the stub API server's updates.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchEventsTest {
    private FootballServer server;
    private ActivityController<AppMenu> menu;

    @Before
    public void start() throws Exception {
        // The app starts an hour back on the server's clock.
        server = FootballServer.start(80);
        server.advanceClock(-60 * 60);
        new F24StartTest().newLaunch();
        menu = Robolectric.buildActivity(AppMenu.class).setup();
        assertTrue(F24StartTest.awaitStart(menu.get()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * With today's matches loaded, the hour passes on the server; the app's own polling (every five
     * seconds) brings the updates. Then Events in the matches toolbar opens the screen.
     */
    private MatchEventsActivity openEventsAnHourOn() throws Exception {
        MatchesFragment matches = (MatchesFragment) DayTabAdapter.getInstance().getFragment(0);
        // Today's matches loaded afresh (the retry path), as the services outlive one test.
        matches.todayTab.adapter.reloadData(true);
        ExplorersTest.settle();
        server.advanceClock(60 * 60);
        // At least twenty seconds of the app's time, and on a slow machine longer, until the updates
        // have brought both goals and ends of play.
        for (int i = 0; i < 40 || (i < 400 && !(hasKind(events(), 1, 3) && hasKind(events(), 6, 7))); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        matches.getView().findViewById(R.id.tbEvents).performClick();
        Intent intent = shadowOf(menu.get()).getNextStartedActivity();
        return Robolectric.buildActivity(MatchEventsActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static List<MatchEvent> events() {
        return new ArrayList<MatchEvent>(AppServices.getInstance().getMatchEventManager().getEvents());
    }

    private static List<MatchEvent> shown(ListView list) {
        List<MatchEvent> events = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            events.add((MatchEvent) list.getAdapter().getItem(i));
        }
        return events;
    }

    private static boolean hasKind(List<MatchEvent> events, int fromType, int toType) {
        for (MatchEvent event : events) {
            if (event.eventType >= fromType && event.eventType <= toType) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventsListTheLatestFirstAndARowOpensItsMatch() throws Exception {
        MatchEventsActivity events = openEventsAnHourOn();
        ListView list = events.findViewById(R.id.list);
        List<MatchEvent> shown = shown(list);

        // Goals and ends of play, the newest (latest match update) first.
        assertTrue(hasKind(shown, 1, 3));
        assertTrue(hasKind(shown, 6, 7));
        for (int i = 1; i < shown.size(); i++) {
            assertTrue(shown.get(i - 1).updated >= shown.get(i).updated);
        }
        String first = ExplorersTest.texts(list.getAdapter().getView(0, null, list));
        assertTrue(first, first.contains("Harrow V. | Northbridge"));

        // A row opens its match's details in AppMenu, which the screen brings back to the front.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent back = shadowOf(events).getNextStartedActivity();
        assertEquals(AppMenu.class.getName(), back.getComponent().getClassName());
        assertTrue(events.isFinishing());
        menu.newIntent(back);
        menu.get().getSupportFragmentManager().executePendingTransactions();
        assertTrue(menu.get().getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof MatchDetailsFragment2);
    }

    /**
     * The user has chosen the third goal sound (the sounds screen) and vibration (its pref: no screen in
     * the build sets it); a goal in a live match from the server's updates plays that sound and vibrates.
     */
    @Test
    public void aGoalPlaysTheChosenGoalSoundAndVibrates() throws Exception {
        // Each event's sound plays on a thread of its own, several at once.
        List<DataSource> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        Robolectric.buildActivity(SoundsSelectionActivity.class).setup().get().findViewById(R.id.profile_sounds_goal_3).performClick();
        AppUtils.putBooleanPref(AppConstants.SettingsKeys.settingsKeys[1], true);
        played.clear();

        openEventsAnHourOn();
        // The sound plays on a thread of its own.
        assertTrue(NotificationsTest.await(() -> played.contains(DataSource.toDataSource("android.resource://com.torravio.f24/" + R.raw.goal03))));
        assertEquals(1000, shadowOf(menu.get().getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void aToolbarToggleHidesAndShowsItsKind() throws Exception {
        MatchEventsActivity events = openEventsAnHourOn();
        ListView list = events.findViewById(R.id.list);

        events.findViewById(R.id.eventsGoalsShown).performClick();
        assertFalse(hasKind(shown(list), 1, 3));
        assertTrue(hasKind(shown(list), 6, 7));

        events.findViewById(R.id.eventsGoalsShown).performClick();
        assertTrue(hasKind(shown(list), 1, 3));
    }
}

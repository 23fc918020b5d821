/*
 * Robolectric tests that launch F24 against a stub FootballServer on port 80, a fresh server
 * started before each test and stopped after it. Each test first waits for the tab bar. It then
 * drives the UI through helpers that click tabs, navigation buttons, popup menu entries and list
 * rows, and reads the lists back as plain strings. Server replies come in on background threads,
 * so await alternates idling the main looper with real sleeps. Some tests destroy the activity and
 * launch it again to check that state outlives it.
 */
package com.torravio.f24.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.libs.utils.MessageDispatcher;
import com.torravio.f24.R;
import com.torravio.f24.net.TorravioC2DMReceiver;
import com.torravio.f24.net.TorravioGcmListenerService;
import com.torravio.f24.net.gcm.RegistrationIntentService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.FootballServer;

/**
 * The view-controller app (F24 and its tab bar) against the stub API server, driven through its
 * tabs, navigation buttons, filter menus and rows, and read back through the rows it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = LocalActivities.class)
public class F24Test {
    private FootballServer server;
    /**
     * Kept so that tests can drive the lifecycle through pause, stop and destroy before a
     * relaunch; launch replaces both this and app.
     */
    private ActivityController<F24> controller;
    private F24 app;

    @Before
    public void start() throws Exception {
        // A new server for every test; the @After method stops it so the next test can bind the
        // port again.
        server = FootballServer.start(80);
        launch();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void launch() throws InterruptedException {
        // setup() takes the activity through create, start and resume; onCreate fires the init
        // request, whose reply leads to today's matches and then the tabs.
        controller = Robolectric.buildActivity(F24.class).setup();
        app = controller.get();
        // Fails the test if the tab bar has not appeared within await's limit.
        assertTrue(awaitTabs(app));
    }

    /** Runs the main looper until the tab bar shows (today's matches are in). */
    static boolean awaitTabs(F24 app) throws InterruptedException {
        // The tabbar view exists only after F24.showTabs has set it as the content view.
        return await(() -> app.findViewById(R.id.tabbar) != null);
    }

    /** Runs the main looper, its clock 100 ms a step, until done (at most 20 s). */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        // 200 steps of 100 ms give the main looper's clock at most 20 s, plus about 10 s of real
        // time spent in the sleeps.
        for (int i = 0; i < 200; i++) {
            // idleFor advances the paused looper's clock and runs every message that falls due,
            // including delayed ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            // The real sleep gives OkHttp's threads time to answer; what they post to the main
            // looper runs on the next idleFor.
            Thread.sleep(50);
        }
        return false;
    }

    private void tab(int index) {
        // Each tab button is found by its index as a string tag, "0" to "4".
        app.findViewById(R.id.tabbar).findViewWithTag(String.valueOf(index)).performClick();
    }

    private ListView list() {
        return app.findViewById(R.id.list_view);
    }

    /** The list's rows as shown: "# text" for a header, "home - guest score" for a match. */
    private List<String> rows() {
        // The list's adapter wraps the real one because the list has a header row (the banner).
        // Wrapped index i is therefore list position i + 1, which is why openDetail clicks i + 1.
        ListAdapter adapter = ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh row view each time (convertView null), with a throwaway FrameLayout as its
            // parent.
            View row = adapter.getView(i, null, new FrameLayout(app));
            // The row's kind is decided by which views it has: teamH means a match row,
            // countryName a country row, and neither a header.
            TextView teamH = row.findViewById(R.id.teamH), country = row.findViewById(R.id.countryName);
            if (teamH != null) {
                rows.add(teamH.getText() + " - " + ((TextView) row.findViewById(R.id.teamG)).getText() + " " + score(row));
            } else if (country != null) {
                // A country row reads as its name plus its live-match count, e.g. "England 2".
                rows.add(country.getText() + " " + ((TextView) row.findViewById(R.id.liveMatches)).getText());
            } else {
                rows.add("# " + ((TextView) row.findViewById(R.id.text)).getText());
            }
        }
        return rows;
    }

    private static String score(View row) {
        // A started match shows scoresBox with the score, e.g. "2 - 1"; otherwise the kick-off
        // time text is read.
        boolean started = row.findViewById(R.id.scoresBox).getVisibility() == View.VISIBLE;
        return ((TextView) row.findViewById(started ? R.id.score : R.id.time)).getText().toString();
    }

    private String row(String teams) {
        for (String row : rows()) {
            // Returns the first row with this prefix, or null when none matches.
            if (row.startsWith(teams)) {
                return row;
            }
        }
        return null;
    }

    private View navigationButton(int layout) {
        // layout_left and layout_right are the navigation bar's side containers; their first child
        // is the button.
        return ((ViewGroup) app.findViewById(layout)).getChildAt(0);
    }

    /** Opens the screen's filter menu (the right navigation button) and taps an entry. */
    private void menu(int entry) {
        navigationButton(R.id.layout_right).performClick();
        // The popup is the latest one the application showed, i.e. the menu just opened; the entry
        // is clicked inside its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    private String title() {
        // The title view is looked up by the tag "navbar_title" from the window's root, wherever
        // the navigation bar has placed it.
        return ((TextView) app.findViewById(R.id.tabbar).getRootView().findViewWithTag("navbar_title")).getText().toString();
    }

    private static List<String> headers(List<String> rows) {
        List<String> headers = new ArrayList<>();
        for (String row : rows) {
            // Header rows are those that rows() prefixed with "# ".
            if (row.startsWith("# ")) {
                headers.add(row);
            }
        }
        return headers;
    }

    @Test
    public void liveMatchesGroupedByLeaguesOrByKickOff() throws Exception {
        // The first tab: today's matches by league, each league's by kick-off, under the house ad.
        assertEquals(Arrays.asList("# ENG: Premier Division", "Ashford Athletic - Kingsmoor United 2 - 1",
                "Castleford City - Elmstead Town 2 - 1", "Harrow Vale - Northbridge Rovers 0 - 1",
                "# ITA: Serie Nazionale", "Sporting Lagoverde - Virtus Portoalto 1 - 1"), rows().subList(0, 6));
        // Leagues come in the order England, Italy, Spain.
        assertEquals(Arrays.asList("# ENG: Premier Division", "# ITA: Serie Nazionale", "# ESP: Liga Primera"), headers(rows()));
        // Position 0 of the unwrapped adapter is the banner header; its first child is the ad
        // ImageView.
        ImageView banner = (ImageView) ((ViewGroup) list().getAdapter().getView(0, null, list())).getChildAt(0);
        // The banner image arrives over the network, so the test waits for a drawable.
        assertTrue(await(() -> banner.getDrawable() != null));

        // By kick-off: playing, then scheduled, then finished.
        menu(R.id.filterGroupByKickOff);
        assertEquals("By kick-off", title());
        List<String> rows = rows();
        assertEquals(Arrays.asList("# Live now", "# Scheduled", "# Finished"), headers(rows));
        // Under "Live now" the playing matches come first, and the scheduled block starts right
        // after them.
        assertEquals(Arrays.asList("# Live now", "Castleford City - Elmstead Town 2 - 1", "Sporting Lagoverde - Virtus Portoalto 1 - 1",
                "Harrow Vale - Northbridge Rovers 0 - 1", "Union Sierra Baja - Atletico Arenal 0 - 0", "# Scheduled"),
                rows.subList(0, 6));
        // "Finished" is third from last, so two finished matches follow it.
        assertEquals("# Finished", rows.get(rows.size() - 3));

        // Finished matches hidden.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.filterShowFinished).performClick();
        assertEquals(Arrays.asList("# Live now", "# Scheduled"), headers(rows()));
    }

    @Test
    public void favouriteFromARowStaysAfterARestartUntilClearAll() throws Exception {
        // The live list's left button shows the rows' favourite boxes; one ticked.
        navigationButton(R.id.layout_left).performClick();
        // Wrapped index 2 is the second match under the first league header, Castleford City –
        // Elmstead Town; it is the match the favourites tab must then list.
        View row = ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter().getView(2, null, new FrameLayout(app));
        CheckBox favourite = row.findViewById(R.id.check_favorite);
        assertEquals(View.VISIBLE, favourite.getVisibility());
        favourite.performClick();

        tab(2);
        // One header plus the single favourite match makes two rows.
        assertTrue(await(() -> rows().size() == 2));
        assertTrue(rows().get(1).startsWith("Castleford City - Elmstead Town"));

        // A new start of the app lists it again.
        controller.pause().stop().destroy();
        launch();
        tab(2);
        assertTrue(await(() -> rows().size() == 2));
        assertTrue(rows().get(1).startsWith("Castleford City - Elmstead Town"));

        menu(R.id.filterClearAll);
        assertTrue(await(() -> rows().isEmpty()));
        // With no rows left, the list shows its empty view.
        assertEquals(View.VISIBLE, list().getEmptyView().getVisibility());
    }

    @Test
    public void updateMergesChangedScoresAndTheirEventsShow() throws Exception {
        assertEquals("Harrow Vale - Northbridge Rovers 0 - 1", row("Harrow Vale"));

        // 45 minutes on the server's clock: a refresh brings the home goal of the 58th minute.
        server.advanceClock(45 * 60);
        // The refresh entry fetches the update at once instead of waiting for the 30 s poll.
        menu(R.id.filterRefresh);
        assertTrue(await(() -> "Harrow Vale - Northbridge Rovers 1 - 1".equals(row("Harrow Vale"))));
        // The same update also changes Castleford City's score, to 2 - 2.
        assertTrue(row("Castleford City").endsWith("2 - 2"));

        // The events tab lists the goals and ends of period the update brought; its filter hides the goals.
        tab(3);
        assertTrue(await(() -> rows().contains("Harrow Vale - Northbridge Rovers 1 - 1")));
        assertTrue(rows().contains("Castleford City - Elmstead Town 2 - 2"));
        // Once goals are hidden, the Harrow Vale row goes, while Castleford City's row stays for
        // its other event.
        menu(R.id.filterShowGoals);
        assertFalse(rows().contains("Harrow Vale - Northbridge Rovers 1 - 1"));
        assertTrue(rows().contains("Castleford City - Elmstead Town 2 - 2"));
    }

    @Test
    public void matchDetailShowsTheMatchAndItsPushChoiceStays() throws Exception {
        // The push registration F24 asked for runs (the system would start the service).
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // The service is built and given a start command by hand, as the system would do.
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        // Registration finishes asynchronously, so the test waits for the receiver's static flag.
        assertTrue(await(TorravioC2DMReceiver::isRegistered));

        // The settings tab turns push on.
        tab(4);
        // The settings screen is the embedded preferences activity's window.
        ListView settings = ((ViewGroup) app.findViewById(R.id.container)).getChildAt(0).findViewById(android.R.id.list);
        // Clicking item 0 toggles the first preference, which the next line checks is push
        // enabling.
        settings.performItemClick(null, 0, 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("preference_push_enablepush", false));

        tab(0);
        openDetail("Harrow Vale");
        assertEquals("Premier Division", text(R.id.leagueName));
        assertEquals("Harrow Vale", text(R.id.teamHName));
        assertEquals("0 - 1", text(R.id.score));
        // The match's actions arrive in a later reply; four action rows are expected.
        assertTrue(await(() -> ((ViewGroup) app.findViewById(R.id.ActionsLayout)).getChildCount() == 4));
        ViewGroup goal = (ViewGroup) ((ViewGroup) app.findViewById(R.id.ActionsLayout)).getChildAt(0);
        assertEquals("14'", ((TextView) goal.findViewById(R.id.minute)).getText().toString());
        assertEquals("M. Osei", ((TextView) goal.findViewById(R.id.event)).getText().toString());
        assertEquals(View.VISIBLE, app.findViewById(R.id.AdvicesLayout).getVisibility());
        // The expected text has two spaces between the percentage and the count.
        assertEquals("0%  (0)", text(R.id.adviceHPercentage));

        Button push = app.findViewById(R.id.btn_push);
        push.performClick();
        // Waits for the server's reply to the push request; afterwards the button is enabled and
        // selected.
        assertTrue(await(() -> push.isEnabled() && push.isSelected()));

        // After a new start the server still has the match's push.
        controller.pause().stop().destroy();
        launch();
        // No tab(0) is needed here because a fresh launch opens on the live tab.
        openDetail("Harrow Vale");
        assertTrue(((Button) app.findViewById(R.id.btn_push)).isSelected());
    }

    private void openDetail(String home) throws InterruptedException {
        List<String> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(home)) {
                // i indexes the wrapped adapter; i + 1 is the list position once the banner header
                // is counted.
                list().performItemClick(null, i + 1, 0);
            }
        }
        // The detail screen has replaced the list: HeaderLayout is present and list_view is gone.
        assertTrue(await(() -> app.findViewById(R.id.HeaderLayout) != null && app.findViewById(R.id.list_view) == null));
    }

    private String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    @Test
    public void pushWhileInTheBackgroundIsNotified() {
        // onPause clears F24's foreground flag before the push arrives.
        controller.pause();
        // The extras mimic a GCM message: sender, title, text and type.
        Intent message = new Intent().putExtra("from", "sender").putExtra("title", "Goal!")
                .putExtra("text", "Harrow Vale 1 - 1 Northbridge Rovers").putExtra("type", "1");
        Robolectric.buildService(TorravioGcmListenerService.class, message).create().startCommand(0, 1);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is posted, with the goal icon and a content intent that reopens
        // F24.
        assertEquals(1, posted.size());
        assertEquals("Goal!", shadowOf(posted.get(0)).getContentTitle());
        assertEquals(R.drawable.status_notif_goal, posted.get(0).getSmallIcon().getResId());
        assertEquals(F24.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void countryOpensItsMatches() throws Exception {
        tab(1);
        assertEquals("Countries", title());
        // Two section headers, then each country with its live-match count.
        assertEquals(Arrays.asList("# International", "# National", "England 2", "Italy 1", "Spain 1"), rows());

        // List position 4 is wrapped index 3, "Italy 1", once the banner header is counted.
        list().performItemClick(null, 4, 0);
        // The opened screen is titled with the country's name.
        assertTrue(await(() -> "Italy".equals(title())));
        List<String> rows = rows();
        assertEquals(4, rows.size());
        assertEquals("# ITA: Serie Nazionale", rows.get(0));
        assertTrue(rows.get(1).startsWith("Sporting Lagoverde - Virtus Portoalto"));
        assertTrue(rows.get(2).startsWith("Atletico Sanrocco - Real Collina"));
        assertTrue(rows.get(3).startsWith("Pro Rivalta - Aurora Valmonte"));
    }

    @Test
    public void bannerRowOfEachListOpensNothingAndAMatchRowStillOpens() throws Exception {
        // List position 0 is the house-ad banner on the live, countries and favourites lists.
        for (int tab = 0; tab < 3; tab++) {
            tab(tab);
            String title = title();
            // Position 0 is the banner; an unchanged title shows that no screen was pushed.
            list().performItemClick(null, 0, 0);
            assertEquals(title, title());
        }
        tab(0);
        // After the banner clicks, a match row still opens its detail.
        openDetail("Harrow Vale");
    }

    @Test
    public void onlyTheBackKeyLeavesAnOpenedScreen() throws Exception {
        tab(1);
        list().performItemClick(null, 4, 0);
        assertTrue(await(() -> rows().get(0).equals("# ITA: Serie Nazionale")));

        // The volume key is not consumed; a second of idling shows the Italy screen is still
        // there.
        assertFalse(app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Italy", title());
        assertEquals("# ITA: Serie Nazionale", rows().get(0));

        // Back is consumed and pops the navigation back to the countries list.
        assertTrue(app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(await(() -> "Countries".equals(title())));
    }

    /** The handlers registered with a manager. */
    private static int handlers(MessageDispatcher manager) throws Exception {
        // Reads the private handlers set of MessageDispatcher by reflection; its size is the
        // number of registered handlers.
        Field handlers = MessageDispatcher.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        return ((Set<?>) handlers.get(manager)).size();
    }

    @Test
    public void closedScreensLeaveTheManagers() throws Exception {
        int before = handlers(F24.dataManager);
        tab(1);
        list().performItemClick(null, 4, 0);
        assertTrue(await(() -> "Italy".equals(title())));
        // The opened country screen registers one handler with the data manager; going back
        // removes it again.
        assertEquals(before + 1, handlers(F24.dataManager));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(await(() -> "Countries".equals(title())));
        assertEquals(before, handlers(F24.dataManager));

        // With the activity the tabs' lists go: only the favourites manager's own handler stays.
        MessageDispatcher data = F24.dataManager, favourites = F24.favoritesManager;
        controller.pause().stop().destroy();
        assertEquals(1, handlers(data));
        assertEquals(0, handlers(favourites));
    }

    @Test
    public void adsWithAProviderLackingItsIdKeepAnimatingAndTheOthersServe() throws Exception {
        // Ads as the init reply brings them: a provider without id, type or name, then one with a bet button,
        // a resource with neither image nor frames and one whose frames have no delay.
        F24.adsManager.loadFromJSON(new JSONObject("{\"providers\": [{\"resources\": {}}, {\"id\": 2, \"type\": 1, \"name\": \"F24 Bet\","
                + " \"resources\": {\"1\": {\"image\": \"https://api.service.provider.example/v1/ad/1/banner\", \"action\": \"http://ad.provider.example/bet\"},"
                + " \"2\": {\"action\": \"http://ad.provider.example/bet\"}, \"3\": {\"animate\": [\"https://api.service.provider.example/v1/ad/1/banner\"], \"delay\": 0}},"
                + " \"display\": {\"button\": {\"id\": 1, \"default\": 1}}}]}"));
        // The 500 ms animation timer runs over the providers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        openDetail("Harrow Vale");
        // The provider declaring a button display makes the detail screen show the bet button.
        assertEquals(View.VISIBLE, app.findViewById(R.id.btn_bet).getVisibility());
    }
}

/*
 * Checks push registration and the notification settings screens against the stub server. Before
 * each test, the token held by the shared notifications manager and the FirebaseMessaging topic
 * set are cleared, and then AppMenu is launched. topics reads the private topic set by reflection,
 * and await advances the main looper until a condition holds. deviceOnServer sends message 102 to
 * start the session again and returns the device the new session carries, which is how a test sees
 * what the server stored.
 */
package com.torravio.f24.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.torravio.f24.R;
import com.torravio.f24.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.data.model.JsonResponse.F24Device;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.ui.Notifications.NotificationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.ads.NotificationsManager;
import app.core.AppHolder;
import app.matches.MatchesAdapter;
import app.matches.MatchesFragment;
import app.state.AppServices;
import app.tabs.DayTabAdapter;
import server.FootballServer;

/**
 * Push registration from the native start, and the notification settings screen, against the stub
 * API server; the topics are read back from the Firebase messaging stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private FootballServer server;
    private AppMenu menu;
    /**
     * Taken from AppServices, which outlives a test; start resets its token with setToken("").
     */
    private NotificationsManager notifications;

    @SuppressWarnings("unchecked")
    static Set<String> topics() throws Exception {
        // The field is private, so it is read by reflection. The returned set is the live one, so
        // clear() in start empties the same set that later reads see.
        java.lang.reflect.Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        return (Set<String>) topics.get(FirebaseMessaging.getInstance());
    }

    static boolean await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 100 ms looper time and 20 ms of real sleep. The condition is checked
        // once more after the loop, so one that never holds yields false rather than an exception.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** A new launch: the services outlive one test, so the token this process registered and the topics are cleared. */
    @Before
    public void start() throws Exception {
        server = FootballServer.start(80);
        new F24StartTest().newLaunch();
        notifications = AppServices.getInstance().getNotificationsManager();
        // Cleared before AppMenu is built, so the registration its start performs is the one the
        // tests observe.
        notifications.setToken("");
        topics().clear();
        menu = Robolectric.buildActivity(AppMenu.class).setup().get();
        assertTrue(F24StartTest.awaitStart(menu));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts again (message 102) and returns the device the server has on record. */
    private F24Device deviceOnServer() throws InterruptedException {
        // The session token before the new start; a different token afterwards shows the new start
        // reply has arrived.
        String session = AppServices.getInstance().getSession().getToken();
        AppHolder.sendMessage(AppHolder.mainHandler, 102, null, 0, 0, 0);
        assertTrue(await(() -> !session.equals(AppServices.getInstance().getSession().getToken())));
        return AppServices.getInstance().getSession().device;
    }

    @Test
    public void startRegistersThePushTokenAndSubscribesTheDefaultTopics() throws Exception {
        // The manager stores the Firebase token with the "FBC-" prefix, so the expected value is
        // built the same way.
        String token = "FBC-" + FirebaseMessaging.getInstance().getToken().getResult();
        // Both must hold: the stored token and a toast with the notifications_supported text.
        assertTrue(await(() -> token.equals(notifications.getToken())
                && menu.getString(R.string.notifications_supported).equals(ShadowToast.getTextOfLatestToast())));
        // A fresh start makes the device record reflect what the server kept.
        F24Device device = deviceOnServer();
        assertEquals(token, device.notifications_token);
        assertTrue(device.notifications_enabled);
        // The server's default masks (129043) hold every primary flag and none of the "n-" ones.
        assertTrue(topics().containsAll(Set.of("M-GL", "M-PFT", "MT-GL", "MCP-RC", "M-n-YC", "MT-n-RMD", "MCP-n-SHD")));

        // Disabling turns the stored token into the string "null", and a fresh start then shows
        // push off on the server.
        notifications.disablePush();
        assertTrue(await(() -> "null".equals(notifications.getToken())));
        assertFalse(deviceOnServer().notifications_enabled);
        // Enabling again restores the same prefixed token, and the server records it.
        notifications.enablePush();
        assertTrue(await(() -> token.equals(notifications.getToken())));
        assertEquals(token, deviceOnServer().notifications_token);
    }

    @Test
    public void matchSettingsAreStoredAndToldToTheServer() throws Exception {
        // The first tab's today adapter, reloaded because earlier tests may have left data in it.
        MatchesAdapter today = ((MatchesFragment) DayTabAdapter.getInstance().getFragment(0)).todayTab.adapter;
        today.reloadData(true);
        assertTrue(await(() -> today.getCount() > 2));
        MatchData match = (MatchData) today.getItem(2);

        // Type 0 with a match id opens that match's settings; the next test uses type 2 with no
        // id.
        Intent intent = new Intent(menu, NotificationActivity.class).putExtra("type", 0).putExtra("id", match.id);
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class, intent).setup();
        NotificationActivity screen = controller.get();
        ListView list = screen.findViewById(android.R.id.list);
        // The screen lists 12 flag rows for a match.
        assertEquals(12, list.getAdapter().getCount());
        // Remove all (the screen keeps that button hidden and hands it no listener: its own onClick is
        // called), then goals (the first flag) on again, and close.
        screen.onClick(screen.findViewById(R.id.button1));
        // Row 0 is goals. After remove all it is the only flag on, so the stored value becomes 1.
        list.performItemClick(null, 0, 0);
        screen.findViewById(R.id.close).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // Waits until the stored flags for the match are 1 and the match status is non-zero.
        assertTrue(await(() -> notifications.getNotifications(0, match.id, false) == 1 && notifications.getMatchStatus(match) != 0));
        // The match topic is "3-en-T-M" followed by the match id.
        assertTrue(topics().contains("3-en-T-M" + match.id));
        deviceOnServer();
        // Still 1 after a fresh start, so the start reply does not overwrite the stored setting.
        assertEquals(1, notifications.getNotifications(0, match.id, false));
    }

    @Test
    public void aFlagsTopicIsItsCodeUnderTheTypesPrefixAndNegatedForTheSecondaryFlags() throws Exception {
        Intent intent = new Intent(menu, NotificationActivity.class).putExtra("type", 2);
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        // Rows: goals (1), scorers (2), yellow cards (64, secondary), red cards (16).
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 3, 3);
        assertFalse(topics().contains("MCP-n-YC"));
        assertFalse(topics().contains("MCP-RC"));
        // Goals were not touched, so their topic stays.
        assertTrue(topics().contains("MCP-GL"));
        list.performItemClick(null, 2, 2);
        assertTrue(topics().contains("MCP-n-YC"));

        // Yellow cards go on again before closing, so the stored mask gains 64 and loses red
        // cards' 16: 129043 - 16 + 64 = 129091.
        list.performItemClick(null, 2, 2);
        screen.findViewById(R.id.close).performClick();
        assertEquals(129043 - 16 + 64, notifications.getAvailableMask(2));
    }
}

/*
 * Robolectric tests that drive AppMenu's start against a FootballServer stub on port 80 and check
 * what a successful start leaves behind: visible tabs, an initialized AppServices, and
 * Authorization and session headers saved in the HeadersPersistence preferences. newLaunch resets
 * app-wide state before each test, and the other test classes call it from their own setup.
 * awaitStart is the shared way to pump the main looper until the start has settled. A server
 * started in a test is kept in the field so that stopServer can stop it even after a failed
 * assertion.
 */
package com.torravio.f24.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import java.time.Duration;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.torravio.f24.R;
import com.torravio.f24.TorravioLibs.ui.container.AppMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppHolder;
import app.tabs.DayTabAdapter;
import app.state.AppServices;
import okhttp3.Credentials;
import server.FootballServer;

/**
 * The native app's start: F24 asks the stub API server for a session and AppMenu shows its tabs;
 * without a server the start fails and the retry dialog brings it back.
 */
@RunWith(RobolectricTestRunner.class)
public class F24StartTest {
    /**
     * Stays null until a test starts the stub, so in the failed-start test the app's first start
     * request finds no server.
     */
    private FootballServer server;

    /**
     * Each test launches the app anew: the main tabs (app-wide, and kept by the JVM between tests)
     * start empty, and the matches tab's live-filter tutorial has been seen (its animation restarts
     * itself without end).
     */
    @Before
    public void newLaunch() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the static field is renamed, so every
        // test would then fail in setup rather than run against a stale adapter.
        java.lang.reflect.Field tabs = DayTabAdapter.class.getDeclaredField("instance");
        tabs.setAccessible(true);
        tabs.set(null, null);
        // commit() writes synchronously, so the flag is stored before the next AppMenu is built
        // and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit()
                .putBoolean("showTutorial", false).commit();
    }

    @After
    public void stopServer() {
        // A test can fail before it starts the server, which leaves the field null.
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper (its clock 100 ms a step) until the start reply, message 101, has been handled. */
    static boolean awaitStart(AppMenu menu) throws InterruptedException {
        // Allows at most 200 rounds, each moving the looper clock 100 ms and sleeping 50 ms of
        // real time: a bound of 20 s looper time and about 10 s wall time. The sleep gives work
        // running off the main thread time to post its reply.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The progress view is hidden after both a successful and a failed start, so callers
            // check the tabs or the dialog themselves.
            if (menu.findViewById(R.id.progress).getVisibility() == View.GONE) {
                return true;
            }
            Thread.sleep(50);
        }
        // When the budget runs out this returns false, and callers assert on it, so a start that
        // never settles fails the test instead of hanging it.
        return false;
    }

    static SharedPreferences storedHeaders() {
        // The header values are stored URI-encoded, which is why the assertions pass them through
        // Uri.decode.
        return RuntimeEnvironment.getApplication().getSharedPreferences("HeadersPersistence", Context.MODE_PRIVATE);
    }

    @Test
    public void startGetsASessionAndShowsTheTabs() throws Exception {
        // The stub must be running before setup(), because creating the activity sends the start
        // request.
        server = FootballServer.start(80);
        AppMenu menu = Robolectric.buildActivity(AppMenu.class).setup().get();

        assertTrue(awaitStart(menu));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tabs).getVisibility());
        assertTrue(F24.inForeground);
        assertTrue(AppServices.getInstance().isInitialized());
        String identity = AppServices.getInstance().getUser().identity.token;
        // The expected value is Basic auth with the identity token as user name and an empty
        // password, as built by Credentials.basic.
        assertEquals(Credentials.basic(identity, ""), Uri.decode(storedHeaders().getString("Authorization", null)));
        assertEquals(AppServices.getInstance().getSession().getToken(), Uri.decode(storedHeaders().getString("F24-Session-Auth", null)));

        // A new start sends the stored Authorization: the server knows the identity and keeps the user.
        long userId = AppServices.getInstance().getUser().id;
        String session = AppServices.getInstance().getSession().getToken();
        // Posts message 102 with all arguments zero, the same restart the retry dialog triggers,
        // while the stored Authorization header is still in place.
        AppHolder.sendMessage(AppHolder.mainHandler, 102, null, 0, 0, 0);
        // Polls with the same bounded budget until the session token differs from the old one; the
        // assertion below tells a real change from a timeout.
        for (int i = 0; i < 200 && session.equals(AppServices.getInstance().getSession().getToken()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotEquals(session, AppServices.getInstance().getSession().getToken());
        // An unchanged user id shows that the server recognised the stored identity instead of
        // creating a new user.
        assertEquals(userId, AppServices.getInstance().getUser().id);
    }

    @Test
    public void failedStartOffersRetryThatStartsAgain() throws Exception {
        AppMenu menu = Robolectric.buildActivity(AppMenu.class).setup().get();

        // This passes although the start failed, because the progress view is hidden on failure
        // too.
        assertTrue(awaitStart(menu));
        // AppMenu shows its retry dialog under the tag "dialog"; the tabs stay hidden until a
        // start succeeds.
        DialogFragment dialog = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        assertEquals(View.GONE, menu.findViewById(R.id.tabs).getVisibility());

        // Retry (message 102, arg1 0) with the server up: the session comes and the tabs show.
        server = FootballServer.start(80);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls with the same bounded budget until the tabs become visible; the assertion after
        // the loop reports a timeout.
        for (int i = 0; i < 200 && menu.findViewById(R.id.tabs).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tabs).getVisibility());
    }
}

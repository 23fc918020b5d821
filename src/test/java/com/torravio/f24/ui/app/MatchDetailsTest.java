package com.torravio.f24.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.torravio.f24.R;
import com.torravio.f24.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.data.model.MatchData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.core.AppHolder;
import app.matchdetails.MatchDetailsFragment;
import app.matchdetails.MatchDetailsFragment2;
import app.matches.MatchesAdapter;
import app.matches.MatchesFragment;
import app.state.AppServices;
import app.tabs.DayTabAdapter;
import app.taldatix.TeamFixtureFragment;
import app.taldatix.TeamResultsFragment;
import server.FootballServer;

/**
 * A match tapped in today's list opens its details (MatchDetailsFragment2 over the overview list of
 * MatchDetailsAdapter), filled from the stub API server; the head-to-head screen lists both teams'
 * finished matches.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchDetailsTest {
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

    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return done.getAsBoolean();
    }

    /** The visible texts of a view and its children, in order, joined by spaces. */
    private static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = text(((ViewGroup) view).getChildAt(i));
                text.append(text.length() > 0 && !child.isEmpty() ? " " : "").append(child);
            }
        }
        return text.toString();
    }

    private View row(ListAdapter list, int position) {
        return list.getView(position, null, new FrameLayout(menu));
    }

    private List<String> rows(ListAdapter list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(text(row(list, i)));
        }
        return rows;
    }

    private int find(ListAdapter list, String start) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(start)) {
                return i;
            }
        }
        throw new AssertionError(start + " not in " + rows);
    }

    private Fragment shown() {
        menu.getSupportFragmentManager().executePendingTransactions();
        return menu.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The added list pages of that class (overview pages, results tabs), once at least count of them have rows. */
    private <T extends ListFragment> List<T> pages(Class<T> page, int count) throws InterruptedException {
        List<T> pages = new ArrayList<>();
        assertTrue(await(() -> {
            pages.clear();
            for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(f) && ((ListFragment) f).getListAdapter() != null && ((ListFragment) f).getListAdapter().getCount() > 0) {
                    pages.add(page.cast(f));
                }
            }
            return pages.size() >= count;
        }));
        return pages;
    }

    private ListAdapter overview(int count) throws InterruptedException {
        List<MatchDetailsFragment> pages = pages(MatchDetailsFragment.class, count);
        return pages.get(pages.size() - 1).getListAdapter();
    }

    private int mark(View row, int id) {
        View mark = row.findViewById(id);
        assertEquals(View.VISIBLE, mark.getVisibility());
        return ((ColorDrawable) mark.getBackground()).getColor();
    }

    /**
     * The date a row shows for a match of the data set on that day at that UTC time (minutes): the
     * server's days begin at football.hourNewDay o'clock UTC.
     */
    private static String date(int day, int minute) {
        long shift = Integer.getInteger("football.hourNewDay", 0) * 3600L, now = System.currentTimeMillis() / 1000;
        long start = Math.floorDiv(now - shift, 86400) * 86400 + shift + day * 86400L + Math.floorMod(minute * 60L - shift, 86400);
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(start * 1000));
    }

    /** Taps the first match of today's list that passes the test, as the list's own tap does. */
    private MatchData tapToday(Predicate<MatchData> which) throws InterruptedException {
        MatchesFragment matches = (MatchesFragment) DayTabAdapter.getInstance().getFragment(0);
        MatchesAdapter today = matches.todayTab.adapter;
        today.reloadData(true);
        // Until the reload's reply is in, the list may still show the matches as they were.
        assertTrue("no such match today", await(() -> indexOf(today, which) >= 0));
        int i = indexOf(today, which);
        matches.todayTab.openItem(i, 0);
        assertTrue(shown() instanceof MatchDetailsFragment2);
        return (MatchData) today.getItem(i);
    }

    private static int indexOf(MatchesAdapter today, Predicate<MatchData> which) {
        for (int i = 0; i < today.getCount(); i++) {
            if (today.getItem(i) instanceof MatchData && which.test((MatchData) today.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void tappedMatchShowsItsSections() throws Exception {
        tapToday(m -> m.id == 1006);
        assertTrue(text(shown().getView()).startsWith("Live Back Favourite Notify England - Premier Division, Premier Division 2025/26 Castleford England Elmstead England 2 - 1"));
        ListAdapter overview = overview(1);
        List<String> rows = rows(overview);
        // The played events with minute and player, the full-time votes, then info, form, statistics and head to head.
        assertEquals(List.of("Events", "5' S. Whitlock", "41' A. Fenn", "44' N. Ives", "52' B. Carver", "Who wins? Votes",
                "Castleford Elmstead 0 votes 0 votes 0 votes 0% 0% 0%"), rows.subList(0, 7));
        assertTrue(rows.get(9).startsWith("Starts at "));
        assertEquals(List.of("Last results", "Won Lost Lost Drawn Lost Lost Lost Drawn Lost Won", "Statistics"), rows.subList(10, 13));
        assertEquals("Head to head", rows.get(15));
        assertTrue(rows.get(16).startsWith("Elmstead Castleford 1 - 3"));

        // The footer's arrow shows the next vote (under/over); back returns to today's list.
        row(overview, find(overview, "Castleford Elmstead 0 votes") + 1).findViewById(R.id.rightButton).performClick();
        assertEquals("Over or under 2.5 goals? Votes", rows(overview).get(5));
        assertTrue(rows(overview).get(6).startsWith("Under 2.5 Over 2.5 0 votes 0 votes"));
        shown().getView().findViewById(R.id.mdBack).performClick();
        assertEquals(null, shown());
        assertTrue(DayTabAdapter.getInstance().getSelectedFragment() instanceof MatchesFragment);
    }

    @Test
    public void headToHeadListsBothTeamsResults() throws Exception {
        tapToday(m -> m.id == 1005);
        ListAdapter overview = overview(1);
        row(overview, find(overview, "Last results") + 1).findViewById(R.id.MatchDetailsLastResultsHome).performClick();
        assertTrue(shown() instanceof TeamResultsFragment);
        assertEquals("Harrow V. Northbridge", text(shown().getView().findViewById(R.id.tabs)));

        // One tab a team, each listing its finished matches, newest first, marked by the team's result.
        List<TeamFixtureFragment> tabs = pages(TeamFixtureFragment.class, 2);
        ListAdapter harrow = tabs.get(0).getListAdapter(), northbridge = tabs.get(1).getListAdapter();
        assertEquals(List.of("Kingsmoor Harrow V. Premier Division - " + date(-2, 17 * 60 + 30) + " 0 - 0 HT 0-0",
                "Northbridge Harrow V. Premier Division - " + date(-7, 15 * 60) + " 2 - 1 HT 1-0"), rows(harrow));
        assertEquals(List.of("Northbridge Ashford Premier Division - " + date(-2, 15 * 60) + " 2 - 1 HT 1-0",
                "Northbridge Harrow V. Premier Division - " + date(-7, 15 * 60) + " 2 - 1 HT 1-0"), rows(northbridge));
        assertEquals(menu.getColor(R.color.greyishTwo), mark(row(harrow, 0), R.id.resultHome));
        assertEquals(menu.getColor(R.color.darkGrassGreen), mark(row(northbridge, 0), R.id.resultGuest));

        // A row opens that match's details.
        tabs.get(0).handleItemAction(0, 0);
        assertTrue(shown() instanceof MatchDetailsFragment2);
        assertEquals(List.of("Events", "33' L. Barnes", "64' K. Doyle", "88' K. Doyle"), rows(overview(2)).subList(0, 4));
    }

    @Test
    public void voteIsSentOnceAndShownAsVoted() throws Exception {
        // A match not yet started offers the full-time vote; its votes so far are 7, 9 and 12.
        tapToday(m -> m.id == 2006);
        ListAdapter overview = overview(1);
        assertEquals("Who wins? Vote", rows(overview).get(0));
        row(overview, 1).findViewById(R.id.predictionH).performClick();

        // Sent and stored: the section shows the totals with the user's vote counted.
        assertTrue(await(() -> rows(overview).get(1).startsWith("Sanrocco Collina 8 votes 9 votes 12 votes")));
        assertEquals("Who wins? Votes", rows(overview).get(0));
        assertTrue(menu.getSharedPreferences("PREFERENCES", 0).getString("userPredictions", "").contains("2006"));

        // A second pick is not sent: the counts stay as they are.
        row(overview, 1).findViewById(R.id.predictionG).performClick();
        await(() -> false);
        assertTrue(rows(overview).get(1).startsWith("Sanrocco Collina 8 votes 9 votes 12 votes"));
    }

    @Test
    public void favouriteAndNotifyTogglesStoreAndShowTheirState() throws Exception {
        MatchData match = tapToday(m -> m.id == 3007);
        View favourite = shown().getView().findViewById(R.id.mdFavorite);
        assertEquals(R.drawable.ico_nav_fav_off_24, shadowOf(favourite.getBackground()).getCreatedFromResId());

        favourite.performClick();
        assertEquals(R.drawable.ico_nav_fav_on_24, shadowOf(favourite.getBackground()).getCreatedFromResId());
        assertTrue(menu.getSharedPreferences("PREFERENCES", 0).getString("userFavorites", "").contains("3007"));
        assertTrue(await(() -> AppServices.getInstance().getNotificationsManager().getNotifications(0, match.id, false) > 0));

        favourite.performClick();
        assertEquals(R.drawable.ico_nav_fav_off_24, shadowOf(favourite.getBackground()).getCreatedFromResId());
        assertFalse(menu.getSharedPreferences("PREFERENCES", 0).getString("userFavorites", "").contains("3007"));
        assertTrue(await(() -> AppServices.getInstance().getNotificationsManager().getNotifications(0, match.id, false) == 0));

        // Notify turns the match's notifications on (and makes it a favourite); the reply shows it on.
        View notify = shown().getView().findViewById(R.id.mdPush);
        notify.performClick();
        assertTrue(await(() -> shadowOf(notify.getBackground()).getCreatedFromResId() == R.drawable.ico_nav_notify_on_24));
        assertTrue(AppServices.getInstance().getNotificationsManager().getNotifications(0, match.id, false) > 0);
        assertTrue(menu.getSharedPreferences("PREFERENCES", 0).getString("userFavorites", "").contains("3007"));
    }

    @Test
    public void liveMatchReloadsUntilLeftAndAnOldOneDoesNot() throws Exception {
        tapToday(m -> m.id == 1006);
        overview(1);
        assertTrue(AppHolder.mainHandler.hasMessages(1002));
        // The 5 s reload runs (message 1002: the match's updates) and schedules the next one.
        await(() -> false);
        assertTrue(AppHolder.mainHandler.hasMessages(1002));
        shown().getView().findViewById(R.id.mdBack).performClick();
        assertFalse(AppHolder.mainHandler.hasMessages(1002));

        // A match that kicked off more than three hours ago is not reloaded.
        tapToday(m -> m.id == 1007);
        overview(2);
        assertFalse(AppHolder.mainHandler.hasMessages(1002));
    }

    @Test
    public void votesOfAScheduledMatchMoveBelowTheInfoOnceItKicksOff() throws Exception {
        // A quarter of an hour back on the server's clock the match has not kicked off: the full-time vote comes first.
        server.advanceClock(-15 * 60);
        tapToday(m -> m.id == 3005 && !m.isStarted());
        ListAdapter overview = overview(1);
        assertEquals(List.of("Who wins? Vote", "Match info"), List.of(rows(overview).get(0), rows(overview).get(3)));

        // Back to now it is being played: the 5 s reload moves the vote below the match info.
        server.advanceClock(15 * 60);
        assertTrue(await(() -> rows(overview).get(0).equals("Match info")));
        assertTrue(rows(overview).get(1).startsWith("Starts at "));
        assertEquals("Who wins? Vote", rows(overview).get(2));
    }
}

/*
 * Exercises the ad banner on today's matches tab against the stub server, which also serves as the
 * ad host and records each ad request path. Each test calls F24StartTest.newLaunch, clears the
 * image loader's cache, opens AppMenu and waits for the banner to show. The tests then check where
 * the banner sits, which list sections are ad slots, view and click tracking, and campaign
 * refreshes sent as handler message 3000. The server is stopped after every test.
 */
package com.torravio.f24.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.torravio.f24.R;
import com.torravio.f24.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.data.model.Campaign;
import com.torravio.f24.ui.Matches.CompetitionsFilter.CompetitionsFilterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import app.core.AppHolder;
import app.list.section.CompositeSection;
import app.matches.MatchesFragment;
import app.matches.MatchesFragment2;
import app.slots.AdSlot;
import app.state.AppServices;
import app.tabs.DayTabAdapter;
import images.ImageLoader;
import server.FootballServer;

/** The campaign of the ad host (the stub server) in today's matches list. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {
    private FootballServer server;
    private MatchesFragment2 today;
    private View banner;

    /** A new launch: the image loader, which outlives one test, has loaded no banner yet. */
    @Before
    public void start() throws Exception {
        server = FootballServer.start(80);
        new F24StartTest().newLaunch();
        // The loaded map is reached by reflection and cleared, so the banner image loads again
        // within this test.
        java.lang.reflect.Field images = ImageLoader.class.getDeclaredField("loaded");
        images.setAccessible(true);
        ((java.util.Map<?, ?>) images.get(AppServices.getInstance().getImageLoader())).clear();
        AppMenu menu = Robolectric.buildActivity(AppMenu.class).setup().get();
        assertTrue(F24StartTest.awaitStart(menu));
        // Fragment 0 of the day tabs is the matches fragment, and todayTab is its today list.
        today = ((MatchesFragment) DayTabAdapter.getInstance().getFragment(0)).todayTab;
        banner = today.getView().findViewById(R.id.advertising);
        // Setup blocks until the banner is visible, so every test begins with a campaign already
        // applied.
        assertTrue(NotificationsTest.await(() -> banner.getVisibility() == View.VISIBLE));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private boolean alignedTo(int rule) {
        // getRules holds 0 for a verb that is not set, so any other value means the banner is
        // aligned that way, for example ALIGN_PARENT_TOP.
        return ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[rule] != 0;
    }

    @Test
    public void theBannerShowsAtopTodaysListItsClickIsTrackedAndMessage3000RefreshesIt() throws Exception {
        assertEquals(View.VISIBLE, banner.findViewById(R.id.my_image_view).getVisibility());
        assertTrue(alignedTo(RelativeLayout.ALIGN_PARENT_TOP));
        // Both section lists hold exactly one ad slot, at index 0, so the ad comes first.
        assertEquals(List.of(0), slots(today.adapter.eventsList));
        assertEquals(List.of(0), slots(today.adapter.matchesList));
        // The list's first row is the ad row under the banner; the competition header after it starts below the banner.
        assertEquals(3, today.adapter.getItemViewType(0));
        ListView list = shown();
        // The ad row shares the banner's screen top, and the next row starts at or below the
        // banner's bottom edge, so the banner covers only the ad row.
        assertEquals(top(banner), top(list.getChildAt(0)));
        assertTrue(top(list.getChildAt(1)) >= top(banner) + banner.getHeight());
        // The banner image from the ad host has loaded: the view is tracked.
        assertTrue(NotificationsTest.await(() -> server.adHostRequests().contains("track/stand-in-ads/main/view")));

        banner.findViewById(R.id.my_image_view).performClick();
        // The click starts an activity whose data is the ad's details url; the shadow application
        // records it rather than launching anything.
        assertEquals("http://ad.provider.example/ads/details.html",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(NotificationsTest.await(() -> server.adHostRequests().contains("track/stand-in-ads/main/click")));

        // Counts the campaign requests made so far, so the wait after message 3000 passes only
        // when a new request arrives.
        int asked = Collections.frequency(server.adHostRequests(), "campaign/stand-in-ads");
        AppHolder.sendMessage(AppHolder.mainHandler, 3000, 0, 0, 0, 0);
        assertTrue(NotificationsTest.await(() -> Collections.frequency(server.adHostRequests(), "campaign/stand-in-ads") > asked));
    }

    /** Today's list once its matches are shown. */
    private ListView shown() throws InterruptedException {
        // reloadData(true) reloads the data. The wait then needs an adapter and at least three
        // laid-out children: the ad row, a header and a match row.
        today.adapter.reloadData(true);
        ListView list = today.getListView();
        assertTrue(NotificationsTest.await(() -> list.getAdapter() != null && list.getChildCount() > 2));
        return list;
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // getLocationOnScreen fills x then y, so index 1 is the screen top.
        return at[1];
    }

    /** The indexes of the list's ad slots among its sections. */
    private static List<Integer> slots(CompositeSection list) {
        List<?> children = list.getChildren();
        // Returns indexes, not a count: a list with the slot first gives [0].
        return IntStream.range(0, children.size()).filter(i -> children.get(i) instanceof AdSlot).boxed().toList();
    }

    @Test
    public void aBottomPlacementMovesTheSlotToTheEndOfTheList() throws Exception {
        // Position 2 is the main placement that aligns the banner to the parent bottom, with one
        // banner asset so that it still shows.
        Campaign bottom = new Gson().fromJson("{\"refresh_rate\": 60, \"placements\": {\"list\": [{\"tag\": \"main\", \"position\": 2}]},"
                + " \"assets\": {\"list\": [{\"type_id\": 1, \"tag\": \"main\", \"resource_urls\": {\"high\": \"http://ad.provider.example/ads/banner-main.png\"}}]}}",
                Campaign.class);
        AppServices.getInstance().getAdManager().setCampaign(bottom);
        assertTrue(NotificationsTest.await(() -> alignedTo(RelativeLayout.ALIGN_PARENT_BOTTOM)));
        assertFalse(alignedTo(RelativeLayout.ALIGN_PARENT_TOP));
        // After the live, scheduled and ended groups; after the competitions.
        assertEquals(List.of(3), slots(today.adapter.eventsList));
        // In the matches sections the slot is the last child, whatever the number of competitions.
        assertEquals(List.of(today.adapter.matchesList.getChildren().size() - 1), slots(today.adapter.matchesList));
        // The ad row is the list's last: scrolled to it, the banner lies over it and the match row before it ends above the banner.
        ListView list = shown();
        int last = today.adapter.getCount() - 1;
        // Type 3 is the ad row and type 2 the match row before it, as asserted below.
        assertEquals(3, today.adapter.getItemViewType(last));
        // setSelection scrolls to the last row. The wait lasts until that row is laid out and the
        // banner's top matches it.
        list.setSelection(last);
        assertTrue(NotificationsTest.await(() -> list.getLastVisiblePosition() == last && list.getChildCount() > 1
                && top(banner) == top(list.getChildAt(list.getChildCount() - 1))));
        View before = list.getChildAt(list.getChildCount() - 2);
        assertEquals(2, today.adapter.getItemViewType(last - 1));
        assertTrue(top(before) + before.getHeight() <= top(banner));
    }

    @Test
    public void withoutAnAdForTheMainPlacementTheAdRowTakesNoSpace() throws Exception {
        // A campaign with only a refresh rate has no placement or asset, so the banner goes GONE.
        AppServices.getInstance().getAdManager().setCampaign(new Gson().fromJson("{\"refresh_rate\": 60}", Campaign.class));
        assertTrue(NotificationsTest.await(() -> banner.getVisibility() == View.GONE));
        ListView list = shown();
        assertEquals(3, today.adapter.getItemViewType(0));
        // The ad row stays in the list as type 3 at position 0 but lays out at height 0.
        assertEquals(0, list.getChildAt(0).getHeight());
    }

    @Test
    public void afterTheCompetitionsFilterResetsTodaysListTheNextCampaignKeepsOneAdSlot() throws Exception {
        // Closing the competitions filter sets today's list to day 0 again (changeDay: cleared, then reloaded).
        MatchesFragment matches = (MatchesFragment) DayTabAdapter.getInstance().getFragment(0);
        matches.getView().findViewById(R.id.tbCompetitionsFilter).performClick();
        // The filter's intent is taken from the activity hosting today's tab, and its result is
        // delivered back to it by hand.
        Intent request = shadowOf(today.getActivity()).getNextStartedActivity();
        CompetitionsFilterActivity filter = Robolectric.buildActivity(CompetitionsFilterActivity.class, request).setup().get();
        filter.findViewById(R.id.compsFilterClose).performClick();
        shadowOf(today.getActivity()).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Lets the day-0 reload triggered by the result finish before the campaign is sent again.
        ExplorersTest.settle();

        // The campaign comes again (message 3000): the list still holds one ad slot, at the top.
        int asked = Collections.frequency(server.adHostRequests(), "campaign/stand-in-ads");
        AppHolder.sendMessage(AppHolder.mainHandler, 3000, 0, 0, 0, 0);
        assertTrue(NotificationsTest.await(() -> Collections.frequency(server.adHostRequests(), "campaign/stand-in-ads") > asked));
        ExplorersTest.settle();
        // One slot at 0, not two, after the clear-and-reload followed by a new campaign.
        assertEquals(List.of(0), slots(today.adapter.matchesList));
    }
}

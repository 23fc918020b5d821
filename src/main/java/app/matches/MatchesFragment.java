/*
 * Hosts a five-page matches screen where each page is a MatchesFragment2 for one day offset, from
 * two days back to two days ahead, and routes toolbar, search and calendar actions to those pages.
 * onCreateView builds the view once and caches it in rootView. It wires the toolbar through
 * ToolbarManager, creates the day fragments, fills the tab adapter with labels from buildDayLabels
 * and selects the middle page. The start of "today" comes from getDayStartMillis, which can move
 * it to a range cached in AppServices and, for zone offsets at or below zero, arms a handler that
 * relabels the tabs just after midnight. The pop-up calendar lets the user point an outer tab at a
 * day two to six days away, and search text is debounced by 500 ms before it reaches the selected
 * page's adapter.
 */
package app.matches;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.torravio.f24.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.TorravioLibs.ui.container.GViewPager;
import com.torravio.f24.R;
import com.torravio.f24.ui.Events.MatchEventsActivity;
import com.torravio.f24.ui.Matches.CompetitionsFilter.CompetitionsFilterActivity;
import com.torravio.f24.ui.app.F24;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.safedk.android.utils.Logger;

import app.core.AppConfig;
import app.core.AppHolder;
import app.dialogs.MessageDialog;
import app.events.MatchesActionCodes;
import app.state.AppServices;
import app.tabs.DayTabAdapter;
import app.tabs.TabCallback;
import app.tabs.TabPage;
import app.tabs.TabPagerController;
import ui.button.ToolbarButton;
import ui.button.ToolbarManager;
import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Hosts the five day tabs, one MatchesFragment2 for each day.
 * Operations like search act on the fragment of the current tab.
 */
public class MatchesFragment extends Fragment implements TabCallback, View.OnClickListener, AppConfig.AdLifecycleListener {
    /**
     * Tab strip that tabController binds to viewPager in onCreateView.
     */
    TabLayout tabLayout;
    /**
     * Built once in onCreateView and returned unchanged on later calls, so the tabs and their
     * fragments survive view recreation. It stays null until the first call made while AppServices
     * is initialized.
     */
    public View rootView = null;
    /**
     * Swiping is switched off in onCreateView, so pages change only through the tab strip or
     * tabController.selectPage.
     */
    GViewPager viewPager;
    public TabPagerController tabController;
    /**
     * Holds the five pages in a fixed order: index 0 is two days back, 1 yesterday, 2 today, 3
     * tomorrow and 4 two days ahead. Lookups of the selected page for search and filters go
     * through it.
     */
    public DayTabAdapter tabAdapter;

    /**
     * The search button swaps this bar for searchToolbar. Both bars are also handed to each day
     * fragment in setupDayFragments.
     */
    public LinearLayout toolbar;
    public RelativeLayout searchToolbar;

    /**
     * Pop-up row of five day cells. toggleCalendar fills and shows it; selectCalendarDay,
     * toggleCalendar and setIndex mode 101 hide it.
     */
    public LinearLayout calendarView;

    public TextInputEditText searchInput;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    public Handler searchHandler = new Handler();
    /**
     * The search last posted to searchHandler. It is kept so the next keystroke can remove it
     * before it runs.
     */
    public Runnable pendingSearch;

    /**
     * The five day pages are created once in setupDayFragments with fixed offsets. Only the two
     * edge pages, dayMinus2Tab and dayPlus2Tab, later have their day changed by calendar picks.
     */
    public MatchesFragment2 todayTab;
    public MatchesFragment2 dayMinus2Tab;
    public MatchesFragment2 dayMinus1Tab;
    public MatchesFragment2 dayPlus1Tab;
    public MatchesFragment2 dayPlus2Tab;

    /**
     * True while the calendar shows the forward days (+2 to +6) and false for the backward days
     * (-6 to -2). Calendar cell clicks read it to decide which edge page to move.
     */
    public boolean forwardCalendar;

    /**
     * Created by the first scheduleMidnightRefresh call. Being non-null also stops later calls
     * from starting a second chain of midnight messages.
     */
    public Handler midnightHandler;

    /**
     * Overlay for the live filter tutorial, shown only while the "showTutorial" preference is
     * still true.
     */
    RelativeLayout liveTutorialLayout;


    /**
     * The notification check runs once per application load, guarded by the application's loaded
     * flag. If the stored session says the device wants notifications but the system reports them
     * off for the app, a message dialog is shown through AppMenu's fragment manager.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        F24 application = (F24) AppHolder.getInstance();
        if (!application.isLoaded()){
            application.markLoaded();
            if(AppServices.getInstance().getSession()!=null){
                if(AppServices.getInstance().getSession().device !=null && AppServices.getInstance().getSession().device.notifications_enabled){
                    boolean notificationsEnabled = NotificationManagerCompat.from(AppHolder.getInstance().getApplicationContext()).areNotificationsEnabled();
                    if (!notificationsEnabled){
                        MessageDialog.newInstance(AppUtils.getString(R.string.profile_push_android_disabled), 103, R.string.dialog_ok, 0).show(AppMenu.getInstance().getSupportFragmentManager(), "dialog");
                    }
                }
            }
        }


    }

    /**
     * Returns null without building anything while AppServices is not initialized. The listener
     * registration and view setup happen only with the first successful build, so rebuilding the
     * view does not add a second AppConfig listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.logTrace("MatchesActivity oncreate "+savedInstanceState);

        if(!AppServices.getInstance().isInitialized()){
            AppUtils.logTrace("MatchesActivity oncreate return null");
            return null;
        }

        if (rootView == null) {
            AppUtils.logTrace("MatchesActivity oncreate creating views");
            eventsOpen = false;
            AppConfig.getInstance().addListener(this);
            // The layout is inflated with no parent, so the same rootView can be handed back on
            // every later call.
            rootView = inflater.inflate(R.layout.matches_view, null, false);
            toolbar = (LinearLayout) rootView.findViewById(R.id.toolbar);
            searchToolbar = (RelativeLayout) rootView.findViewById(R.id.searchToolbar);
            searchToolbar.setVisibility(View.GONE);
            calendarView = (LinearLayout) rootView.findViewById(R.id.calendar);
            setupToolbar();
            tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            viewPager = (GViewPager) rootView.findViewById(R.id.pagerMain);
            viewPager.setPagingEnabled(false);
            tabController = new TabPagerController();
            tabController.initWithFragment(tabLayout, viewPager, this);
            tabController.setName("com.torravio.f24");
            // Each entry is a [weekday, day of month] pair. Entries 0, 1, 2 and 3 hold offsets -2,
            // -1, +1 and +2 in buildDayLabels' order; the today tab uses its own layout title
            // instead.
            String labels[][] = getDayLabels();
            // Creates the adapter and adds the five day pages, today in the middle
            tabAdapter = new DayTabAdapter();
            // Must run before the addTab calls, which need the fragments to exist. It also reads
            // toolbar and searchToolbar, which are set above.
            setupDayFragments();
            tabAdapter.setDefaultLayout(R.layout.matches_tab_day_layout);
            tabAdapter.addTabWithTitles(dayMinus2Tab, R.layout.matches_tab_day_layout_by, labels[0]);
            tabAdapter.addTabWithTitles(dayMinus1Tab, R.layout.matches_tab_day_layout_y, labels[1]);
            tabAdapter.addTabWithTitle(todayTab, R.layout.matches_tab_today_layout);
            tabAdapter.addTabWithTitles(dayPlus1Tab, R.layout.matches_tab_day_layout_t, labels[2]);
            tabAdapter.addTabWithTitles(dayPlus2Tab, R.layout.matches_tab_day_layout_at, labels[3]);
            // Index 2 is today, the middle of the five pages.
            tabAdapter.setSelectedIndex(2);
            tabController.setController(tabAdapter);
            tabController.bind();
            liveTutorialLayout = (RelativeLayout) rootView.findViewById(R.id.liveTutorial);
            liveTutorialLayout.setVisibility(View.GONE);
            try {
                // The preference is cleared before the animation starts, so later builds read
                // false and skip the overlay. Any exception here is swallowed and the overlay
                // stays hidden.
                boolean showTutorial = AppUtils.getBooleanPref("showTutorial", true);
                if (showTutorial) {
                    AppUtils.putBooleanPref("showTutorial", false);
                    liveTutorialLayout.setOnClickListener(this);
                    startTutorialAnimation();
                } else {
                    liveTutorialLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
        return rootView;
    }

    /**
     * Set true when the events screen is launched from the toolbar. It returns to false on that
     * screen's OK result or through onEventsClosed.
     */
    boolean eventsOpen=false;
    boolean unusedFlag = false;
    /**
     * Request code 1000 belongs to the competitions filter screen and 1001 to the events screen,
     * both started from onClick. Only RESULT_OK results are acted on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            // A missing intent counts as a non-custom filter, so the today adapter ends up
            // unblocked.
            boolean isCustomFilter = false;
            if (data != null) {
                isCustomFilter = data.getBooleanExtra("competitionsFilterIsCustom", false);
            }
            // Only the today page is touched. Its adapter's blocked flag follows the custom flag,
            // the page is moved back to offset 0, and its data is then force-reloaded.
            todayTab().adapter.setBlocked(isCustomFilter);
            todayTab().setDayAndRefresh(0, false);
            todayTab().adapter.reloadData(true);
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            eventsOpen = false;
            System.out.println("EVENT_ACTIVITY onBack "+eventsOpen);
        }
    }

    @Override
    public void onBecameForeground() {
    }

    @Override
    public void onBecameBackground() {
    }

    /**
     * Lets other code clear eventsOpen without an activity result.
     */
    public void onEventsClosed() {
        eventsOpen = false;
    }

    /**
     * The five day fragments are created once and reused
     */
    public void setupDayFragments() {
        // Guarded by todayTab, so later calls keep the existing five fragments and do not re-read
        // a changed "OrderType". Each fragment gets its fixed offset, the stored order type, both
        // shared toolbars and this fragment as listener.
        int initOrder = AppUtils.getIntPref("OrderType", 0);
        if (todayTab == null) {
            dayMinus2Tab = MatchesFragment2.newInstance(-2, initOrder);
            dayMinus1Tab = MatchesFragment2.newInstance(-1, initOrder);
            todayTab = MatchesFragment2.newInstance(0, initOrder);
            dayPlus1Tab = MatchesFragment2.newInstance(1, initOrder);
            dayPlus2Tab = MatchesFragment2.newInstance(2, initOrder);
            dayMinus2Tab.setToolbars(toolbar, searchToolbar);
            dayMinus2Tab.setListener(this);
            dayMinus1Tab.setToolbars(toolbar, searchToolbar);
            dayMinus1Tab.setListener(this);
            todayTab.setToolbars(toolbar, searchToolbar);
            todayTab.setListener(this);
            dayPlus1Tab.setToolbars(toolbar, searchToolbar);
            dayPlus1Tab.setListener(this);
            dayPlus2Tab.setToolbars(toolbar, searchToolbar);
            dayPlus2Tab.setListener(this);
        }
    }


    /**
     * Uses searchInput, which setupToolbar sets. Does nothing once getActivity returns null.
     */
    public void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    /**
     * Clicks come from ToolbarManager buttons, the search bar views, the tutorial overlay and the
     * calendar cells, all registered with this fragment as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.liveTutorial:
                // A tap before the first animation pass ends does not hide the overlay, but it
                // still clears the preference.
                if(tutorialAnimationDone) {
                    liveTutorialLayout.setVisibility(View.GONE);
                }
                AppUtils.putBooleanPref("showTutorial",false);
                break;
            case R.id.tbOrderingType:
            case R.id.tbOrderingTypeArea:
                // The button and its wider area share one handler. The state is toggled and
                // announced, then stored under "OrderType" for setupToolbar and setupDayFragments
                // to read on the next build.
                ToolbarButton tbAL = ToolbarManager.getInstance().getButton(R.id.tbOrderingType);
                tbAL.toggleState();
                tbAL.notifyClick();
                AppUtils.putIntPref("OrderType", tbAL.getState());
                break;
            case R.id.tbEvents:
            case R.id.tbEventsArea:
                eventsOpen = true;
                System.out.println("EVENT_ACTIVITY open: "+eventsOpen);
                Intent mainIntent = new Intent(getActivity(), MatchEventsActivity.class);
                // The code 1001 ties the result back to the events branch of onActivityResult.
                safeStartActivityForResult(this, mainIntent,1001);
                break;
            case R.id.tbCompetitionsFilter:
                // The filter screen opens only while the selected page is today (day 0).
                if (currentFragment().day==0) {
                    Intent intent = new Intent(getActivity(), CompetitionsFilterActivity.class);
                    safeStartActivityForResult(this, intent,1000);
                }
                break;
            case R.id.tbFilterSelection:
            case R.id.tbMatchesViewTitle:
                if (currentFragment().day==0) {
                    Intent intent = new Intent(getActivity(), CompetitionsFilterActivity.class);
                    safeStartActivityForResult(this, intent,1000);
                }
                break;
            case R.id.tbLiveFilter:
            case R.id.tbLiveFilterArea:
                // The live filter state is stored under "LiveFilter", and only the today page's
                // toolbars are refreshed afterwards.
                ToolbarButton tbLive = ToolbarManager.getInstance().getButton(R.id.tbLiveFilter);
                tbLive.toggleState();
                tbLive.notifyClick();
                AppUtils.putIntPref("LiveFilter", tbLive.getState());
                todayTab().updateToolbars(true);
                break;
            case R.id.tbSearch:
            case R.id.tbSearchArea:
                // Swaps the normal toolbar for the search bar and asks for the soft keyboard on
                // searchInput.
                searchToolbar.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
                searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.searchCancel:
                clearSearch();
                break;
            case R.id.searchClear:
                // The selected adapter's refresh is ended first. Clearing the text then fires the
                // watcher with empty text, which schedules no search.
                currentFragment().adapter.endRefresh();
                searchInput.getText().clear();
                break;
            case R.id.calendar:
                // Always passes true, so closing the calendar by tapping its background re-selects
                // from the forward edge page's day.
                toggleCalendar(true);
                break;
            case R.id.calendar1:
                // Each cell maps to an offset. In forward mode cells 1 to 5 set the last page to
                // +2 to +6; in backward mode they set the first page to -6 to -2. The cell index 0
                // to 4 is passed on so selectCalendarDay can relabel that tab; for example,
                // calendar3 forward gives day 4 and index 2.
                if (forwardCalendar) {
                    dayPlus2Tab.setDay(2);
                    selectCalendarDay(0, true);
                } else {
                    dayMinus2Tab.setDay(-6);
                    selectCalendarDay(0, false);
                }
                break;
            case R.id.calendar2:
                if (forwardCalendar) {
                    dayPlus2Tab.setDay(3);
                    selectCalendarDay(1, true);
                } else {
                    dayMinus2Tab.setDay(-5);
                    selectCalendarDay(1, false);
                }
                break;
            case R.id.calendar3:
                if (forwardCalendar) {
                    dayPlus2Tab.setDay(4);
                    selectCalendarDay(2, true);
                } else {
                    dayMinus2Tab.setDay(-4);
                    selectCalendarDay(2, false);
                }
                break;
            case R.id.calendar4:
                if (forwardCalendar) {
                    dayPlus2Tab.setDay(5);
                    selectCalendarDay(3, true);
                } else {
                    dayMinus2Tab.setDay(-3);
                    selectCalendarDay(3, false);
                }
                break;
            case R.id.calendar5:
                if (forwardCalendar) {
                    dayPlus2Tab.setDay(6);
                    selectCalendarDay(4, true);
                } else {
                    dayMinus2Tab.setDay(-2);
                    selectCalendarDay(4, false);
                }
                break;
        }
    }

    //Tutorial animation showing the live filter switching from off to on
    private boolean tutorialAnimationDone = false;
    /**
     * Slides the finger from its screen x at call time to half the screen width over 2 s while the
     * pictured switch flips from off to on. Each end restarts the same animator after a 2 s delay,
     * so it loops while the overlay exists. The first end sets tutorialAnimationDone, which lets a
     * tap close the overlay.
     */
    public void startTutorialAnimation() {
        ImageView finger = (ImageView) rootView.findViewById(R.id.liveTutorialFinger);
        ImageView off = (ImageView) rootView.findViewById(R.id.liveTutorialOff);
        ImageView on = (ImageView) rootView.findViewById(R.id.liveTutorialOn);
        liveTutorialLayout.setVisibility(View.VISIBLE);
        finger.setVisibility(View.GONE);

        int[] s = new int[2];
        finger.getLocationOnScreen(s);
        final ObjectAnimator tutorialAnimator = ObjectAnimator.ofFloat(finger, "translationX", s[0], AppHolder.getInstance().getScreenWidth() * 0.5f);

        tutorialAnimator.setDuration(2000);

        tutorialAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                finger.setVisibility(View.VISIBLE);
                off.setVisibility(View.VISIBLE);
                on.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tutorialAnimationDone = true;
                off.setVisibility(View.GONE);
                on.setVisibility(View.VISIBLE);
                // The restart comes from onAnimationEnd. onAnimationStart then shows the off image
                // again, so every pass replays off to on.
                tutorialAnimator.setStartDelay(2000);
                tutorialAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        tutorialAnimator.start();
    }

    /**
     * Only tab texts change here; no page's day is moved.
     */
    public void onDayChanged() {
        //resets tab title in relation with the current date
        updateDayTabs(tabAdapter);
    }

    /**
     * Each field is read once into a local and refreshed only if non-null, so pages not created
     * yet are skipped. The order is -1, -2, 0, +1, +2.
     */
    @Override
    public void refresh() {
        MatchesFragment2 dayMinus1Tab = this.dayMinus1Tab;
        if (dayMinus1Tab != null) {
            dayMinus1Tab.refresh();
        }
        MatchesFragment2 dayMinus2Tab = this.dayMinus2Tab;
        if (dayMinus2Tab != null) {
            dayMinus2Tab.refresh();
        }
        MatchesFragment2 todayTab = this.todayTab;
        if (todayTab != null) {
            todayTab.refresh();
        }
        MatchesFragment2 dayPlus1Tab = this.dayPlus1Tab;
        if (dayPlus1Tab != null) {
            dayPlus1Tab.refresh();
        }
        MatchesFragment2 dayPlus2Tab = this.dayPlus2Tab;
        if (dayPlus2Tab != null) {
            dayPlus2Tab.refresh();
        }
    }

    @Override
    public void destroy() {
    }

    /**
     * Empties the search box, for which the watcher schedules nothing, then hides the keyboard and
     * calls onHidden on the selected page. This method does not itself make the normal toolbar
     * visible again.
     */
    public void clearSearch() {
        searchInput.getText().clear();
        hideKeyboard();
        currentFragment().onHidden();
    }

    /**
     * Sets up the toolbar buttons and the search bar
     */
    public void setupToolbar() {
        // Button states mirror the stored preferences: an order type of 0 shows the inactive state
        // and any other value the active one. "LiveFilter" is handled the same way below.
        int initOrder = AppUtils.getIntPref("OrderType", 0);
        ToolbarButton toolbarButtonO=ToolbarManager.getInstance().createButton(rootView, R.id.tbOrderingType, R.drawable.ico_nav_comp_24, R.drawable.ico_nav_chrono_24, 0, this);
        if (initOrder == 0) {
            toolbarButtonO.setInactiveState();
        } else {
            toolbarButtonO.setActiveState();
        }
        ToolbarManager.getInstance().createRelativeLayoutButton(rootView, R.id.tbOrderingTypeArea, 0, 0, 0, this);

        int initLive = AppUtils.getIntPref("LiveFilter", 0);
        ToolbarButton toolbarButtonL=ToolbarManager.getInstance().createButton(rootView, R.id.tbLiveFilter, R.drawable.ico_nav_live_on_24, R.drawable.ico_nav_live_off_24, R.drawable.ico_nav_live_disabled_24, this);
        if (initLive == 0)
            toolbarButtonL.setInactiveState();
        else
            toolbarButtonL.setActiveState();
        ToolbarManager.getInstance().createRelativeLayoutButton(rootView, R.id.tbLiveFilterArea, 0, 0, 0, this);

        //Clear favorites button is not used here
        RelativeLayout flagsArea = (RelativeLayout) rootView.findViewById(R.id.tbClearFavortiesArea);
        flagsArea.setVisibility(View.GONE);

        //Special F24 Tools buttons
        ToolbarManager.getInstance().createRelativeLayoutButton(rootView, R.id.tbEventsArea, 0, 0, 0, this);
        ToolbarManager.getInstance().createButton(rootView, R.id.tbEvents, R.drawable.ico_nav_event_24, 0, R.drawable.ico_nav_event_disabled_24, this);
        // The competitions filter button is created in its disabled state.
        ToolbarButton toolbarButton = ToolbarManager.getInstance().createButton(rootView, R.id.tbCompetitionsFilter, R.drawable.icon_nav_comp_filter_on, R.drawable.icon_nav_comp_filter_off, R.drawable.icon_nav_comp_filter_disabled, this);
        toolbarButton.disable();
        ToolbarManager.getInstance().createRelativeLayoutButton(rootView, R.id.tbFilterSelection, 0, 0, 0, this);
        TextView title=(TextView)rootView.findViewById(R.id.tbMatchesViewTitle);
        title.setVisibility(View.GONE);

        //Search toolbar
        RelativeLayout tbSearch=(RelativeLayout)rootView.findViewById(R.id.tbSearchArea);
        tbSearch.setOnClickListener(this);
        ToolbarManager.getInstance().createButton(rootView, R.id.tbSearch, R.drawable.ico_nav_magnify_24, R.drawable.ico_nav_magnify_24, R.drawable.ico_nav_magnify_disabled, this);
        TextView cancel = (TextView) rootView.findViewById(R.id.searchCancel);
        cancel.setOnClickListener(this);
        ImageView searchClear = (ImageView) rootView.findViewById(R.id.searchClear);
        searchClear.setOnClickListener(this);
        searchInput = (TextInputEditText) rootView.findViewById(R.id.searchInput);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                // Debounce example: typing "a" then "b" within 500 ms removes the "a" search and
                // posts one for "ab", which runs 500 ms after the last keystroke. Empty text
                // neither posts nor removes anything.
                if (text.length() > 0) {
                    // debounce: only the last input within 500 ms starts a search
                    if (pendingSearch != null) {
                        searchHandler.removeCallbacks(pendingSearch);
                    }
                    searchHandler.postDelayed(pendingSearch = new Runnable() {
                        @Override
                        public void run() {
                            // The selected page is looked up when the runnable runs, not when the
                            // key was typed. Switching tabs inside the 500 ms therefore searches
                            // the new page.
                            String search = text.toString();
                            currentFragment().adapter.applySearch(search);
                        }
                    }, 500);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Tab labels relative to the start of the current day; buildDayLabels is called with 0.
     */
    String[][] getDayLabels() {
        return buildDayLabels(0);
    }


    /**
     * Returns five [upper-case short weekday, two-digit day of month] pairs in slot order -2, -1,
     * +1, +2, today, stepping 86,400,000 ms from getDayStartMillis. A null start makes every pair
     * "" and "-". Example in an English locale: a start on Wed the 15th gives slot 0 MON/13, slot
     * 2 THU/16 and slot 4 WED/15.
     */
    String[][] buildDayLabels(int calculatedDay) {
        String days[][] = new String[5][2];
        SimpleDateFormat dateFormatDay = new SimpleDateFormat("EEE");
        SimpleDateFormat dateFormatYear = new SimpleDateFormat("dd");
        Long todayMillis = getDayStartMillis();
        if (todayMillis == null) {
            AppUtils.logDebug("TIME days null" );
            days[0][0] = "";
            days[0][1] = "-";
            days[1][0] = "";
            days[1][1] = "-";
            days[2][0] = "";
            days[2][1] = "-";
            days[3][0] = "";
            days[3][1] = "-";
            days[4][0] = "";
            days[4][1] = "-";
            return days;
        }
        Date todayD = new Date(todayMillis);
        String todayDay = dateFormatDay.format(todayD).toUpperCase();
        String todayYear = dateFormatYear.format(todayD);
        Date yesterday = new Date(todayMillis - 86400000L);
        String yesterdayDay = dateFormatDay.format(yesterday).toUpperCase();
        String yesterdayYear = dateFormatYear.format(yesterday);
        Date dayBeforeYesterday = new Date(todayMillis - (2*86400000L));
        String dayBeforeYesterdayDay = dateFormatDay.format(dayBeforeYesterday).toUpperCase();
        String dayBeforeYesterdayYear = dateFormatYear.format(dayBeforeYesterday);
        Date tomorrow = new Date(todayMillis + 86400000L);
        String tomorrowDay = dateFormatDay.format(tomorrow).toUpperCase();
        String tomorrowYear = dateFormatYear.format(tomorrow);
        Date dayAfterTomorrow = new Date(todayMillis + (2*86400000L));
        String dayAfterTomorrowDay = dateFormatDay.format(dayAfterTomorrow).toUpperCase();
        String dayAfterTomorrowYear = dateFormatYear.format(dayAfterTomorrow);
        days[0][0] = dayBeforeYesterdayDay;
        days[0][1] = dayBeforeYesterdayYear;
        days[1][0] = yesterdayDay;
        days[1][1] = yesterdayYear;
        days[2][0] = tomorrowDay;
        days[2][1] = tomorrowYear;
        days[3][0] = dayAfterTomorrowDay;
        days[3][1] = dayAfterTomorrowYear;
        days[4][0] = todayDay;
        days[4][1] = todayYear;
        return days;
    }

    /**
     * Pairs here are [day of month, short weekday], the reverse of buildDayLabels. Forward slot ix
     * is ix+2 days ahead. Backward slot 4-ix is ix+2 days back, so slot 0 is -6 and slot 4 is -2,
     * matching calendar1 to calendar5. A null start gives "" and "-" pairs.
     */
    public String[][] buildCalendarLabels(boolean nextWeek) {
        String days[][] = new String[5][2];
        SimpleDateFormat dateFormatDay = new SimpleDateFormat("E");
        SimpleDateFormat dateFormatYear = new SimpleDateFormat("dd");
        Long startDay = getDayStartMillis();
        if (startDay == null) {
            AppUtils.logDebug("TIME days null");
            days[0][0] = "";
            days[0][1] = "-";
            days[1][0] = "";
            days[1][1] = "-";
            days[2][0] = "";
            days[2][1] = "-";
            days[3][0] = "";
            days[3][1] = "-";
            days[4][0] = "";
            days[4][1] = "-";
            return days;
        }
        for (int ix = 0; ix<5; ix++) {
            Date date = null;
            if (nextWeek) {
                // The step is int arithmetic; the largest, 6 times 86,400,000 = 518,400,000, stays
                // within int range. Example: a start on the 15th gives forward slot 0 the 17th.
                date = new Date(startDay + ((ix+2)*86400000));
            } else {
                date = new Date(startDay + ((-ix-2)*86400000));
            }
            String logDate = dateFormatDay.format(date);
            String monDate = dateFormatYear.format(date);

            if (nextWeek) {
                days[ix][0] = monDate;
                days[ix][1] = logDate;
            } else {
                days[4-ix][0] = monDate;
                days[4-ix][1] = logDate;
            }
        }
        return days;
    }

    /**
     * Besides the MatchesActionCodes values, raw codes are handled: 100 toggles the calendar in
     * forward mode, 110 in backward mode, and 101 hides it without selecting a day and re-enables
     * search.
     */
    @Override
    public void setIndex(int mode) {
         if (mode == MatchesActionCodes.RESET) {
            // hide search field
            clearSearch();
            todayTab().setDayAndRefresh(0, false);
            updateDayTabs(tabAdapter);
        } else if (mode == MatchesActionCodes.SHOW_TODAY) {
            // Jumps to today (page 2) only when an edge page is flagged needsReset.
            if (dayMinus2Tab.needsReset || dayPlus2Tab.needsReset) {
                tabController.selectPage(2);
            }
        } else if (mode == MatchesActionCodes.HIDE_KEYBOARD) {
            hideKeyboard();
        } else if (mode == 100) {
            forwardCalendar = true;
            toggleCalendar(true);
        } else if (mode == 101) {
            ToolbarManager.getInstance().getButton(R.id.tbSearch).enable();
            calendarView.setVisibility(View.GONE);
        } else if (mode == 110) {
            forwardCalendar = false;
            toggleCalendar(false);
        }
    }


    /**
     * Returns the instant used as "today" for labels. It is usually the current time, but for
     * positive zone offsets before the day-start hour it is the cached range start, or null if no
     * range is cached.
     */
    Long getDayStartMillis() {
        // Offset of the default zone at the current instant, DST included, in seconds.
        Integer tzOffsetSeconds = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
        Integer dayStartSeconds;
        if (AppServices.getInstance().getRangeCache().getRange(0) != null) {
            dayStartSeconds = 3600 * AppServices.getInstance().getRangeCache().getRange(0).hour_new_day + tzOffsetSeconds;
        } else {
            // Without a cached range the day starts at 3 h, with no zone offset added.
            dayStartSeconds = 3 * 3600;
        }
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM yyyy HH:mm");
        long m = System.currentTimeMillis();
        Long retMillis;

        Calendar cal = Calendar.getInstance();
        int H = cal.get(Calendar.HOUR_OF_DAY);
        String stodayDate = sdf2.format(cal.getTime());
        String startDate = "";
        String endDate = "";
        String realTodayDate = stodayDate;

        // Example: with offset +3600 and hour_new_day 2, dayStartSeconds is 10,800. At local
        // 01:00, H*3600 = 3,600 < 10,800, so the current time is not used; at 04:00, 14,400 ≥
        // 10,800, so it is.
        if (tzOffsetSeconds > 0 && H*3600 < dayStartSeconds) {
            stodayDate = "";
            retMillis = null;
        }
        else {
            retMillis = m;
        }


        // Midnight relabeling is armed only for offsets at or below zero, and
        // scheduleMidnightRefresh schedules just once per fragment.
        if (tzOffsetSeconds<=0) {
            scheduleMidnightRefresh(cal);
        }

        // Range start and end are in seconds and are converted to milliseconds. With no cached
        // range the result stays null and the labels show "-".
        if (retMillis==null && AppServices.getInstance().getRangeCache().getRange(0) != null) {
            long startMillis = AppServices.getInstance().getRangeCache().getRange(0).start * 1000L;
            long endMillis = AppServices.getInstance().getRangeCache().getRange(0).end * 1000L;

            Calendar calStart = Calendar.getInstance();
            calStart.setTimeInMillis(startMillis);
            startDate = sdf2.format(calStart.getTime());

            // The end date is formatted only for the debug log.
            Calendar calEnd = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calEnd.setTimeInMillis(endMillis);
            endDate = sdf2.format(calEnd.getTimeInMillis());

            retMillis = startMillis;
            stodayDate = startDate;
        }
        AppUtils.logDebug("TIME today " + realTodayDate);
        AppUtils.logDebug("TIME ret   " + stodayDate);
        AppUtils.logDebug("TIME start " + startDate);
        AppUtils.logDebug("TIME end   " + endDate);
        return  retMillis;
    }

    /**
     * Sets the passed Calendar to 23:59:59 of its day and posts message 5000 just after midnight.
     * Each 5000 message relabels the tabs and re-posts itself 86,400,000 ms later, and anything
     * thrown while handling it is swallowed.
     */
    public void scheduleMidnightRefresh(Calendar today) {
        if (midnightHandler == null) {
            midnightHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        if (msg.what == 5000) {
                            updateDayTabs(tabAdapter);
                            // repeat every 24h
                            midnightHandler.sendEmptyMessageDelayed(5000, 86400000L);
                        }
                    } catch (Throwable th) {
                    }
                }
            };
            long now = today.getTimeInMillis();
            today.set(Calendar.HOUR_OF_DAY, 23);
            today.set(Calendar.MINUTE, 59);
            today.set(Calendar.SECOND, 59);
            long milli23 = today.getTimeInMillis();
            // Example: at 22:00:00, milli23 - now is 7,199,000 ms; adding 2,000 gives 7,201,000
            // ms, firing at 00:00:01.
            long delay = milli23 + 2000 - now; //add 2s to make sure we're on the new day
            AppUtils.logDebug("TIME today mid "+delay+" 23.59: "+milli23+" n: "+now);
            midnightHandler.sendEmptyMessageDelayed(5000, delay);
        }
    }

    /**
     * Edge tabs 0 and 4 lose the icon and indicator that selectCalendarDay shows, though their
     * texts are not rewritten. Tabs 1 and 3 get labels[1] (yesterday) and labels[2] (tomorrow).
     * Returns labels[4], today's pair.
     */
    public String[] updateDayTabs(DayTabAdapter adapter) {
        String labels[][] = getDayLabels();
        TabPage page = adapter.getTab(0);
        page.hideIcon();
        page.setIndicatorVisibility(View.GONE);
        adapter.setTexts(1, labels[1]);
        adapter.setTexts(3, labels[2]);
        page = adapter.getTab(4);
        page.hideIcon();
        page.setIndicatorVisibility(View.GONE);
        return labels[4];
    }

    /**
     * If the calendar is visible, it is closed and the edge tab is relabeled from its page's
     * current day; otherwise the five cells are filled for the chosen direction and shown.
     */
    public void toggleCalendar(boolean nextWeek) {
        int visibility = calendarView.getVisibility();
        if (visibility==View.VISIBLE) {
            ToolbarManager.getInstance().getButton(R.id.tbSearch).enable();
            if (nextWeek) {
                if (dayPlus2Tab.day!=null) {
                    // Converts the edge page's day back to a cell index. Forward day 4 gives 4 - 2
                    // = 2, and backward day -4 gives -4 + 6 = 2, the same cell that onClick maps
                    // to those days.
                    selectCalendarDay(dayPlus2Tab.day - 2, true);
                }
            } else {
                if (dayMinus2Tab.day!=null) {
                    selectCalendarDay(dayMinus2Tab.day + 6, false);
                }
            }
            calendarView.setVisibility(View.GONE);
        } else {
            // Search is disabled while the calendar is open, and each close path in this class
            // enables it again.
            ToolbarManager.getInstance().getButton(R.id.tbSearch).disable();
            calendarView.setOnClickListener(this);
            RelativeLayout calendar1v = (RelativeLayout) calendarView.findViewById(R.id.calendar1);
            TextView calendarDay1v = (TextView) calendarView.findViewById(R.id.calendarDay1);
            TextView calendarDayText1v = (TextView) calendarView.findViewById(R.id.calendarDayText1);
            RelativeLayout calendar2v = (RelativeLayout) calendarView.findViewById(R.id.calendar2);
            TextView calendarDay2v = (TextView) calendarView.findViewById(R.id.calendarDay2);
            TextView calendarDayText2v = (TextView) calendarView.findViewById(R.id.calendarDayText2);
            RelativeLayout calendar3v = (RelativeLayout) calendarView.findViewById(R.id.calendar3);
            TextView calendarDay3v = (TextView) calendarView.findViewById(R.id.calendarDay3);
            TextView calendarDayText3v = (TextView) calendarView.findViewById(R.id.calendarDayText3);
            RelativeLayout calendar4v = (RelativeLayout) calendarView.findViewById(R.id.calendar4);
            TextView calendarDay4v = (TextView) calendarView.findViewById(R.id.calendarDay4);
            TextView calendarDayText4v = (TextView) calendarView.findViewById(R.id.calendarDayText4);
            RelativeLayout calendar5v = (RelativeLayout) calendarView.findViewById(R.id.calendar5);
            TextView calendarDay5v = (TextView) calendarView.findViewById(R.id.calendarDay5);
            TextView calendarDayText5v = (TextView) calendarView.findViewById(R.id.calendarDayText5);

            if (nextWeek) {
                String labels[][] = buildCalendarLabels(true);
                // Cell values must equal the offsets onClick sets, so bindCalendarCell can
                // highlight the cell of the edge page's current day.
                bindCalendarCell(calendar1v, calendarDay1v, calendarDayText1v, 2, labels[0]);
                bindCalendarCell(calendar2v, calendarDay2v, calendarDayText2v, 3, labels[1]);
                bindCalendarCell(calendar3v, calendarDay3v, calendarDayText3v, 4, labels[2]);
                bindCalendarCell(calendar4v, calendarDay4v, calendarDayText4v, 5, labels[3]);
                bindCalendarCell(calendar5v, calendarDay5v, calendarDayText5v, 6, labels[4]);
            } else {
                String labels[][] = buildCalendarLabels(false);
                bindCalendarCell(calendar1v, calendarDay1v, calendarDayText1v, -6, labels[0]);
                bindCalendarCell(calendar2v, calendarDay2v, calendarDayText2v, -5, labels[1]);
                bindCalendarCell(calendar3v, calendarDay3v, calendarDayText3v, -4, labels[2]);
                bindCalendarCell(calendar4v, calendarDay4v, calendarDayText4v, -3, labels[3]);
                bindCalendarCell(calendar5v, calendarDay5v, calendarDayText5v, -2, labels[4]);
            }

            calendarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colours the cell orange when dayValue equals the current day of the edge page on its side:
     * positive values are checked against dayPlus2Tab and negative ones against dayMinus2Tab.
     * Other cells get the grey style. labels[0] goes to day and labels[1] to dayText.
     */
    public void bindCalendarCell(RelativeLayout cll, TextView day, TextView dayText, int dayValue, String labels[]) {
        cll.setOnClickListener(this);
        day.setText(labels[0]);
        boolean todayB = false;
        if (dayValue>0 && dayPlus2Tab.day== dayValue) {
            todayB=true;
        } else if (dayValue<0 && dayMinus2Tab.day== dayValue) {
            todayB=true;
        }
        if (todayB) {
            AppUtils.applyBackground(day, R.color.orange, R.color.orange, true);
            day.setTextColor(AppHolder.getInstance().resources.getColor(R.color.whiteTwo));
        } else {
            AppUtils.applyBackground(day, R.color.lightGreyFive, R.color.lightGreyFive, true);
            day.setTextColor(AppHolder.getInstance().resources.getColor(R.color.tuatara));
        }
        dayText.setText(labels[1]);
    }


    /**
     * Hides the calendar, then rewrites the text of the edge tab: position 0 when going back, 4
     * when going forward. The chosen pair becomes ["", "dd E"], for example "17 Fri". The tab's
     * icon and indicator are then shown, until updateDayTabs hides them again.
     */
    public void selectCalendarDay(int ix, boolean nextWeek) {
        ToolbarManager.getInstance().getButton(R.id.tbSearch).enable();
        calendarView.setVisibility(View.GONE);
        String labels[][] = buildCalendarLabels(nextWeek);
        int position = 0;
        int newPosition = 0;
        if (nextWeek) {
            position = 4;
            newPosition = 4;
        }
        TabPage page = tabAdapter.getTab(position);
        labels[ix][1] = labels[ix][0]+" "+labels[ix][1];
        labels[ix][0] = "";
        tabAdapter.setTexts(newPosition, labels[ix]);
        page.showIcon();
        page.setIndicatorVisibility(View.VISIBLE);
    }

    /**
     * The cast holds for the five MatchesFragment2 pages added in onCreateView.
     */
    private MatchesFragment2 currentFragment() {
        return (MatchesFragment2)tabAdapter.getSelectedFragment();
    }

    private MatchesFragment2 todayTab() {
        return todayTab;
    }

    // Starts the activity only for a non-null intent and logs the call for SafeDK
    public static void safeStartActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        // The log line is written before the null check, so it also appears when no activity
        // starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}

/*
 * Shows one day's matches as a swipe list tab, tying a MatchesAdapter to toolbar buttons, an ad
 * view and ad consent callbacks. onCreateView builds the view once, reads day and order from the
 * arguments and creates the adapter; onSelected and onUnselected toggle the ready flag, which
 * gates toolbar changes, scrolling and some loading. setIndex handles action codes such as ad
 * updates, range updates and the empty-list message, and toolbar clicks arrive through onEvent.
 * Taps and swipes go to openItem, which opens match details or a competition table or changes a
 * match's favorite state.
 */
package app.matches;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.torravio.f24.TorravioLibs.ui.gSwipeLV.SwipeListView;
import com.torravio.f24.R;
import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.PlacementData;
import com.torravio.f24.ui.Advertising.AdvertisingView;
import com.torravio.f24.ui.app.F24;
import com.torravio.f24.ui.app.AppConstants;
import com.taltator.addapptr.ManagedConsent;

import app.dialogs.MessageDialog;
import app.core.AppHolder;
import app.listing.MatchesActionCodes;
import listeners.SwipeListViewListener;
import app.matchdetails.MatchDetailsFragment2;
import app.list.section.Competition;
import app.list.section.PlaceholderItem;
import app.state.AppServices;
import competition.table.CompetitionTableFragment;
import app.tabs.DayTabAdapter;
import ui.button.ButtonEvent;
import ui.button.ButtonEventListener;
import ui.button.ToolbarButton;
import ui.button.ToolbarManager;
import app.util.AppUtils;

public class MatchesFragment2 extends MatchesActionCodes implements ButtonEventListener, ManagedConsent.ManagedConsentDelegate {
    /**
     * Read from the arguments in onCreateView; setIndex clamps it to -2..2 on a range update.
     */
    public Integer day;
    /**
     * scrollToTarget treats an ordering toggle state equal to this as default and scrolls to the
     * top.
     */
    public int defaultOrder = 0;
    public SwipeListView swipeList;
    public MatchesAdapter adapter=null;
    public ToolbarButton orderingToggle;
    public ToolbarButton liveFilterToggle;
    public AdvertisingView adView;
    public LinearLayout toolbar;
    public RelativeLayout searchToolbar;
    public boolean needsReset;
    /**
     * The day and order put here are read back by onCreateView, defaulting to 0 if absent.
     */
    public static MatchesFragment2 newInstance(int position, int order) {
        AppUtils.logTrace("MATCHES_CONTAINER " + position);
        MatchesFragment2 f = new MatchesFragment2();
        Bundle args = new Bundle();
        args.putInt("day", position);
        args.putInt("order", order);
        f.setArguments(args);
        return f;
    }
    /**
     * Last state seen by onScrollState; updateHeader only turns fast scroll on while it is 1.
     */
    private int scrollState = 0;
    @Override
    public void updateHeader(AbsListView view, int firstVisibleItem) {
        if (AppUtils.getBooleanPref(AppConstants.SettingsKeys.settingsKeys[9], AppConstants.SettingsKeys.settingsDefaults[9])) {
            if (scrollState == 1 && !swipeList.isFastScrollEnabled()) {
                swipeList.setFastScrollEnabled(true);
            }
        } else {
            swipeList.setFastScrollEnabled(false);
        }
        if (!AppServices.getInstance().getAdManager().isSticky("main")) {
           if (AppServices.getInstance().getAdManager().getPlacement("main")==PlacementData.POS_TOP) {
               super.updateHeader(view, 0);
           } else
               super.updateHeader(view, 1);
        }
    }
    @Override
    public void onScrollState(int scrollState) {
        if (AppUtils.getBooleanPref(AppConstants.SettingsKeys.settingsKeys[9], AppConstants.SettingsKeys.settingsDefaults[9])) {
            if (scrollState == 0 && this.scrollState != scrollState && swipeList.isFastScrollEnabled()) {
                swipeList.setFastScrollEnabled(true);
            }
        } else {
            swipeList.setFastScrollEnabled(false);
        }
        this.scrollState = scrollState;
    }
    @Override
    public void onHidden() {
        if (adapter!=null) adapter.endRefresh();
        super.onHidden();
    }
    @Override
    public void scrollToTarget() {
        if (ready) {
            try {
                if (orderingToggle != null) {
                    if (orderingToggle.getState() == defaultOrder || day != 0) {
                        getListView().setSelection(0);
                    } else {
                        super.scrollToTarget();
                    }
                }
            } catch (Exception e) {

            }
        }
    }
    /**
     * Creates the adapter once; it loads at once only when ready or for day 0, so other days wait
     * for onSelected to call populate.
     */
    public void createAdapter(FragmentActivity context, int order) {
        if (adapter == null) {
            adapter = new MatchesAdapter(context, MatchesFragment2.this, day, order);
            if (ready || day==0) {
                adapter.populate();
                updatePageTracking();
            }
            updateToolbars(true);
            setAdapter(adapter);
        }
    }
    public void setToolbars(LinearLayout toolbar, RelativeLayout searchToolbar) {
        this.toolbar = toolbar;
        this.searchToolbar = searchToolbar;
    }
    public void applyDefaultOrder() {
        adapter.refreshItems(true);
    }
    public void applyOrderChange() {
        adapter.refreshItems(true);
    }
    /**
     * Day 0 logs "page_live"; day 3 logs event "page_live_day" with value "3" and screen
     * "page_live_day_3".
     */
    public void updatePageTracking() {
        if (day!=null) {
            if (day == 0) {
                AppHolder.getInstance().logEvent("page_live", "");
                AppHolder.getInstance().logScreen("page_live");
            } else {
                AppHolder.getInstance().logEvent("page_live_day", day.toString());
                AppHolder.getInstance().logScreen("page_live_day_" + day.toString());
            }
        }
    }
    /**
     * View type 2 is a match and type 0 a competition placeholder; action 0 opens the item, 1
     * marks the match favorite and 2 unmarks it.
     */
    public void openItem(int position, int action) {
        int type = adapter.getItemViewType(position);
        if (type == 2) {
            MatchData m = (MatchData) adapter.getItem(position);
            switch(action) {
                case 0:
                    // MATCH DETAILS
                    if (m == null) return;
                    MatchDetailsFragment2 m2 = new MatchDetailsFragment2();
                    m2.setMatch(m);
                    DayTabAdapter.getInstance().addToSelected(m2);
                    // The detail replaces the list in the frame container and goes on the back
                    // stack, so back returns to this list.
                    getFragmentManager().beginTransaction().replace(R.id.frame_container, m2).addToBackStack("matchDetail").commit();
                    setIndex(MatchesActionCodes.ITEM_OPENED);
                    break;
                case 1:
                    // mark the match as favorite
                    m.setFavorite(true);
                    // Favoriting also stores the match's notification settings fetched for its id.
                    AppServices.getInstance().getNotificationsManager().setMatchNotifications(m.id,AppServices.getInstance().getNotificationsManager().getNotifications(0,m.id,true));
                    break;
                case 2:
                    // remove from favorites, or explain why it can't be removed
                    if (!m.setFavorite(false, true)) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        MessageDialog a = MessageDialog.newInstance(AppUtils.getString(R.string.match_favorite_is_team_or_comp), 0, R.string.dialog_ok, 0);
                        a.show(ft, "dialog");
                    }
                    break;
            }
        } else if (type == 0) {
            if (action == 0) {
                try {
                // Any exception in this block, including a failed cast or a missing competition,
                // is caught and logged below.
                PlaceholderItem item = (PlaceholderItem) adapter.getItem(position);
                CompetitionData comp = AppServices.getInstance().getCompetitionStore().getCompetition(item.id);
                if (comp==null) {
                    AppUtils.logDebug("exception c null"+AppServices.getInstance().getCompetitionStore());
                }
                // The table opens with argument 1 when the competition has standings and 0
                // otherwise.
                CompetitionTableFragment tab = CompetitionTableFragment.newInstance(item.id, comp.available_standings?1:0);
                DayTabAdapter.getInstance().addToSelected(tab);
                getFragmentManager().beginTransaction().replace(R.id.frame_container, tab).addToBackStack("").commit();
                setIndex(MatchesActionCodes.ITEM_OPENED);
                }catch(Exception e) {
                    AppUtils.logDebug("exception "+e.getLocalizedMessage());
                }
            }
        }
    }
    /**
     * Does nothing until ready is set, because the toolbar buttons may not exist before then. Day
     * 0 shows the live filter, which only today's matches use, and hides the events button; other
     * days hide the live filter. From the header it applies the live filter, otherwise it shows
     * the blocked state on the filter button.
     */
    public void updateToolbars(boolean fromHeader) {
        if (ready) {
            ToolbarButton tb = ToolbarManager.getInstance().getButton(R.id.tbEvents);
            ToolbarButton competitionsFilterButton = ToolbarManager.getInstance().getButton(R.id.tbCompetitionsFilter);
            ToolbarButton filterSelectionButton = ToolbarManager.getInstance().getButton(R.id.tbFilterSelection);
            // Assigning orderingToggle here is what lets scrollToTarget run, since it does nothing
            // while the field is null.
            orderingToggle = ToolbarManager.getInstance().getButton(R.id.tbOrderingType);
            liveFilterToggle = ToolbarManager.getInstance().getButton(R.id.tbLiveFilter);

            if (day == 0) {
                liveFilterToggle.show();
                tb.hide();
                filterSelectionButton.hide();
                if (fromHeader) {
                    adapter.setLiveFilter(liveFilterToggle.getState() != 0);
                } else {
                    if (adapter.isBlocked())
                        competitionsFilterButton.setActiveState();
                    else
                        competitionsFilterButton.setInactiveState();
                }

            } else {
                filterSelectionButton.show();
                liveFilterToggle.hide();
                tb.show();
                competitionsFilterButton.show();
            }
        }
    }
    public void setDay(int target) { setDayAndRefresh(target, true);}
    /**
     * Skipped only when the day is unchanged and refresh is true; without refresh the adapter
     * always changes day, rebuilding its lists even for the same day.
     */
    public void setDayAndRefresh(int target, boolean refresh) {
        if (target != day || !refresh) {
            day = target;
            adapter.changeDay(target, refresh);
        }
    }
    /**
     * Only for day 0; a count of exactly 1 counts as empty. On the first call after start with the
     * live filter stored as 1, the filter is turned off instead of showing a message; otherwise
     * the competition-filter hint is shown, or the live-empty text when the filter is on.
     */
    public void updateEmptyMessage() {
        if (day==0&&adapter!=null)
        {   RelativeLayout message = this.rootView.findViewById(R.id.message);
            if (adapter.getCount()==1)
            {
                if (F24.getInstance().isStarted()) {
                    if (AppUtils.getIntPref("LiveFilter", 0)==1) {
                        AppUtils.putIntPref("LiveFilter",0 );
                        final ToolbarButton btn = ToolbarManager.getInstance().getButton(R.id.tbLiveFilter);
                        btn.setInactiveState();
                        btn.refreshState();
                    } else
                    {
                        TextView m=message.findViewById(R.id.messageTitle);
                        TextView d=message.findViewById(R.id.messageDesc);
                        Button b=message.findViewById(R.id.messageAction);
                        b.setVisibility(View.GONE);
                        m.setText(R.string.competition_filter_empty_check_title);
                        d.setText(R.string.competition_filter_empty_check);
                        d.setVisibility(View.VISIBLE);
                        message.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (message!=null) {
                        TextView m = message.findViewById(R.id.messageTitle);
                        TextView d = message.findViewById(R.id.messageDesc);
                        Button b = message.findViewById(R.id.messageAction);
                        b.setVisibility(View.GONE);
                        if (AppUtils.getIntPref("LiveFilter", 0) == 1) {
                            m.setText(R.string.matches_empty_live);
                            d.setVisibility(View.GONE);
                        } else {
                            m.setText(R.string.competition_filter_empty_check_title);
                            d.setText(R.string.competition_filter_empty_check);
                            d.setVisibility(View.VISIBLE);
                        }
                        message.setVisibility(View.VISIBLE);
                    }
                }

            }
            else
                message.setVisibility(View.GONE);
            // Clearing the started flag limits the first-start branch to one call.
            F24.getInstance().setStarted(false);
        }
    }
    @Override
    public void onReselected() {
        if (day !=null) {
            if (day >= 2)
                super.setIndex(100);
            else if (day <= -2)
                super.setIndex(110);
        }
    }
    @Override
    public void onSelected() {
        // ready is set first because updateToolbars does nothing without it; the tab then loads,
        // updates toolbars and ad, posts action 10 for the empty message and logs tracking.
        ready = true;
        if (day!=null) {
            if (day >= 2)
                super.setIndex(100);
            else if (day <= -2)
                super.setIndex(110);
        }
        if (adapter!=null) adapter.populate();
        if (rootView != null)
            updateToolbars(false);

        if (adView!=null) {
            if (isAdEnabled()) adView.refresh();
        }
        super.setIndex(10);

        updatePageTracking();
    }
    public void onAdsHidden() {
        if (adView!=null) {
            if (isAdEnabled()) adView.refresh();
        }
    }
    @Override
    public void setIndex(int action) {
         if (action == MatchesActionCodes.AD_UPDATED) {
            if (isAdEnabled() && adView!=null)
                adView.refresh();
         } else if (action == MatchesActionCodes.RANGE_UPDATED) {
            if (this.day == 0) {
                super.setIndex(action);
            } else {
                if (day<=-2) {
                     day=-2;
                }
                if (day>=2) {
                    day=2;
                }
                if (ready)
                    adapter.populate();
            }
        }
        else if (action == 10) {
            if (isAdded())
                updateEmptyMessage();
        } else {
            super.setIndex(action);
        }
        if (swipeList!=null)
            swipeList.resetSwipeState();
    }
    @Override
    public void onEvent(ButtonEvent e, int tag, int value) {
        ToolbarButton tb=ToolbarManager.getInstance().getButton(tag);
        // change sorting or live filter
        switch(tb.getId()) {
            case R.id.tbLiveFilter:
                if (this.day==0) {
                    if (ready)
                    {
                    adapter.setLiveFilter(tb.getState()!=0);
                    scrollToTarget();
                    }
                }
                break;
            case R.id.tbOrderingType:
                // The toggle state is used directly as the source index, 0 for matches and 1 for
                // events.
                adapter.selectSource(tb.getState());
                if (this.day == 0) {
                    if (tb.getState() == defaultOrder) {
                        applyDefaultOrder();
                    } else if (ready){
                        applyOrderChange();
                    }
                    scrollToTarget();
                }
                break;
        }
    }
    @Override
    public void onHide() {
        super.onHide();
    }
    @Override
    public void onUnselected() {
        // Clearing ready stops toolbar updates and scrolling until selected again; days outside
        // -1..1 send 101.
        ready = false;
        if (this.day!=null)
            if (this.day>=2||this.day<=-2)
                super.setIndex(101);
    }
    @Override
    public void managedConsentCMPFailedToLoad(ManagedConsent managedConsent, String error) {
        AppUtils.logDebug("managedConsentCMPFailedToLoad");
        AppHolder.consentUiShown=false;
    }

    @Override
    public void managedConsentCMPFailedToShow(ManagedConsent managedConsent, String error) {
        AppUtils.logDebug("managedConsentCMPFailedToShow");
        AppHolder.consentUiShown=true;
    }

    @Override
    public void managedConsentCMPFinished(ManagedConsent.ManagedConsentState managedConsentState) {
        AppHolder.consentUiShown=false;
    }

    @Override
    public void managedConsentNeedsUserInterface(ManagedConsent managedConsent) {
        AppUtils.logDebug("managedConsentNeedsUserInterface TRUE");
        AppHolder.consentUiShown=true;
        if (AppHolder.consent!=managedConsent)
            AppHolder.consent=managedConsent;
        AppUtils.logDebug("managedConsentNeedsUserInterface activity "+getActivity());
        AppHolder.consent.showIfNeeded(getActivity());
    }
    @Override
    public int targetPosition() {
        return adapter.eventsList.getDefaultOrder();
    }
    @Override
    public int itemCount() {
        return adapter.eventsList.getItemCount2();
    }
    // messageaction -> refresh data
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.messageAction) {
            adapter.reloadData(true);
            return;
        }
        // Other clicks are left to the superclass.
        super.onClick(v);
    }
    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        openItem(i, 0);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        AppUtils.logTrace("Matches Container dataManager "+AppServices.getInstance().isInitialized());
        if (!AppServices.getInstance().isInitialized()) {
            AppUtils.logTrace("Matches Container oncreate return null + listview "+rootView);
            return null;
        }
        if (this.rootView == null) {
            AppHolder.getInstance().initConsent(getActivity(), this);
            this.rootView = inflater.inflate(R.layout.glist_swipe_fragment, null, false);

            this.day = getArguments().getInt("day", 0);
            int order = getArguments().getInt("order", 0);
            // days outside the visible range take the order from the toolbar
            if (this.day <= -2 || this.day >= 2) {
                ToolbarButton orderTb = ToolbarManager.getInstance().getButton(R.id.tbOrderingType);
                if (orderTb != null)
                    order = orderTb.getState();
            }
            createAdapter(getActivity(), order);

            ToolbarManager.getInstance().addListener(ButtonEvent.NTFY_EVENT_ONCLICK, this);
            swipeList = (SwipeListView) this.rootView.findViewById(android.R.id.list);
            swipeList.setFastScrollEnabled(false);
            swipeList.setFastScrollAlwaysVisible(false);
            // A tap on the front view opens the item; a swipe opening to the right favorites the
            // match and one to the left unfavorites it.
            swipeList.setSwipeListViewListener(new SwipeListViewListener() {
                @Override
                public void onClickFrontView(int position) {
                    Log.d("swipe", String.format("onClickFrontView %d", position));
                    openItem(position, 0);
                }

                @Override
                public void onStartOpen(int position, int action, boolean right) {
                    Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
                    if (right) {
                        openItem(position, 1);
                    }
                    else {
                        openItem(position, 2);
                    }
                }
            });
            // Both swipe directions use action 3, and long press does not open a row.
            swipeList.setSwipeActionLeft(3);
            swipeList.setSwipeActionRight(3);
            swipeList.setSwipeOpenOnLongPress(false);

            adView=(AdvertisingView) this.rootView.findViewById(R.id.advertising);
            if (adView!=null) {
                attachAdView(adView);

                // The ad view uses the "main" tag, the same one read for placement and stickiness.
                adView.setAdTag("main");
                if (isAdEnabled()) adView.refresh();
            }
        }
        return rootView;
    }
}

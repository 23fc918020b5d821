/*
 * Shows one team's fixtures in a swipeable list backed by TeamFixturePager, with All, Home and
 * Away toolbar buttons above it. onCreateView reads the team id from the arguments and builds the
 * buttons and the pager once. It starts the first load and sends clicks and swipes to
 * onItemAction, which opens match details or changes the favorite flag of a match row. A button
 * click selects a pager source and then calls scrollToTarget. onSelected reloads the pager,
 * updates toasts and logs a page view each time the page is selected.
 */
package app.team;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.torravio.f24.TorravioLibs.ui.gSwipeLV.SwipeListView;
import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.TeamData;

import java.util.HashMap;

import app.core.AppHolder;
import app.dialogs.MessageDialog;
import app.listing.MatchesActionCodes;
import app.matchdetails.MatchDetailsFragment2;
import app.state.AppServices;
import listeners.SwipeListViewListener;
import app.tabs.DayTabAdapter;
import app.util.AppUtils;
import ui.button.ToolbarButton;
import ui.button.ToolbarManager;

/**
 * Team fixtures list with All, Home and Away buttons above it. Each button switches the pager's
 * current source.
 */
public class TeamFixtureFragment extends MatchesActionCodes {

    /**
     * Created in onCreateView. onClick keeps exactly one of the three active and white.
     */
    ToolbarButton    homeButton;
    ToolbarButton   allButton;
    ToolbarButton   awayButton;

    /**
     * Null until the first onCreateView. onSelected checks for null, while onClick, onItemAction,
     * targetPosition and itemCount assume the pager is set.
     */
    TeamFixturePager fixturesAdapter = null;
    /**
     * Read from the "team" argument in onCreateView, 0 when absent, and passed to the pager and to
     * trackPageView.
     */
    int               teamId;


    /**
     * Logs the team name when the team is known, otherwise its id as text.
     */
    private void trackPageView(){
        // A null team makes both events carry the id as text, e.g. "42" for team 42.
        final TeamData team = AppServices.getInstance().getFileManager().getTeam(this.teamId);
        if( team != null){
            AppHolder.peekInstance().logEvent("page_team", team.name);
            // The anonymous HashMap subclass fills itself in its instance initializer, here with
            // the single key "details_team".
            AppHolder.peekInstance().logEventWithParams("page_team_fixture", new HashMap(){{
                put("details_team", team.name);}
            });
        }else{
            AppHolder.peekInstance().logEvent("page_team", Integer.valueOf(this.teamId).toString());
            AppHolder.peekInstance().logEventWithParams("page_team_fixture", new HashMap(){{
                put("details_team", Integer.valueOf(teamId).toString());}
            });
        }

    }

    /**
     * The id travels in the "team" argument, which onCreateView reads with 0 as default.
     */
    public static TeamFixtureFragment newInstance(int teamId) {
        TeamFixtureFragment f = new TeamFixtureFragment();

        Bundle args = new Bundle();
        args.putInt("team", teamId);
        f.setArguments(args);
        return f;
    }

    /**
     * Acts only on rows of view type 2. Action 0 opens details, 1 marks the match favorite, 2
     * removes it. A dialog is shown when the removal returns false.
     */
    public void onItemAction(int position, int actionId){
        // Rows of other view types are ignored, so the MatchData cast below only runs on type 2
        // rows.
        if(fixturesAdapter.getItemViewType(position) == 2) {
            MatchData item = (MatchData) fixturesAdapter.getItem(position);
            switch (actionId) {
                case 0:
                    MatchDetailsFragment2 frag = new MatchDetailsFragment2();
                    frag.setMatch(item);
                    DayTabAdapter.peekInstance().addToSelected(frag);
                    // Added to the back stack, so Back returns to this list.
                    getFragmentManager().beginTransaction().replace(R.id.frame_container, frag).addToBackStack("").commit();
                    break;

                case 1:
                    item.setFavorite(true);
                    // Favoriting also stores default push settings for the match.
                    AppServices.getInstance().getNotificationsManager().setMatchNotifications(item.id, AppServices.getInstance().getNotificationsManager().getNotifications(0, item.id, true));
                    break;

                case 2:
                    if(!item.setFavorite(false, true)){
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        MessageDialog f = MessageDialog.newInstance(AppUtils.getString(R.string.match_favorite_is_team_or_comp), 0, R.string.dialog_ok, 0);
                        f.show(ft, "dialog");
                    }
                    break;
            }
        }
    }

    @Override
    public void onSelected(){
        // Reloads on every selection. The adapter is null until the view has been created.
        if (this.fixturesAdapter != null) {
            // The pager's retry sends a request on every call without checking pending, so each
            // selection starts a new load.
            this.fixturesAdapter.retry();
        }

        if (this.rootView != null) {
            // Toasts need the inflated view, so they are updated only after onCreateView has run.
            updateToasts();
        }
        // Runs on every selection. onCreateView also calls it, so the first display can log twice.
        trackPageView();
    }

    @Override
    public void onClick(View v) {
        // Each case activates its own button, deactivates the other two and swaps their text
        // colours. It then changes source before scrolling.
        switch (v.getId()) {
            case R.id.tableHome:
                homeButton.setActiveState();
                awayButton.setInactiveState();
                allButton.setInactiveState();

                homeButton.setTextColor(R.color.whiteTwo);
                awayButton.setTextColor(R.color.tuatara);
                allButton.setTextColor(R.color.tuatara);

                // Must precede scrollToTarget, whose target position reads the current source.
                this.fixturesAdapter.showHomeTab();
                scrollToTarget();
                break;

            case R.id.tableAway:
                homeButton.setInactiveState();
                awayButton.setActiveState();
                allButton.setInactiveState();

                homeButton.setTextColor(R.color.tuatara);
                awayButton.setTextColor(R.color.whiteTwo);
                allButton.setTextColor(R.color.tuatara);

                // showAwayTab selects pager source 2, while showHomeTab selects 1 and showAllTab
                // selects 0.
                this.fixturesAdapter.showAwayTab();
                scrollToTarget();
                break;

            case R.id.allMatches:
                homeButton.setInactiveState();
                awayButton.setInactiveState();
                allButton.setActiveState();

                homeButton.setTextColor(R.color.tuatara);
                awayButton.setTextColor(R.color.tuatara);
                allButton.setTextColor(R.color.whiteTwo);

                this.fixturesAdapter.showAllTab();
                scrollToTarget();
                break;
        }


        // The base class also handles the click after the local case, for the three button ids and
        // for any other view.
        super.onClick(v);
    }


    @Override
    public void onItemClick(AdapterView arg0, View arg1,
                            int arg2, long arg3) {
        // arg2 is the clicked position, and a plain click opens details just like a tap on a swipe
        // row's front view.
        onItemAction(arg2, 0);
    }

    /**
     * Both this and itemCount read the current source and yield 0 on any failure.
     */
    @Override
    public int targetPosition(){ return fixturesAdapter.getSecondTabScroll(); }


    /**
     * Returns the current source's getNextIndex through getFirstTabScroll. targetPosition reads
     * getCurrentIndex the same way.
     */
    @Override
    public int itemCount(){
        return fixturesAdapter.getFirstTabScroll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // View, buttons and adapter are built once. Later calls return the cached view.
        if (rootView == null) {
            // Without the "team" argument the id is 0, and the pager is built for team 0.
            this.teamId = getArguments().getInt("team", 0);
            rootView = inflater.inflate(R.layout.team_fixture, null, false);
            LinearLayout linearLayout = rootView.findViewById(R.id.listHeader);

            // All three buttons go into the listHeader layout with this fragment as their click
            // listener, so their clicks arrive in onClick.
            this.homeButton = ToolbarManager.getInstance().createTextViewButton(linearLayout, R.id.tableHome, R.color.tuatara, R.color.comps_header, 0, this);
            this.allButton = ToolbarManager.getInstance().createTextViewButton(linearLayout, R.id.allMatches, R.color.tuatara, R.color.comps_header, 0, this);
            this.awayButton = ToolbarManager.getInstance().createTextViewButton(linearLayout, R.id.tableAway, R.color.tuatara, R.color.comps_header, 0, this);

            this.homeButton.enableTint();
            this.homeButton.setInactiveState();
            this.allButton.enableTint();
            // All starts active and white, while Home and Away start inactive.
            this.allButton.setActiveState();
            this.allButton.setTextColor(R.color.whiteTwo);
            this.awayButton.enableTint();
            this.awayButton.setInactiveState();

            this.homeButton.setTextColor(R.color.tuatara);
            this.awayButton.setTextColor(R.color.tuatara);

            if (fixturesAdapter == null) {
                fixturesAdapter = new TeamFixturePager(getActivity(), this, this.teamId);

                // Loading starts before the adapter is attached to the list.
                fixturesAdapter.retry();
                initToasts(true);

                this.setAdapter(fixturesAdapter);
                setToastTexts("", "");
            }
            trackPageView();
            // The cast means the layout must declare a SwipeListView under android.R.id.list.
            SwipeListView swipeListView = (SwipeListView) rootView.findViewById(android.R.id.list);

            swipeListView.setSwipeListViewListener(new SwipeListViewListener() {

                @Override
                public void onClickFrontView(int position) {
                    Log.d("swipe", String.format("onClickFrontView %d", position));
                    // A front-view tap opens details, the same as onItemClick.
                    onItemAction(position, 0);
                }

                @Override
                public void onStartOpen(int position, int action, boolean isRight) {
                    // action is only logged, and the choice below depends on isRight alone.
                    Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
                    // A right swipe favorites the match and a left swipe unfavorites it.
                    if (isRight)
                        onItemAction(position, 1);
                    else
                        onItemAction(position, 2);
                }
            });

            // Both swipe directions get the same action value, and a long press does not open a
            // row.
            swipeListView.setSwipeActionLeft(3);
            swipeListView.setSwipeActionRight(3);
            swipeListView.setSwipeOpenOnLongPress(false);
        }



        return rootView;
    }
}

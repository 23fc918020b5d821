/*
 * Shows one team's fixtures on a SwipeListView through a TeamFixtureLoader, which serves as both
 * the list adapter and the loader. The root view is built once and kept, so the loader, the swipe
 * listener and the team id set by the first onCreateView last as long as the fragment instance.
 * Taps, front-view clicks and swipes all go through handleItemAction, which acts only on match
 * rows and picks open, favourite or unfavourite by an option number. Each onSelected call retries
 * the load and logs the page again.
 */
package app.taldatix;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.torravio.f24.TorravioLibs.ui.gSwipeLV.SwipeListView;
import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.TeamData;

import app.core.AppHolder;
import app.listing.MatchesActionCodes;
import app.matchdetails.MatchDetailsFragment2;
import app.state.AppServices;
import app.tabs.DayTabAdapter;
import app.dialogs.MessageDialog;
import app.util.AppUtils;
import ui.button.ToolbarButton;

import listeners.SwipeListViewListener;

/**
 * Fixture list for one team. Match rows open details on tap, add a favorite on right swipe and
 * remove it on left swipe.
 */
public class TeamFixtureFragment extends  MatchesActionCodes  {

    /**
     * category is passed on to the loader: -1 gives header mode 3, anything else mode 4.
     */
    public static TeamFixtureFragment newInstance(int teamId, int category ) {

        TeamFixtureFragment myFrag = new TeamFixtureFragment();

        Bundle args = new Bundle();
        // These keys must match the ones onCreateView reads back, "team" and "type".
        args.putInt("team", teamId );
        args.putInt("type",  category );
        myFrag.setArguments(args);
        return myFrag;
    }
    /**
     * Stays 0 until onCreateView reads the argument.
     */
    int teamId;

    /**
     * Null until the first onCreateView builds it.
     */
    TeamFixtureLoader fixturesAdapter = null;

    /**
     * Only logs a "page_team" event, with the team name when team data exists and the numeric id
     * otherwise.
     */
    private void updateTeamTitle(){
        // pedir el teamData
        TeamData td = AppServices.getInstance().getFileManager().getTeam(teamId);

        if(td != null){
               AppHolder.peekInstance().logEvent(  "page_team", td.name);
        }
        else {
               AppHolder.peekInstance().logEvent(  "page_team", Integer.valueOf(teamId).toString());

        }
    }

    /**
     * Requires rootView, so it must run after onCreateView.
     */
    private void showEmptyMessage(){

        // The text is set on every call, so repeated calls show the same message.
        final TextView txt = ( TextView )rootView.findViewById(R.id.empty);
        txt.setVisibility(View.VISIBLE);
        txt.setText(R.string.team_fixtures_empty);
    }

    /**
     * option 0 opens match details, 1 adds a favorite, 2 removes one. Only rows of view type 2
     * react; for other rows nothing happens.
     */
    public void handleItemAction(int i, int option) {

        // only match rows react to clicks and swipes
        switch (fixturesAdapter.getItemViewType(i)) {
            // Only for view type 2 is the item cast to MatchData.
            case 2: {

                FragmentTransaction ft;

                // i is an adapter position, and front-view clicks and swipes pass their index the
                // same way.
                MatchData matchData = (MatchData) fixturesAdapter.getItem(i);

                switch (option) {
                    case 0:
                        MatchDetailsFragment2 matchDetailsFragment = new MatchDetailsFragment2();
                        matchDetailsFragment.setMatch(matchData);
                        // The details fragment is registered with the day tab adapter before it is
                        // shown.
                        DayTabAdapter.peekInstance().addToSelected(matchDetailsFragment);

                        ft = getFragmentManager().beginTransaction();
                        // Added to the back stack so Back returns to this list.
                        ft.replace(R.id.frame_container, matchDetailsFragment).addToBackStack("");
                        // commit schedules the transaction to run later on the main thread, not
                        // immediately.
                        ft.commit();
                        break;
                    case 1: // mark the match as favorite and save it
                        // The flag is set on the row's own MatchData object.
                        matchData.setFavorite ( true );

                        // Saves the favorite under a key built from the match id.
                        AppServices.getInstance().getNotificationsManager().setMatchNotifications(matchData.id, AppServices.getInstance().getNotificationsManager().getNotifications(0, matchData.id, true));

                        break;
                    case 2:
                        // A false result means the favorite was not removed here, and the dialog
                        // tells the user it comes from the team or the competition.
                        if (!matchData.setFavorite ( false, true) ) {
                            // the favorite comes from the team or the competition
                            ft = getFragmentManager().beginTransaction();
                            // With reply id 0 and no second button, the OK answer is posted to the
                            // main handler as message 0.
                            DialogFragment newFragment = MessageDialog.newInstance(AppUtils.getString(R.string.match_favorite_is_team_or_comp), 0, R.string.dialog_ok, 0);
                            newFragment.show(ft, "dialog");
                        }

                        break;
                }
            }


        }
    }

    @Override
    public  void onSelected(){

        // The adapter is null until onCreateView has run. retry sends nothing while a request is
        // pending.
        if(fixturesAdapter !=null)
            fixturesAdapter.retry();

        // Logs on every selection, not only the first.
        updateTeamTitle();
    }
    /**
     * Every call makes the empty text visible, and no code in this class hides it again.
     */
    @Override
    public void setIndex( int center ) {
        // The empty message is shown whatever center is.
        showEmptyMessage();

    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l)
    {

        // Takes the same path as a front-view click: option 0 opens the details.
        handleItemAction( i, 0);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            // The selected tab becomes active with whiteTwo text and the others turn tuatara. The
            // base class then also handles the click.
            case R.id.tableAway: {
                homeTab.setInactiveState();
                awayTab.setActiveState();
                // Both choices make neutralTab inactive, and no case here activates it.
                neutralTab.setInactiveState();

                homeTab.setTextColor( R.color.tuatara    );
                awayTab.setTextColor( R.color.whiteTwo );
                neutralTab.setTextColor( R.color.tuatara    );
            }break;
            case R.id.tableHome: {
                homeTab.setActiveState();
                awayTab.setInactiveState();
                neutralTab.setInactiveState();

                homeTab.setTextColor(  R.color.whiteTwo    );
                awayTab.setTextColor( R.color.tuatara  );
                neutralTab.setTextColor( R.color.tuatara    );
            }break;
        }

        // Runs for every clicked view, tabs included, after the tab state is set.
        super.onClick(v);
    }
    /**
     * The tab buttons used by onClick. Nothing in this class assigns them, so they must be set
     * before a tab click reaches onClick.
     */
    ToolbarButton homeTab;
    ToolbarButton neutralTab;
    ToolbarButton awayTab;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and returned again on later calls, so the adapter and listeners
        // survive view recreation.
        if( rootView == null ) {
            // A missing "team" argument gives 0 and a missing "type" gives -1.
            teamId = getArguments().getInt("team", 0);
            int category = getArguments().getInt("type", -1);

            // Inflated with no parent, so the layout params on the XML root are dropped.
            rootView = inflater.inflate(R.layout.team_fixture, null, false);

            LinearLayout  header = ( LinearLayout )this.rootView.findViewById(R.id.listHeader);
            // The list header starts hidden, and nothing here shows it.
            header.setVisibility(View.GONE);

            // If a loader already exists it is kept, so the adapter and its registered listener
            // are never built twice.
            if (fixturesAdapter == null) {
                fixturesAdapter = new TeamFixtureLoader(getActivity(), this, teamId, category );
                // The constructor has already registered the listener, so the response to this
                // request is not missed.
                fixturesAdapter.retry();
                setAdapter(fixturesAdapter);
            }

            // Logged only when the root view is first built; later calls reuse the root and skip
            // this.
            updateTeamTitle();

            // The layout must hold a SwipeListView with the platform list id, or the cast fails.
            SwipeListView swipeListView = (SwipeListView) rootView.findViewById(android.R.id.list);

            swipeListView.setSwipeListViewListener(new SwipeListViewListener() {

                @Override
                public void onClickFrontView(int i) {
                    // A debug log only; the click itself is handled by the next call.
                    Log.d("swipe", String.format("onClickFrontView %d", i));
                    handleItemAction(i, 0);
                }

                @Override
                public void onStartOpen(int pos, int action, boolean right) {
                    // action is only logged; the right flag alone picks the option.
                    Log.d("swipe", String.format("onStartOpen %d - action %d", pos, action));

                    // A right swipe adds the favorite and a left swipe removes it.
                    if (right) {
                        handleItemAction(pos, 1);
                    } else {
                        handleItemAction(pos, 2);
                    }
                }
            });

            // Both directions get the same action code 3, so only the right flag in onStartOpen
            // tells them apart.
            swipeListView.setSwipeActionLeft(3);
            swipeListView.setSwipeActionRight(3);
            // A long press does not open the swipe.
            swipeListView.setSwipeOpenOnLongPress(false);

        }
        // The same view is returned on every call for as long as the fragment instance lives.
        return rootView;

    }

}

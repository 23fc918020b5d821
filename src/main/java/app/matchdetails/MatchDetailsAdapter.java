/*
 * Drives the match details list for one match id. The constructor registers notifier and AppConfig
 * listeners and asks the match loader for the match, and applyChange builds a MatchDetailsSet from
 * the first MatchData with that id and adds it as source 0. onSuccess, onError and onLoading react
 * to result codes by refreshing events, sections, predictions and odds, and by sending select
 * codes through handler. Delayed main-handler messages keep polling while the match is not ended
 * or ended less than three hours after its start: 1002 from scheduleReload and 1005 from
 * refreshOdds. onDataChanged undoes the registrations and cancels both messages.
 */
package app.matchdetails;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.torravio.f24.R;
import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.Statistics.MatchPredictions;

import app.list.section.Competition;
import app.core.AppConfig;
import app.core.AppHolder;
import app.taldatix.TeamResultsFragment;
import app.listing.ListDataAdapter;
import app.listing.MatchesActionCodes;
import app.messaging.Message2;
import app.messaging.MessageConstants;
import app.messaging.MessageListener;
import app.tabs.DayTabAdapter;
import app.tabs.TabCallback;
import app.list.section.MessageFactory;
import app.state.AppServices;
import competition.table.CompetitionTableFragment;
import app.util.AppUtils;

public class MatchDetailsAdapter extends ListDataAdapter implements AppConfig.AdLifecycleListener {


    /**
     * Null until the match first arrives in applyChange, and null again after onDataChanged;
     * several handlers check it before use.
     */
    MatchDetailsSet detailsSet;
    volatile MatchData match;
    ListFragment fragment;
    /**
     * Key under which the notifier listener is registered and later unregistered; the constructor
     * makes it unique per match and creation second.
     */
    String tag = "MatchDetails";
    volatile Integer matchId;
    /**
     * Shared with the description row: the container click sets it true when expanding and false
     * when collapsing, and bind reads it to keep an expanded description open after rebinding.
     */
    public boolean dirty = false;

    boolean predictionUpdated;
    int counter;
    /**
     * Gate checked by refreshOdds; cleared by a code-9 error for this match and by going to
     * background.
     */
    boolean oddsRefreshEnabled = true;
    /**
     * Records whether odds polling was on when the app went to background, so onBecameForeground
     * restarts it only in that case.
     */
    boolean oddsPausedInBackground = false;
    /**
     * One-shot flag: set by an odds click, then consumed by the next code-9 success, which skips
     * one refreshOdds call.
     */
    boolean skipNextReload = false;

    private int pendingRequests = 0;

    public MatchDetailsAdapter(FragmentActivity activity, MatchesActionCodes fragment, Integer matchId) {
        super(activity, fragment);
        this.fragment = fragment;
        this.matchId = matchId;

        // The match id and the epoch second are appended, e.g. match 42 created at second 1000
        // gets the tag MatchDetails_42_1000.
        tag += "_" + this.matchId.toString() + "_" + String.valueOf(System.currentTimeMillis() / 1000L);
        setTag("ADAPTER_DETAILS");
        predictionUpdated = false;
        counter = 0;
        // Both listeners registered here are released in onDataChanged: the AppConfig one by
        // removeListener and the notifier one by unregister(tag).
        AppConfig.getInstance().addListener(this);
        registerRequests();
        AppServices.getInstance().getMatchLoader().getItem(matchId);
    }

    // odds keep refreshing until three hours after kick-off
    public void refreshOdds() {
        // Needs polling enabled, a loaded match and reload_odds above 1. It then posts message
        // 1005 for this matchId, with reload_odds as the last argument.
        if (oddsRefreshEnabled && match != null && match.reload_odds > 1L) {
            // start_date is in seconds, so it is scaled to milliseconds before subtracting. E.g. a
            // start two hours ago gives 7,200,000 ms, which is under the 10,800,000 ms limit, so
            // an ended match still polls.
            Long timeSinceStart = System.currentTimeMillis() - match.start_date * 1000L;
            if ((!match.isEnded())
                    || (match.isEnded() && timeSinceStart < 3 * 60 * 60 * 1000L)) {
                System.out.println("ODDS_REFRESH: " + match.reload_odds);
                AppHolder.sendMessage(AppHolder.mainHandler, 1005, matchId, matchId, 0, match.reload_odds);
            }
        }
    }

    @Override
    public void onDataChanged() {
        // Teardown, called from MatchDetailsFragment.destroy. It drops the section set, clears the
        // per-match lists held on the MatchData, unregisters the notifier tag, cancels pending
        // 1002 and 1005 messages for this matchId and leaves AppConfig.
        detailsSet = null;
        if (match != null) {
            match.predictions = null;
            match.actions = null;
            if (match.teamHome != null)
                match.teamHome.clear();
            if (match.teamGuest != null)
                match.teamGuest.clear();
        }
        AppServices.getInstance().getNotifier().unregister(tag);
        AppHolder.mainHandler.removeMessages(1002, matchId);
        AppHolder.mainHandler.removeMessages(1005, matchId);
        AppConfig.getInstance().removeListener(this);
    }

    @Override
    public void onDataReady(Message2 tevt) {
        // Under lock, only AD_TYPE and MATCH_EVENT_DTYPE messages reach the base class; other data
        // types are ignored. An ad change first recomputes where the ad slots sit.
        synchronized (lock) {
            if (tevt.getDataType() == DATA_TYPES.AD_TYPE) {
                if (detailsSet != null)
                    detailsSet.updatePlacement();
                setLoading(true);
                handler.sendSelect(MatchesActionCodes.DATASET_CHANGED);
                super.onDataReady(tevt);
            }

            if (tevt.getDataType() == DATA_TYPES.MATCH_EVENT_DTYPE) {
                handler.sendSelect(MatchesActionCodes.DATASET_CHANGED);
                super.onDataReady(tevt);
            }
        }
    }


    @Override
    public void onError(final Message2 evt, int what, String identifier) {
        // mid is the message's data string, compared with matchId as text. Codes 29 and 27 are
        // handled for any id.
        int action = evt.getCode();
        String mid = evt.getData();

        if (action == 29) {
            handler.sendSelect(112);
        }

        // A code-9 failure for this match removes odds from the predictions. It stops odds
        // polling, also clearing the background flag so foregrounding does not restart it, and
        // sends select 10000, which MatchDetailsFragment.setIndex maps to adMode 0. The message is
        // then reported through super.onSuccess, and the method returns before the later checks.
        if (action == 9 && mid.equals(matchId.toString())) {
            if (detailsSet != null) {
                detailsSet.oddsRequested = false;
                detailsSet.updatePlacement();
                detailsSet.predictions.removeOdds();
                setLoading(true);
                oddsRefreshEnabled = false;
                oddsPausedInBackground = false;
                handler.sendSelect(10000);
                super.onSuccess(evt);
            }
            return;
        }

        // A 404 on code 12 for this match disables the predictions section; other status codes
        // leave it unchanged.
        if (action == 12 && mid.equals(matchId.toString())) {
            if (what == 404)
                detailsSet.predictions.setEnabled(false);
        }

        if (action == 27) {
            handler.sendSelect(MatchesActionCodes.REFRESH_SEASONS_DATA);
        }

        // Only a code-10 error for this match reaches the base error handling.
        if (action == 10 && mid.equals(matchId.toString())) {
            super.onError(evt, what, identifier);
        }
    }

    @Override
    public void onLoading(Message2 evt) {
        int action = evt.getCode();
        String id = evt.getData();

        // For a code-29 match message, the id string is parsed as an int. Loading of another match
        // returns early, and this match sends select 112.
        if (action == 29) {
            int eid = Integer.valueOf(id);
            if (evt.getDataType() == DATA_TYPES.MATCH_DTYPE) {
                if (eid != matchId)
                    return;
                handler.sendSelect(112);
            }
        }
        // Only code-10 loading for this match is forwarded to the base class.
        if (action == 10 && id.equals(matchId.toString())) {
            super.onLoading(evt);
        }
    }

    @Override
    public void onBecameBackground() {
        // Odds polling stays off while suspended; onBecameForeground turns it back on.
        oddsPausedInBackground = oddsRefreshEnabled;
        // This line must run after the state is saved above; in the other order the saved flag
        // would always be false and odds would never resume. If polling was already off,
        // foregrounding leaves it off.
        oddsRefreshEnabled = false;
    }

    @Override
    public void onSuccess(Message2 action) {
        int actionid = action.getCode();
        String id = action.getData();
        String myid = matchId.toString();

        // Code 6 is consumed here without reaching the base class.
        if (actionid == 6) {
            return;
        }
        // Code 8 for this match fetches the details when no match has arrived yet; otherwise it
        // keeps the periodic reload going.
        if (actionid == 8 && id.equals(myid)) {
            if (match == null) {
                AppServices.getInstance().getMatchLoader().requestMatchDetails(matchId);
            } else {
                scheduleReload();
            }
        }
        // Code 10 for this match rebuilds the events list from match.actions and enables
        // predictions only when the match has them. It refills the last-results and stats
        // sections, reapplies the head-to-head expansion state and schedules the next reload.
        if (actionid == 10 && id.equals(myid)) {
            detailsSet.refreshActions();
            if (detailsSet.predictions != null) {
                if (match.predictions == null)
                    detailsSet.predictions.setEnabled(false);
                else
                    detailsSet.predictions.setEnabled(true);
            }
            detailsSet.refreshSections();
            detailsSet.headToHead.toggleExpanded();
            scheduleReload();
        }
        if (actionid == 11 && id.equals(myid)) {
            setLoading(true);
            detailsSet.refreshActions();
        }
        // Codes 13, 31 and 32 read the match id with MessageConstants.getId and the value with
        // getCount, and save it as the FT, UO or NG prediction respectively. A message for another
        // match returns without reaching the base class.
        if (actionid == 13 || actionid == 31 || actionid == 32) {
            if (!MessageConstants.getId(id).equals(myid))
                return;
            String pred = MessageConstants.getCount(id);
            setLoading(true);
            if (actionid == 13) {
                detailsSet.predictions.savePrediction(MatchPredictions.PREDICTION_FT, pred);
            } else if (actionid == 31) {
                detailsSet.predictions.savePrediction(MatchPredictions.PREDICTION_UO, pred);
            } else if (actionid == 32) {
                detailsSet.predictions.savePrediction(MatchPredictions.PREDICTION_NG, pred);
            }
            detailsSet.predictions.setEnabled(true);
        }

        // Code 9 for this match marks odds as requested. With no details ad type, this makes
        // updatePlacement remove the ad slots. It also sends select 10001, which becomes adMode 1
        // in the fragment. Unless an odds click set skipNextReload, it then reposts the odds poll.
        if (actionid == 9 && id.equals(myid)) {
            if (detailsSet != null) {
                detailsSet.oddsRequested = true;
                detailsSet.updatePlacement();
                setLoading(true);
                handler.sendSelect(10001);
            }

            if (!skipNextReload) {
                refreshOdds();
            } else {
                skipNextReload = false;
            }
        }

        // Code 12 success re-enables predictions, undoing a 404 disable from onError.
        if (actionid == 12 && id.equals(myid)) {
            detailsSet.predictions.setEnabled(true);
            setLoading(true);
        }

        // Code 14 for this match refreshes the sections and reload like code 10, but leaves the
        // events list and prediction state untouched.
        if (actionid == 14 && id.equals(myid)) {
            setLoading(true);
            detailsSet.refreshSections();
            detailsSet.headToHead.toggleExpanded();
            scheduleReload();
        }

        if (actionid == 29) {
            handler.sendSelect(112);
        }

        if (actionid == 27) {
            handler.sendSelect(MatchesActionCodes.REFRESH_SEASONS_DATA);
        }

        // Every code that did not return early above is also handled by the base class.
        super.onSuccess(action);
    }

    @Override
    public void onBecameForeground() {
        AppUtils.logDebug("DETAILS ACTIONS RESTART" + " " + matchId);
        // The reload poll restarts unconditionally; odds polling restarts only if it was running
        // when the app went to background.
        scheduleReload();
        if (oddsPausedInBackground) {
            oddsPausedInBackground = false;
            oddsRefreshEnabled = true;
            // Any pending odds message for this match is removed before reposting, so the restart
            // does not queue a second one beside it.
            AppHolder.mainHandler.removeMessages(1005, matchId);
            refreshOdds();
        }
    }

    @Override
    public void onClick(View view) {
        // Header, head-to-head and either last-results view open the team results screen for both
        // teams. The table view opens the competition standings when they are available, and any
        // other click goes to the predictions tabs.
        if (view.getId() == R.id.headerRow ||
                view.getId() == R.id.statsH2H ||
                view.getId() == R.id.MatchDetailsLastResultsGuest ||
                view.getId() == R.id.MatchDetailsLastResultsHome) {
            if (match != null && match.home != null) {
                TeamResultsFragment fragment = TeamResultsFragment.newInstance(match.home.team_id, match.guest.team_id);
                DayTabAdapter.getInstance().addToSelected(fragment);
                // The new screen replaces the frame container and is added to the back stack, so
                // Back returns to these details.
                FragmentTransaction transaction = this.fragment.getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack("");
                transaction.commit();
            }
        } else if(view.getId() == R.id.MatchDetailsTable) {
            if (match != null) {
                CompetitionData compData = match.competition;
                if (compData != null && compData.available_standings) {
                    CompetitionTableFragment fragment = CompetitionTableFragment.newInstance(compData.id,1);
                    DayTabAdapter.getInstance().addToSelected(fragment);
                    FragmentTransaction transaction = this.fragment.getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack("");
                    transaction.commit();
                }
            }

        }  else {
            if (detailsSet != null) {
                // odds is the predictions tabs' click result. Afterwards the ad slots are
                // re-placed, the item list is rebuilt and select 10002 asks the fragment to update
                // its ad.
                boolean odds = detailsSet.onClick(view);
                detailsSet.updatePlacement();
                resetSources();
                refreshItems(true);
                handler.sendSelect(10002);
                // An odds click with reload_odds above 5000 makes the next code-9 success skip
                // reposting the poll. E.g. 10000 sets skipNextReload, and 3000 does not.
                if (odds && match != null) {
                    if (match.reload_odds > 5000L)
                        skipNextReload = true;
                }
            }
        }
    }

    @Override
    public void retry() {
        // Requests details only while no match has arrived; once loaded, refreshing runs through
        // the 1002 reload message.
        if (match == null) {
            AppServices.getInstance().getMatchLoader().requestMatchDetails(matchId);
        }
    }

    @Override
    public MessageFactory.UpdateStatus applyChange(Object data, MessageFactory.UpdateStatus event, Message2 evt) {
        MatchData newMatch;
        // Only MATCH_DTYPE data is handled, and the method returns NOTMINE in every case.
        switch (evt.getDataType()) {
            case MATCH_DTYPE:
                newMatch = (MatchData) data;
                // newMatch.id is an int, so matchId is unboxed and the ids are compared by value.
                if (newMatch.id != matchId) {
                    // A match with another id is a head-to-head candidate. It is added when it
                    // involves the same two teams in either home and guest order, e.g. an earlier
                    // game with the sides swapped. Failures, such as a null match before the first
                    // load, are only logged.
                    try {
                        if ((newMatch.teamHome.id == match.teamHome.id &&
                                newMatch.teamGuest.id == match.teamGuest.id) ||
                                (newMatch.teamHome.id == match.teamGuest.id &&
                                        newMatch.teamGuest.id == match.teamHome.id)) {
                            detailsSet.headToHead.insertItem(newMatch);
                            predictionUpdated = true;
                        }
                    } catch (Exception e) {
                        AppUtils.logDebug("MatchDetails Exception " + e.getLocalizedMessage());
                    }
                    break;
                }
                // ADDED, UPDATED and NOTMODIFIED are handled alike; other statuses do nothing
                // here.
                switch (event) {
                    case ADDED:
                    case UPDATED:
                    case NOTMODIFIED:
                        // Only the first update for this id creates the section set and adds it as
                        // source 0. After that newMatch is not stored again, and the checks below
                        // read the update flags on the first object.
                        if (match == null) {
                            match = newMatch;
                            detailsSet = new MatchDetailsSet(match);
                            addSource(0, detailsSet, activity);
                            setLoading(true);
                        }

                        if (match.checkUpdate(16) || match.checkUpdate(32)) {
                            handler.sendSelect(MatchesActionCodes.DATASET_CHANGED);
                        }
                        // Each update flag tested here leads to a DATASET_CHANGED select.
                        if (match.checkUpdate(2) ||
                                match.checkUpdate(4096) ||
                                match.checkUpdate(128) ||
                                match.checkUpdate(16) ||
                                match.checkUpdate(32)) {
                            handler.sendSelect(MatchesActionCodes.DATASET_CHANGED);
                        }

                        // Flag 2 also lets showPredictions move the predictions section or refresh
                        // it.
                        if (match.checkUpdate(2)) {
                            setLoading(true);
                            detailsSet.showPredictions();
                        }

                        // Any pending detail change reloads the match's actions.
                        if(match.detailsChanges > 0){
                            setLoading(true);
                            AppServices.getInstance().getMatchLoader().requestActions(matchId);
                        }

                        break;
                }
                break;
        }
        return MessageFactory.UpdateStatus.NOTMINE;
    }

    public TabCallback itemClicked(View view, int pos) {
        // Returns the fragment to open, or null when the click only expanded head-to-head or hit
        // another section.
        TabCallback tab = detailsSet.handleItemClick(this, view, pos);
        setLoading(true);
        return tab;
    }

    public void registerRequests() {
        // Builds the message codes this adapter listens for: some as empty results with a data
        // type, some for any id and some only for this matchId. The notifier keeps the listener
        // under tag until onDataChanged unregisters it.
        MessageListener requests = new ListDataAdapter.AdapterMessageListener();
        requests.accept(MessageFactory.emptyResult(10, DATA_TYPES.MATCH_ALL));
        requests.accept(MessageFactory.emptyResult(6, DATA_TYPES.MATCH_DTYPE));
        requests.accept(MessageFactory.emptyResult(26, DATA_TYPES.AD_TYPE));
        requests.accept(MessageFactory.emptyResult(8, DATA_TYPES.MATCH_ALL));
        requests.accept(MessageFactory.emptyResult(9, DATA_TYPES.MATCH_ALL));
        requests.acceptType(27);
        requests.acceptType(29);
        requests.acceptTypeWithId(11, matchId);
        requests.acceptTypeWithId(8, matchId);
        requests.acceptTypeWithId(10, matchId);
        requests.acceptType(13);
        requests.acceptType(31);
        requests.acceptType(32);
        requests.acceptTypeWithId(9, matchId);
        AppServices.getInstance().getNotifier().register(tag, requests);
    }

    public void scheduleReload() {
        // Uses the same live window as refreshOdds. Before the match loads there is no start time,
        // so the reload message is always posted.
        if (match != null) {
            Long timeSinceStart = System.currentTimeMillis() - match.start_date * 1000L;
            if ((!match.isEnded())
                    || (match.isEnded() && timeSinceStart < 3 * 60 * 60 * 1000L)) {
                AppHolder.sendMessage(AppHolder.mainHandler, 1002, matchId, matchId, 0, 5000L);
            }
        } else {
            AppHolder.sendMessage(AppHolder.mainHandler, 1002, matchId, matchId, 0, 5000L);
        }
    }

}

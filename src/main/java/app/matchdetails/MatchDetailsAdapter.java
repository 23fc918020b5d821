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
import core.AppConfig;
import core.AppHolder;
import headtohead.HeadToHeadFragment;
import list.MatchesActionCodes;
import list.SectionListAdapter;
import message.Message2;
import message.MessageConstants;
import message.RequestSet;
import navigation.DayTabAdapter;
import navigation.TabCallback;
import app.list.section.MessageFactory;
import services.AppServices;
import app.util.AppUtils;

/**
 * Adapter for one match; it is created before the match arrives and builds MatchDetailsSet on the
 * first matching data update.
 */
public class MatchDetailsAdapter extends SectionListAdapter implements AppConfig.AdLifecycleListener {


    MatchDetailsSet detailsSet;
    volatile MatchData match;
    ListFragment fragment;
    String tag = "MatchDetails";
    volatile Integer matchId;
    /**
     * Whether the description is expanded, written by the description row's click handler.
     */
    public boolean dirty = false;

    boolean predictionUpdated;
    int counter;
    boolean oddsRefreshEnabled = true;
    boolean skipNextReload = false;

    private int pendingRequests = 0;

    public MatchDetailsAdapter(FragmentActivity activity, MatchesActionCodes fragment, Integer matchId) {
        super(activity, fragment);
        this.fragment = fragment;
        this.matchId = matchId;

        // Tag is unique per adapter because of matchId and the creation second, so release
        // unregisters only its own requests.
        tag += "_" + this.matchId.toString() + "_" + String.valueOf(System.currentTimeMillis() / 1000L);
        setName("ADAPTER_DETAILS");
        predictionUpdated = false;
        counter = 0;
        AppConfig.getInstance().addListener(this);
        registerRequests();
        AppServices.getInstance().getData().getMatch(matchId);
    }

    // odds keep refreshing until three hours after kick-off
    public void refreshOdds() {
        // reload_odds is both the delay in milliseconds and the switch; 1 or less disables odds
        // polling.
        if (oddsRefreshEnabled && match != null && match.reload_odds > 1L) {
            // start_date is in seconds; example: a start 7200 s ago gives 7,200,000 ms, under the
            // 10,800,000 ms limit.
            Long timeSinceStart = System.currentTimeMillis() - match.start_date * 1000L;
            if ((!match.isEnded())
                    || (match.isEnded() && timeSinceStart < 3 * 60 * 60 * 1000L)) {
                System.out.println("ODDS_REFRESH: " + match.reload_odds);
                // Message 1005 carries matchId as object so release can remove only this match's
                // pending odds reloads.
                AppHolder.sendDelayed(AppHolder.handler, 1005, matchId, matchId, 0, match.reload_odds);
            }
        }
    }

    @Override
    public void release() {
        // Clears references to the match's heavy data; the loaded MatchData object itself is kept.
        detailsSet = null;
        if (match != null) {
            match.predictions = null;
            match.actions = null;
            if (match.teamHome != null)
                match.teamHome.clear();
            if (match.teamGuest != null)
                match.teamGuest.clear();
        }
        AppServices.getInstance().getRequests().unregister(tag);
        // Drops pending match and odds reloads for this match so none fire after release.
        AppHolder.handler.removeMessages(1002, matchId);
        AppHolder.handler.removeMessages(1005, matchId);
        AppConfig.getInstance().removeListener(this);
    }

    @Override
    public void onDataUpdated(Message2 tevt) {
        synchronized (lock) {
            if (tevt.getDataType() == DATA_TYPES.AD_TYPE) {
                if (detailsSet != null)
                    detailsSet.updatePlacement();
                setModified(true);
                callback.post(MatchesActionCodes.DATASET_CHANGED);
                // Parent handling runs only for ad and match event updates; other data types are
                // ignored here.
                super.onDataUpdated(tevt);
            }

            if (tevt.getDataType() == DATA_TYPES.MATCH_EVENT_DTYPE) {
                callback.post(MatchesActionCodes.DATASET_CHANGED);
                super.onDataUpdated(tevt);
            }
        }
    }


    @Override
    public void onRequestFailed(final Message2 evt, int what, String identifier) {
        int action = evt.getAction();
        String mid = evt.getIdentifier();

        if (action == 29) {
            callback.post(112);
        }

        // When odds fail, their ads and section are removed and polling stops for the life of this
        // adapter.
        if (action == 9 && mid.equals(matchId.toString())) {
            if (detailsSet != null) {
                detailsSet.oddsRequested = false;
                detailsSet.updatePlacement();
                detailsSet.predictions.removeOdds();
                setModified(true);
                oddsRefreshEnabled = false;
                callback.post(10000);
                // The failure is passed to the parent as completed.
                super.onRequestCompleted(evt);
            }
            return;
        }

        if (action == 12 && mid.equals(matchId.toString())) {
            // A 404 on predictions marks them unavailable; detailsSet must already exist here.
            if (what == 404)
                detailsSet.predictions.setAvailable(false);
        }

        if (action == 27) {
            callback.post(MatchesActionCodes.REFRESH_SEASONS_DATA);
        }

        if (action == 10 && mid.equals(matchId.toString())) {
            super.onRequestFailed(evt, what, identifier);
        }
    }

    @Override
    public void onRequestProgress(Message2 evt) {
        int action = evt.getAction();
        String id = evt.getIdentifier();

        if (action == 29) {
            // The identifier for action 29 must be numeric or valueOf throws.
            int eid = Integer.valueOf(id);
            if (evt.getDataType() == DATA_TYPES.MATCH_DTYPE) {
                // Compares int with Integer, so matchId is unboxed and must not be null.
                if (eid != matchId)
                    return;
                callback.post(112);
            }
        }
        if (action == 10 && id.equals(matchId.toString())) {
            super.onRequestProgress(evt);
        }
    }

    @Override
    public void onSuspend() {
        // Odds polling stays off after suspend; nothing in this class turns it back on.
        oddsRefreshEnabled = false;
    }

    @Override
    public void onRequestCompleted(Message2 action) {
        int actionid = action.getAction();
        String id = action.getIdentifier();
        String myid = matchId.toString();

        // Action 6 also skips the parent's completion handling.
        if (actionid == 6) {
            return;
        }
        if (actionid == 8 && id.equals(myid)) {
            // Loads the match if it has not arrived yet, otherwise keeps the reload cycle going.
            if (match == null) {
                AppServices.getInstance().getData().loadMatch(matchId);
            } else {
                scheduleReload();
            }
        }
        if (actionid == 10 && id.equals(myid)) {
            // Action 10 assumes match and detailsSet already exist, which onItemChanged sets up
            // before details complete.
            detailsSet.refreshActions();
            if (detailsSet.predictions != null) {
                if (match.predictions == null)
                    detailsSet.predictions.setAvailable(false);
                else
                    detailsSet.predictions.setAvailable(true);
            }
            detailsSet.refreshSections();
            // headToHead.expanded is still false here, so this only shows or hides the footer
            // based on the loaded matches.
            detailsSet.headToHead.toggleExpanded();
            scheduleReload();
        }
        if (actionid == 11 && id.equals(myid)) {
            setModified(true);
            detailsSet.refreshActions();
        }
        if (actionid == 13 || actionid == 31 || actionid == 32) {
            // Prediction identifiers pack a match id and a value; other matches' results are
            // dropped before the parent sees them.
            if (!MessageConstants.parseId(id).equals(myid))
                return;
            String pred = MessageConstants.parseValue(id);
            setModified(true);
            if (actionid == 13) {
                detailsSet.predictions.setPrediction(MatchPredictions.PREDICTION_FT, pred);
            } else if (actionid == 31) {
                detailsSet.predictions.setPrediction(MatchPredictions.PREDICTION_UO, pred);
            } else if (actionid == 32) {
                detailsSet.predictions.setPrediction(MatchPredictions.PREDICTION_NG, pred);
            }
            detailsSet.predictions.setAvailable(true);
        }

        if (actionid == 9 && id.equals(myid)) {
            if (detailsSet != null) {
                detailsSet.oddsRequested = true;
                detailsSet.updatePlacement();
                setModified(true);
                callback.post(10001);
            }

            // One odds reply after a user action skips rescheduling, so a long reload_odds cycle
            // is not doubled.
            if (!skipNextReload) {
                refreshOdds();
            } else {
                skipNextReload = false;
            }
        }

        if (actionid == 12 && id.equals(myid)) {
            detailsSet.predictions.setAvailable(true);
            setModified(true);
        }

        if (actionid == 14 && id.equals(myid)) {
            setModified(true);
            detailsSet.refreshSections();
            detailsSet.headToHead.toggleExpanded();
            scheduleReload();
        }

        if (actionid == 29) {
            callback.post(112);
        }

        if (actionid == 27) {
            callback.post(MatchesActionCodes.REFRESH_SEASONS_DATA);
        }

        super.onRequestCompleted(action);
    }

    @Override
    public void onRestart() {
        AppUtils.logDebug("DETAILS ACTIONS RESTART" + " " + matchId);
        scheduleReload();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.headerRow ||
                view.getId() == R.id.statsH2H ||
                view.getId() == R.id.MatchDetailsLastResultsGuest ||
                view.getId() == R.id.MatchDetailsLastResultsHome) {
            if (match != null && match.home != null) {
                // Requires match.guest whenever match.home is set.
                HeadToHeadFragment fragment = HeadToHeadFragment.newInstance(match.home.team_id, match.guest.team_id);
                DayTabAdapter.getInstance().push(fragment);
                FragmentTransaction transaction = this.fragment.getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack("");
                transaction.commit();
            }
        } else if(view.getId() == R.id.MatchDetailsTable) {
            if (match != null) {
                CompetitionData compData = match.competition;
                if (compData != null && compData.available_standings) {
                    // Opens standings only when the competition reports them available.
                    Competition fragment = Competition.newInstance(compData.id,1);
                    DayTabAdapter.getInstance().push(fragment);
                    FragmentTransaction transaction = this.fragment.getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack("");
                    transaction.commit();
                }
            }

        }  else {
            if (detailsSet != null) {
                boolean odds = detailsSet.onClick(view);
                detailsSet.updatePlacement();
                refreshList();
                notifyChanged(true);
                callback.post(10002);
                if (odds && match != null) {
                    // Longer odds intervals skip the next automatic reschedule, as the reply to
                    // this tap arrives sooner.
                    if (match.reload_odds > 5000L)
                        skipNextReload = true;
                }
            }
        }
    }

    @Override
    public void start() {
        if (match == null) {
            AppServices.getInstance().getData().loadMatch(matchId);
        }
    }

    @Override
    public MessageFactory.ChangeType onItemChanged(Object data, MessageFactory.ChangeType event, Message2 evt) {
        MatchData newMatch;
        switch (evt.getDataType()) {
            case MATCH_DTYPE:
                newMatch = (MatchData) data;
                // Both ids are Integer, so != compares references rather than values.
                if (newMatch.id != matchId) {
                    try {
                        // Same pairing in either home/away order counts as head-to-head; any
                        // exception, including a null match, is only logged.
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
                switch (event) {
                    case ADDED:
                    case UPDATED:
                    case NOTMODIFIED:
                        // First arrival of this match creates the section set; later updates reuse
                        // it.
                        if (match == null) {
                            match = newMatch;
                            detailsSet = new MatchDetailsSet(match);
                            addSection(0, detailsSet, DEFAULT_MODE);
                            setModified(true);
                        }

                        // The checkUpdate bit values name change types that are not shown in this
                        // code.
                        if (match.checkUpdate(16) || match.checkUpdate(32)) {
                            callback.post(MatchesActionCodes.DATASET_CHANGED);
                        }
                        if (match.checkUpdate(2) ||
                                match.checkUpdate(4096) ||
                                match.checkUpdate(128) ||
                                match.checkUpdate(16) ||
                                match.checkUpdate(32)) {
                            callback.post(MatchesActionCodes.DATASET_CHANGED);
                        }

                        if (match.checkUpdate(2)) {
                            setModified(true);
                            detailsSet.showPredictions();
                        }

                        // Any pending detail change triggers a fresh details load.
                        if(match.detailsChanges > 0){
                            setModified(true);
                            AppServices.getInstance().getData().loadDetails(matchId);
                        }

                        break;
                }
                break;
        }
        return MessageFactory.ChangeType.NOTMINE;
    }

    public TabCallback itemClicked(View view, int pos) {
        // detailsSet is null until the match arrives, so a click before then throws.
        TabCallback tab = detailsSet.handleItemClick(this, view, pos);
        setModified(true);
        return tab;
    }

    public void registerRequests() {
        RequestSet requests = new SectionListAdapter.DefaultRequestSet();
        requests.addRequest(MessageFactory.create(10, DATA_TYPES.MATCH_ALL));
        requests.addRequest(MessageFactory.create(6, DATA_TYPES.MATCH_DTYPE));
        requests.addRequest(MessageFactory.create(26, DATA_TYPES.AD_TYPE));
        requests.addRequest(MessageFactory.create(8, DATA_TYPES.MATCH_ALL));
        requests.addRequest(MessageFactory.create(9, DATA_TYPES.MATCH_ALL));
        requests.addAction(27);
        requests.addAction(29);
        // Match-scoped actions are filtered by matchId at registration; 13, 31 and 32 are filtered
        // by parsed id in onRequestCompleted.
        requests.addActionFor(11, matchId);
        requests.addActionFor(8, matchId);
        requests.addActionFor(10, matchId);
        requests.addAction(13);
        requests.addAction(31);
        requests.addAction(32);
        requests.addActionFor(9, matchId);
        AppServices.getInstance().getRequests().register(tag, requests);
    }

    public void scheduleReload() {
        if (match != null) {
            // Live or recently ended matches reload every 5 s, up to three hours after start_date;
            // older ended matches stop.
            Long timeSinceStart = System.currentTimeMillis() - match.start_date * 1000L;
            if ((!match.isEnded())
                    || (match.isEnded() && timeSinceStart < 3 * 60 * 60 * 1000L)) {
                AppHolder.sendDelayed(AppHolder.handler, 1002, matchId, matchId, 0, 5000L);
            }
        } else {
            // Without a match yet, keeps retrying every 5 s.
            AppHolder.sendDelayed(AppHolder.handler, 1002, matchId, matchId, 0, 5000L);
        }
    }

}

/*
 * Keeps a cache of matches in memory. It sends match requests through the push service and stores
 * each reply in the match items and in the country, competition, league, team and range stores
 * reached through the AppServices singleton. Most request methods first report a loading status
 * with a numeric type, then pass this loader to the push service as the callback. onSuccess
 * switches on the request code, stores the payload and then reports success for the request.
 * Range, competition and team views are rebuilt from itemsById while holding the inherited lock,
 * often on a new thread, and are sent to listeners through applyListAndNotify. The odds list, icon
 * list, assets and the publishers flag are fields shared between reply handling and the getters.
 */
package app.data.cache;

import com.torravio.f24.data.model.AdvertsingData;
import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.JsonResponse.ListMatchActions;
import com.torravio.f24.data.model.JsonResponse.ListOdds;
import com.torravio.f24.data.model.JsonResponse.ListPredictions;
import com.torravio.f24.data.model.JsonResponse.MatchOddsResponse;
import com.torravio.f24.data.model.JsonResponse.MatchUpdateResponse;
import com.torravio.f24.data.model.JsonResponse.MatchesOddsResponse;
import com.torravio.f24.data.model.JsonResponse.MatchesResponse;
import com.torravio.f24.data.model.JsonResponse.OddInfo;
import com.torravio.f24.data.model.JsonResponse.OddsIconList;
import com.torravio.f24.data.model.JsonResponse.doMatchActionsResponse;
import com.torravio.f24.data.model.JsonResponse.doMatchDetailsResponse;
import com.torravio.f24.data.model.JsonResponse.doMatchOddsResponse;
import com.torravio.f24.data.model.JsonResponse.doMatchPredictionsResponse;
import com.torravio.f24.data.model.JsonResponse.doMatchStatsResponse;
import com.torravio.f24.data.model.JsonResponse.doMatchUpdateResponse;
import com.torravio.f24.data.model.JsonResponse.doMatchesOddsResponse;
import com.torravio.f24.data.model.JsonResponse.doMatchesResponse;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.OddInterface;
import com.torravio.f24.data.model.Range;
import com.torravio.f24.data.model.Statistics.MatchPredictions;
import com.torravio.f24.data.model.Statistics.MatchStats;
import com.torravio.f24.data.model.Status;
import com.torravio.f24.data.model.TeamData;
import com.torravio.f24.data.model.TeamStandingInfo;
import com.torravio.f24.ui.app.AppConstants;
import com.google.gson.internal.LinkedTreeMap;

import rest.PendingRequest;
import app.core.AppHolder;
import app.list.section.Competition;
import app.list.section.MessageFactory;
import app.messaging.Message2;
import app.messaging.MessageBus;
import app.messaging.MessageConstants;
import app.messaging.MessageStatus;
import app.state.AppServices;
import app.state.PushService;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Message factory bound to the match data type; the inherited itemsById map and lock hold the
 * cached matches that every notify method walks.
 */
public class MatchLoader extends MessageFactory {
    /**
     * Last odds list from a bulk odds reply; getOdds reads it, clearOdds drops it, and
     * applyMatchOdds replaces it while holding the lock.
     */
    ListOdds oddsList;
    /**
     * Set once in onSuccess so that message 1004 is posted at most once for this loader, and only
     * after an ad campaign exists.
     */
    boolean publishersSent = false;
    private int pendingId = -1;
    /**
     * Counts failures of request code 6 in a row; onError uses it to pick the retry delay, and a
     * reply for code 4 or 6 with a non-null result resets it to 0.
     */
    private volatile int retryCount = 0;

    /**
     * Replaced on each bulk odds reply; getIconTag searches it for an icon resource.
     */
    public OddsIconList iconList;
    /**
     * Overwritten by every single-match odds reply, so it holds the assets of the most recent one.
     */
    public OddInterface assets;
    /**
     * Registers this factory for the match data type, sends its notifications to the given bus and
     * sets itself as parent.
     */
    public MatchLoader(MessageBus eb) {
        super();

        setDataType(DATA_TYPES.MATCH_DTYPE);
        setListener(eb);
        setParent(this);
    }


    /**
     * Stores a match list reply: nested countries, competitions, leagues and teams go to their
     * stores first, then the matches go through processList. Each list is skipped when it is null
     * or empty. Leagues and teams are upserted with a null day here, whereas storeMatches passes
     * the request day.
     */
    private void storeResponse(PendingRequest request, MatchesResponse response) {
        //Store nested elements
        if(response.countries != null && response.countries.list.size() > 0) {
            AppServices.getInstance().getCountryStore().processList(resultFromRequestWithType(request, DATA_TYPES.COUNTRY_DTYPE),response.countries.list);
        }
        if(response.competitions != null && response.competitions.list.size() > 0) {
            AppServices.getInstance().getCompetitionStore().processList(resultFromRequestWithType(request, DATA_TYPES.COMPETITION_DTYPE)  , response.competitions.list);
        }
        if(response.leagues != null && response.leagues.list.size() > 0) {
            AppServices.getInstance().getLeagueStore().upsertAll(response.leagues.list, null);
        }
        if(response.teams != null  && response.teams.list.size() > 0) {
            AppServices.getInstance().getFileManager().upsertAll(response.teams.list, null);
        }
        //write element
        if(response.matches != null && response.matches.list.size() > 0) {
            processList(resultFromRequest(request), response.matches.list);
        }
    }
    private void storeActions(PendingRequest request, ListMatchActions actions) {
        // The request tag carries the match id as a decimal string; Integer.parseInt throws
        // NumberFormatException if it is not numeric.
        int _id = Integer.parseInt(request.tag);
        MatchData item = (MatchData) AppServices.getInstance().getMatchLoader().getItem(_id);
        item.addActions(actions);
    }
    /**
     * Stores a match details reply. Nothing happens for null details. Head-to-head nested lists
     * are written first, then the match itself is merged and listeners are notified.
     */
    private void storeDetails(PendingRequest request, MatchData details) {
        if(details != null) {
            MatchesResponse headToHead = details.statistics != null ? details.statistics.head_to_head : null;
            if(headToHead != null) {
            if(headToHead.countries != null && headToHead.countries.list.size() > 0) {
                AppServices.getInstance().getCountryStore().processList(resultFromRequestWithType(request, DATA_TYPES.COMPETITION_DTYPE)  ,headToHead.countries.list);
            }
            if(headToHead.competitions != null && headToHead.competitions.list.size() > 0) {
                AppServices.getInstance().getCompetitionStore().processList(resultFromRequestWithType(request, DATA_TYPES.COMPETITION_DTYPE)  , headToHead.competitions.list);
            }
            if(headToHead.leagues != null && headToHead.leagues.list.size() > 0) {
                AppServices.getInstance().getLeagueStore().upsertAll(headToHead.leagues.list, null);
            }
            if(headToHead.teams != null  && headToHead.teams.list.size() > 0) {
                AppServices.getInstance().getFileManager().upsertAll(headToHead.teams.list, null);
            }
            }

            MatchData currentDetails = (MatchData) AppServices.getInstance().getMatchLoader().getItem(details.id);
            // When no match with this id is cached, the new details object is upserted as is;
            // otherwise the cached object is updated in place and upserted again, so references
            // already held to it see the new details.
            if(currentDetails == null)
                upsertAndNotify(resultFromRequest(request), details, true);
            else {
                currentDetails.updateDetails(details);
                upsertAndNotify(resultFromRequest(request), currentDetails, true);
            }

            // Stats are stored for the match id in the request value, not for details.id.
            storeStats(request, details.statistics);
        }


    }


    /**
     * Replaces the match's provider list outright and records the server refresh interval for its
     * odds.
     */
    private void storeOdds(PendingRequest request, MatchOddsResponse result) {
        assets = result.assets;
        int _id = Integer.parseInt(request.tag);
        MatchData item = (MatchData) AppServices.getInstance().getMatchLoader().getItem(_id);

        item.odds = result.providers;
        // Converts seconds to milliseconds, with -1 meaning a 5000 ms default: r = -1 gives 5000
        // and r = 30 gives 30000.
        item.reload_odds  = result.r == -1 ? 5000: result.r * 1000;
        System.out.println("ODDS_REFRESH response: " + item.reload_odds);
    }
    /**
     * Adds the returned predictions to the match named by the request tag.
     */
    private void storePredictions(PendingRequest request, ListPredictions predictions) {
        int _id = Integer.parseInt(request.tag);
        MatchData item = (MatchData) AppServices.getInstance().getMatchLoader().getItem(_id);

        item.addPredictions(predictions);
    }

    /**
     * Applies a stats payload to the match named by the request tag and to its teams. The match's
     * stats flag is set only when stats is non-null. Under/over figures, last results,
     * head-to-head and standings are each applied only when present, and teams the file manager
     * does not know are skipped.
     */
    private void storeStats(PendingRequest request, MatchStats stats) {
        int _id = Integer.parseInt(request.tag);
        MatchData item = (MatchData) AppServices.getInstance().getMatchLoader().getItem(_id);

        if(stats == null) return;
        item.stats = true;
        //goals stats
        if(stats.under_over != null) {
            for (Integer teamId : stats.under_over.keySet()) {
                AppServices.getInstance().getFileManager();
               TeamData team = AppServices.getInstance().getFileManager().getTeam(teamId);
               if(team != null)
                team.underOver(stats.under_over.get(teamId));
            }
        }

        //Store last results for every team
        if (stats.results != null) {
            // Keys are iterated as Integer and values cast to String[]; a key or value of another
            // type at runtime raises ClassCastException.
            for (Integer teamId : (Set<Integer>) stats.results.keySet()) {
                TeamData team = AppServices.getInstance().getFileManager().getTeam(teamId);
                if(team != null)
                team.last_results = (String[]) stats.results.get(teamId);
            }
        }

        //Store head_to_head
        if(stats.head_to_head != null)
           storeResponse(request, stats.head_to_head);


        if(stats.standings != null) {
            // Each standing row is attached to the team named by its team_id.
            for (TeamStandingInfo tsi : stats.standings.list) {
                TeamData team = AppServices.getInstance().getFileManager().getTeam(tsi.team_id);
                if(team != null)
                team.addTable(tsi);
            }
        }

    }

    /**
     * Merges a live update into the cached match; listeners get UPDATED only when detailsUpdate
     * returns a positive count, and a zero or negative result leaves them silent.
     */
    private void storeUpdate(PendingRequest request, MatchUpdateResponse response) {
        int _id = Integer.parseInt(request.tag);
        MatchData item = (MatchData) AppServices.getInstance().getMatchLoader().getItem(_id);

        int ret = item.detailsUpdate(response.match);
        if(ret > 0) {
            notifyItem(item, MessageFactory.UpdateStatus.UPDATED, resultFromRequest(request));
        }
    }

    /**
     * Stores a match list reply for one day. The status block, if present, replaces the app
     * status, and the range is updated before any list is processed so that newRange can steer the
     * flags passed to processListWithFlags.
     */
    private void storeMatches(PendingRequest request, MatchesResponse response) {
        Status st = response.status;
        if(st != null) {
            AppServices.getInstance().setStatus(st);
        }
        // The day defaults to 0 when the request has no tag; a non-numeric tag makes parseInt
        // throw.
        Integer day = 0;
        boolean newRange = false;

        String value = request.tag;

        if(value != null) {
            day = Integer.parseInt(value);
        }

        if(response.range != null) {
            // The range cache is keyed by day (updateRange calls getRange(range.day)), so the
            // request day overwrites the day in the reply before the update.
            response.range.day = day;
            newRange = updateRange(response.range);

        }
        long t1 = System.currentTimeMillis();

        //Store nested elements
        if(response.countries != null && response.countries.list.size() > 0) {
            Message2 m_countries = resultFromRequestWithType(request, DATA_TYPES.COUNTRY_DTYPE);
            m_countries.setDay(day);
            // Countries pass true only when the request is not code 6 and the range is unchanged;
            // for example, code 6 gives false, and code 4 with a new range also gives false.
            AppServices.getInstance().getCountryStore().processListWithFlags(m_countries, response.countries.list, request.requestCode != 6 && !newRange, false);
        }
        if(response.competitions != null && response.competitions.list.size() > 0) {

            Message2 m_competition = resultFromRequestWithType(request, DATA_TYPES.COMPETITION_DTYPE);
            m_competition.setDay(day);
            // Competitions and matches pass true unless the request is code 6 with an unchanged
            // range; for example, code 6 with a new range gives true, while countries get false in
            // that same case.
            AppServices.getInstance().getCompetitionStore().processListWithFlags(m_competition, response.competitions.list, request.requestCode != 6 || newRange, false);

            // Debug logging that runs only when the constant flag is true and the request is code
            // 4.
            if(AppConstants.defaultFlagFalse && request.requestCode == 4)
            {
                AppUtils.logDebug("FILTER_COMPS resp_count: " + response.competitions.list.size());
            }
        }
        if(response.leagues != null && response.leagues.list.size() > 0) {
            // Leagues and teams are upserted with the request day, unlike the null day used in
            // storeResponse.
            AppServices.getInstance().getLeagueStore().upsertAll(response.leagues.list, day);
        }
        if(response.teams != null  && response.teams.list.size() > 0) {
            AppServices.getInstance().getFileManager().upsertAll(response.teams.list, day);
        }
        //write element
        if(response.matches != null && response.matches.list.size() > 0) {
            processListWithFlags(resultFromRequest(request), response.matches.list, request.requestCode != 6 || newRange, true);
        }


    }

    /**
     * Applies a bulk odds reply. While holding the lock, it replaces oddsList and sets the odds on
     * each cached match it names, ignoring ids that are not cached. It then replaces the icon list
     * and tells the listener that data is ready.
     */
    private void applyMatchOdds(PendingRequest request, MatchesOddsResponse response) {
        synchronized (lock) {
            oddsList = response.matches;

            //Apply it to matches
            for (OddInfo info : oddsList.list) {
                MatchData match = (MatchData) itemsById.get(info.id);
                if (match != null)
                    match.setOdds(info);
            }
        }
        AppUtils.logDebug("ODDS matches found " + oddsList.list.size());

        iconList = response.getIcons();

        if(listener != null) {
            listener.onStatus(MessageStatus.NTFY_MSG_STATUS_DATA_READY, resultFromRequest(request));
        }

    }

    //Process ranges
    boolean updateRange(Range range) {

        // Returns true only when the range cache reports that the stored range for this day
        // changed. In that case the competition today flags and teams are reset, the filter
        // offsets move from the old range type to the new one, and listeners get UPDATED. If the
        // update made no change and no range existed for the day before, listeners get ADDED and
        // the filter gets onRangeSelected. If the update made no change and a range already
        // existed, nothing is sent and the result is false.
        int oldType = 0;
        int rangeAdded = 1;
        if(AppServices.getInstance().getRangeCache().getRange(range.day) == null )
        {
            oldType = 0;
            rangeAdded = 1;
        }
        else {
            oldType = AppServices.getInstance().getRangeCache().getRange(range.day).type ;
            rangeAdded = 0;
        }

        // The same packet, with type 6, the range data type and the day as its tag, is used for
        // both the UPDATED and the ADDED notice.
        Message2 ePacket = new Message2(6, DATA_TYPES.RANGE_DTYPE, Integer.toString(range.day));
        if(AppServices.getInstance().getRangeCache().updateRange(range)) {

            AppServices.getInstance().getCompetitionStore().resetTodayFlags();
            AppServices.getInstance().getFileManager().resetTeams();

            AppServices.getInstance().getCompetitionFilter().applyRangeOffsets(range, oldType, range.type);

            notifyItem(range, MessageFactory.UpdateStatus.UPDATED, ePacket);
            return true;
        }

        if(rangeAdded == 1) {
            notifyItem(range, MessageFactory.UpdateStatus.ADDED, ePacket);
            AppServices.getInstance().getCompetitionFilter().onRangeSelected(range);

        }
        return false;
    }

    /**
     * Each prediction kind has its own type code, used both for the loading status and for the
     * request: FT uses 13, UO uses 31 and NG uses 32. Any other predictionType sends nothing.
     */
    public void requestPredictions(int matchId, int predictionType, String message)  {
        if(predictionType == MatchPredictions.PREDICTION_FT) {
            notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, intResultWithType(13, matchId));
            PushService.getInstance().requestAddPrediction(this, matchId, message,
                    13);
        }
        if(predictionType  == MatchPredictions.PREDICTION_UO) {
            notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, intResultWithType(31, matchId));
            PushService.getInstance().requestAddPrediction(this, matchId, message,
                    31);
        }
        if(predictionType  == MatchPredictions.PREDICTION_NG) {
            notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, intResultWithType(32, matchId));
            PushService.getInstance().requestAddPrediction(this, matchId, message,
                    32);
        }

    }

    /**
     * Sends the cached matches of one competition as one list. A null competitionId returns
     * silently, and a null or unknown rangeId means no range filter. Nothing is sent when no match
     * qualifies, and the message tag is the competition id.
     */
    public void notifyCompetitionMatches(Integer rangeId, Integer competitionId, int eventType, MessageFactory.UpdateStatus updateType) {
        if(competitionId == null) return;

        //Filter the competition's matches within the range
        synchronized (lock) {
            Range range = null;
            if(rangeId != null)
                range =  AppServices.getInstance().getRangeCache().getRange(rangeId);

            Iterator<Integer> iter = itemsById.keySet().iterator();
            ArrayList<Competition> events = new ArrayList<>();
            while (iter.hasNext()) {
                int key = iter.next();
                MatchData match = (MatchData) itemsById.get(key);

                if(range != null && !match.isInRange(range)) continue;

                if(match.competition != null && match.competition.id == competitionId){
                    events.add(match);
                }
            }

            if(events.size() > 0) {
                Message2 e = new Message2(eventType, DATA_TYPES.MATCH_DTYPE, competitionId.toString());
                applyListAndNotify(e, updateType, events, true);
            }
        }
    }

    /**
     * Reports loading with type 17 for the match, then asks the push service for its details.
     */
    public void requestMatchDetails(int matchId) {
        notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, intResultWithType(17, matchId));

        PushService.getInstance().requestMatchDetails(this, matchId);

    }

    /**
     * Uses a cached range if one exists and replays it on a background thread without a network
     * call; otherwise it requests that day's matches with the id as a string. A null range_id
     * throws at toString.
     */
    public void loadRange(Integer range_id) {
        notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, stringResultWithType(5, range_id.toString()));

        Range range = AppServices.getInstance().getRangeCache().getRange(range_id);
        if (range != null)
            notifyRangeAsync(range);
        else
            PushService.getInstance().requestMatchesForDay(this, range_id.toString());

    }
    /**
     * Reports loading with type 11 for the match, then requests its actions.
     */
    public void requestActions(int matchId) {
        notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, intResultWithType(11, matchId));

        PushService.getInstance().requestMatchActions(this, matchId);

    }
    /**
     * Reports loading with type 10 for the match, then requests its update.
     */
    public void requestMatchUpdate(int matchId) {
        notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, intResultWithType(10, matchId));

        PushService.getInstance().requestMatchUpdate(this, matchId);

    }
    /**
     * Returns false and reports no status and sends no request when getPublisherIds yields null.
     * An empty string is not null, so an empty publishers map still sends a request.
     */
    public boolean requestOdds(int matchId) {
        String publisherIds = getPublisherIds("odds");
        if( publisherIds == null )
        {
            return false;
        }
        notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, intResultWithType(9, matchId));

        PushService.getInstance().requestMatchOdds(this, matchId, publisherIds
        );
        return true;
    }
    /**
     * Reports loading with type 12 for the match, then requests its predictions.
     */
    public void requestMatchPredictions(int matchId) {
        notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, intResultWithType(12, matchId));

        PushService.getInstance().requestMatchPredictions(this, matchId);

    }
    /**
     * Reports loading with an empty result of type 11, then requests the competition's fixture.
     */
    public void requestCompetitionFixture(int competitionId) {
        notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, emptyResultForType(11));

        PushService.getInstance().requestCompetitionFixture(this, competitionId);
    }

    /**
     * While holding the lock, collects every cached match inside the range and the distinct
     * competitions of those matches (contains compares with equals). Competitions are sent before
     * matches, both as ADDED with code 5 and the day as tag. The success status goes out even when
     * both lists are empty.
     */
    public void notifyRange(Range range) {
        synchronized (lock) {

            //Collect matches and competitions in range
            Iterator<Integer> iter = itemsById.keySet().iterator();
            ArrayList<CompetitionData> comps = new ArrayList<>();
            ArrayList<Competition> events = new ArrayList<>();
            while (iter.hasNext()) {
                int key = iter.next();
                MatchData match = (MatchData) itemsById.get(key);

                if(!match.isInRange(range)) continue;
                events.add(match);

                if(match.competition !=null && !comps.contains(match.competition))
                    comps.add(match.competition);
            }

            Message2 e = new Message2(5, DATA_TYPES.MATCH_DTYPE, Integer.toString(range.day));
            if(comps.size() > 0) {
                Message2 eComp = new Message2(5, DATA_TYPES.COMPETITION_DTYPE, Integer.toString(range.day));
                applyListAndNotify(eComp, MessageFactory.UpdateStatus.ADDED, comps, true);
            }
            if(events.size() > 0)
                applyListAndNotify(e, MessageFactory.UpdateStatus.ADDED, events, true);

            notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_SUCCESS, e);
        }

    }

    /**
     * Does nothing at all, not even a loading status, when no publisher ids are found.
     */
    public void requestAllOdds() {
        String publisherIds = getPublisherIds("odds");
        if(publisherIds != null ) {
            notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, emptyResultForType(7));

            PushService.getInstance().requestMatchesOdds(this, publisherIds);
        }
    }
    /**
     * Asks for changes since the stored update_matches value, or since 0 on the first call. The
     * long is cast to int before formatting, so only values in int range pass through unchanged;
     * for example, 1700 gives "1700".
     */
    public void requestUpdates(boolean first) {

        long since = AppServices.getInstance().getStatus().update_matches;
        if(first) since =0;

        notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, emptyResultForType(6));

        PushService.getInstance().requestMatchesUpdate(this, Integer.toString((int) since));

    }


    /**
     * Picks a tag from the match flags: odds and TV give "bettv", or "livebettv" while playing;
     * odds alone give "bet" or "livebet"; TV alone gives "tv"; neither gives null. The first icon
     * entry whose getResourceTag is non-null for that tag supplies the returned resource. A null
     * match, a null tag or no icon list returns null.
     */
    public String getIconTag(MatchData match) {
        synchronized (lock) {
            if (match != null) {
                String matchTag = null;
                if (match.hasOdds() && match.hasTv()) {
                    matchTag = !match.isPlaying() ? "bettv" : "livebettv";
                } else if (match.hasOdds()) {
                    matchTag = !match.isPlaying() ? "bet" : "livebet";
                } else if (match.hasTv())
                    matchTag = "tv";

                if (matchTag != null && iconList != null && iconList.list != null) {
                    for (AdvertsingData info : iconList.list) {
                        if (info.getResourceTag(matchTag) != null) {
                            return info.getResource();
                        }
                    }
                }
                return null;
            }
            return null;
        }

    }

    /**
     * Reads the type-specific extra info and falls back to the general map. "publisher" is cast to
     * Double and rounded, so 12.0 gives "12" and 7.6 gives "8". Any other non-null type throws
     * ClassCastException, and a missing map or key returns null.
     */
    public String getPublisherId(String type) {

        HashMap<String, Object> pubs =  AppServices.getInstance().getAdManager().getExtraInfo(type);
        if(pubs == null) pubs = AppServices.getInstance().getAdManager().getExtraInfoMap();

        if(pubs != null) {
            Double pId = (Double) pubs.get("publisher");
            if(pId != null) {
                return Integer.toString((int) Math.round(pId));
            }
        }

        return null;

    }
    /**
     * Joins the keys of the "publishers" map with "-" in iteration order; for example, keys "3",
     * "7" and "9" give "3-7-9", and an empty map gives "". Any exception while reading the map is
     * swallowed. When there is no publishers map, or reading it fails, the single-publisher lookup
     * is used, so null results only when that also finds nothing.
     */
    public String getPublisherIds(String type) {

        HashMap<String, Object> pubs =  AppServices.getInstance().getAdManager().getExtraInfo(type);
        if(pubs == null) pubs = AppServices.getInstance().getAdManager().getExtraInfoMap();

        if(pubs != null) {

            try {
                LinkedTreeMap<String, String> publishers = (LinkedTreeMap<String, String>) pubs.get("publishers");


                if (publishers != null ) {
                    String pubs_str = "";
                    Iterator<Map.Entry<String, String>> iter = publishers.entrySet().iterator();
                    int count = 0;
                    while (iter.hasNext()) {
                        String value = iter.next().getKey();
                        if (count > 0) {
                            pubs_str = pubs_str + "-";
                        }
                        pubs_str = pubs_str + value;
                        count++;
                    }
                    return pubs_str;
                }
            }catch(Exception ex) {

            }


        }
        return getPublisherId(type);

    }
    @Override
    public void onSuccess(PendingRequest request, Object result) {

        // Each case casts the result to the reply type for its code, and a different type throws
        // ClassCastException. Every code, including default, ends with a success status, except
        // the 4/6 path with a null result, which returns early after onError.
        switch (request.requestCode) {

            case 7:
                applyMatchOdds(request, ((doMatchesOddsResponse) result).result);
                // Message 1003 is posted to the main handler only after the odds have been applied
                // to the cached matches.
                AppHolder.sendMessage(AppHolder.mainHandler, 1003, null, 0, 0, 0);

                break;
            case 9:
                storeOdds(request, ((doMatchOddsResponse) result).result);
                break;
            case 14:
                // The stats are stored under the match id taken from the request tag.
                storeStats(request, ((doMatchStatsResponse) result).result.statistics);
                break;
            case 10:
                storeDetails(request, ((doMatchDetailsResponse) result).result.match);
                break;
            case 11:
                storeActions(request, ((doMatchActionsResponse) result).result.actions);
                break;
            case 12:
                storePredictions(request, ((doMatchPredictionsResponse) result).result.predictions);
                break;
            case 5:
                storeMatches(request, ((doMatchesResponse) result).result);
                break;
            case 22:
            case 17:
                storeMatches(request, ((doMatchesResponse) result).result);
                break;
            case 8:
                doMatchUpdateResponse mresp = (doMatchUpdateResponse) result;
                MatchUpdateResponse mresp2 = mresp.result;
                storeUpdate(request, mresp2);
                break;
            case 4:
            case 6:

                doMatchesResponse mresp3 = ((doMatchesResponse) result);
                // A null result is handled as error 500 with the loading error string; for code 6
                // this goes through the onError override and schedules a retry.
                if (mresp3.result == null) {
                    onError(request, 500, AppUtils.getString(com.torravio.f24.R.string.error_loading));
                    return;
                }
                retryCount = 0;
                storeMatches(request, mresp3.result);

                // Message 1000 is posted after every stored 4/6 reply; onError posts the same
                // message, with a delay, to retry code 6.
                AppHolder.sendMessage(AppHolder.mainHandler, 1000, null, 0, 0, 0);

                // Posted only once and only when a campaign is set; while the campaign is null,
                // later 4/6 replies check again.
                if (!publishersSent && AppServices.getInstance().getAdManager().campaign != null) {
                    //request publishers
                    publishersSent = true;

                    AppHolder.sendMessage(AppHolder.mainHandler, 1004, null, 0, 0, 0);

                }

                break;
            default:
                break;
        }

        notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_SUCCESS, resultFromRequest(request));

    }


    /**
     * Like notifyCompetitionMatches, but it keeps the matches where the team is home or guest and
     * uses the team id as the message tag.
     */
    public void notifyTeamMatches(Integer rangeId, Integer teamId, int eventType, MessageFactory.UpdateStatus updateType) {
        if(teamId == null) return;

        //Filter the team's matches within the range
        synchronized (lock) {
            Range range = null;
            if(rangeId != null)
                range =  AppServices.getInstance().getRangeCache().getRange(rangeId);


            Iterator<Integer> iter = itemsById.keySet().iterator();
            ArrayList<Competition> events = new ArrayList<>();
            while (iter.hasNext()) {
                int key = iter.next();
                MatchData match = (MatchData) itemsById.get(key);

                if(range != null && !match.isInRange(range)) continue;

                if((match.home != null && match.home.team_id == teamId)||(match.guest != null && match.guest.team_id == teamId)){
                    events.add(match);
                }
            }
            if(events.size() > 0) {
                Message2 e = new Message2(eventType, DATA_TYPES.MATCH_DTYPE, teamId.toString());
                applyListAndNotify(e, updateType, events, true);
            }
        }
    }

    @Override
    public void onError(PendingRequest request, int code, String error) {
        // Only code 6 is retried, and it is not passed to the superclass, so listeners get no
        // error for it. Failures with retryCount 0 to 9 wait 5000 ms and the eleventh onward wait
        // 10000 ms; the count is raised after the delay is chosen.
        if(request.requestCode == 6)
        {
            int delay = retryCount < 10 ? 5000:10000;
            AppHolder.sendMessage(AppHolder.mainHandler, 1000, null, 0, 0, delay);
            retryCount++;
            //Send retry for matches
        }
        else {
            super.onError(request, code, error);
        }
    }

    /**
     * Reports loading with type 22 for the team, then requests the team's matches.
     */
    public void requestTeamMatches(int teamId) {
        notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, intResultWithType(22, teamId));

        PushService.getInstance().requestTeamMatches(this, teamId);
    }

    /**
     * Same as refreshMatches(false): prefers the cached range for day 0.
     */
    public void refresh() {
        refreshMatches(false);
    }

    /**
     * Today's range is cached under key 0. When it is cached and force is false, matches are
     * replayed from memory on a background thread; otherwise today's matches are requested from
     * the network.
     */
    public void refreshMatches(boolean force) {
        notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, emptyResultForType(4));

        //PendingRequest Today matches
        Range commonRange = AppServices.getInstance().getRangeCache().getRange(0);
        if(commonRange == null || force)
         PushService.getInstance().requestMatchesToday(this);
        else
            notifyRangeAsync(commonRange);
    }

    /**
     * Null until a bulk odds reply arrives, and again after clearOdds.
     */
    public OddInfo getOdds(int matchId) {
        synchronized (lock) {
            return this.oddsList != null ? oddsList.get(matchId) : null;
        }
    }

    /**
     * While holding the lock, clears the odds on every cached match the list names, then drops the
     * list, so getOdds sees either the full old list or null.
     */
    public void clearOdds() {
        synchronized (lock) {
            if (this.oddsList != null) {
                for (OddInfo info : oddsList.list) {
                    MatchData match = (MatchData) itemsById.get(info.id);
                    if (match != null)
                        match.setOdds(null);
                }
            }

            this.oddsList = null;
        }
    }

    /**
     * Runs notifyCompetitionMatches without a range filter on a new thread for each call, so the
     * caller returns before the matches are collected under the lock.
     */
    public void notifyCompetition(final int competitionId, final int eventType, final MessageFactory.UpdateStatus updateType) {

        Runnable r = new Runnable() {
            @Override
            public void run() {
                notifyCompetitionMatches(null, competitionId, eventType, updateType);
            }
        };

        new Thread(r).start();
    }

    /**
     * Runs notifyRange on a new thread for each call; loadRange and refreshMatches use it to
     * replay cached ranges.
     */
    public void notifyRangeAsync(final Range range) {

        Runnable r = new Runnable() {
            @Override
            public void run() {
                notifyRange(range);
            }
        };

        new Thread(r).start();
    }
    /**
     * Runs notifyTeamMatches without a range filter on a new thread for each call.
     */
    public void notifyTeam(final int id, final int eventType, final MessageFactory.UpdateStatus updateType) {

        Runnable r = new Runnable() {
            @Override
            public void run() {
                notifyTeamMatches(null,  id, eventType, updateType);
            }
        };

        new Thread(r).start();
    }

    public void requestMatchNotification(Integer matchId, Integer mask) {
        // The status value combines the match id and mask as "match@@@mask". For example, 5 and 2
        // give "5@@@2".
        notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, stringResultWithType(15, matchId+MessageConstants.SEPARATOR+mask));

        // The mask goes to the push service as its decimal string.
        PushService.getInstance().requestMatchNotification(this, matchId, mask.toString());
    }

    /**
     * Decides how a match arriving through a list compares with the cached one. The new item is
     * completed before the comparison. With no cached item, it runs checkEnd and is ADDED.
     * Otherwise omatch.updateWithMatch decides: -1 gives REMOVED, any other non-zero value (for
     * example 1 or 3) gives UPDATED, and 0 gives NOTMODIFIED.
     */
    @Override
    public MessageFactory.UpdateStatus resolveStatus(Competition old, Competition ne, Object extra) {
        MatchData omatch = (MatchData)old;
        MatchData nmatch = (MatchData)ne;

        nmatch.complete();
        if (old == null) {
            nmatch.checkEnd();
            return MessageFactory.UpdateStatus.ADDED;
        }
        else {
            int indx = omatch.updateWithMatch(nmatch);
            if(indx == -1)
                return MessageFactory.UpdateStatus.REMOVED;
            else if(indx != 0)
                return MessageFactory.UpdateStatus.UPDATED;
            else
                return MessageFactory.UpdateStatus.NOTMODIFIED;

        }

    }


}

/*
 * Keeps the user's favorites in memory and stores them as one JSON string in preferences: explicit
 * matches keyed by id (each with a start time and a type), team ids and competition ids. The
 * constructor loads this state and then registers a bus callback, and every method that changes
 * the state saves it again. Add and remove operations send item-changed and status messages
 * through the MessageBus given at construction, and team or competition changes are also passed to
 * the match loader. The callback marks loaded items as favorite after successful code-29 results
 * and prunes week-old matches on day-0 range updates. isFavoriteMatch treats a match as favorite
 * through an explicit type-0 entry or through its teams or competition.
 */
package app.ads;

import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.Range;
import com.torravio.f24.data.model.TeamData;
import com.torravio.f24.ui.app.AppConstants;
import app.messaging.Message2;
import app.messaging.MessageBus;
import app.messaging.MessageListener;
import app.messaging.MessageSink;
import app.messaging.MessageStatus;
import app.list.section.MessageFactory;
import app.state.AppServices;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritesManager implements MessageSink {
    /**
     * Map from match id to PredictionKey, which holds the id, the start time in epoch seconds and
     * a type; only type 0 counts in isFavoriteMatch.
     */
    private HashMap matchesById;
    private ArrayList teamIds;
    private ArrayList competitionIds;
    /**
     * Preference key under which the whole favorites state is stored as one JSON string.
     */
    private static String FAVORITES_KEY = "userFavorites";
    private static DATA_TYPES FAVORITE_DATA_TYPE = DATA_TYPES.FAVORITE_DTYPE;
    MessageBus dispatcher;

    public FavoritesManager(MessageBus manager) {
        super();
        this.dispatcher = manager;
        matchesById = new HashMap<Integer, PredictionKey>();
        teamIds = new ArrayList<Integer>();
        competitionIds = new ArrayList<Integer>();
        // The three collections must exist before this call, because loading fills them in place.
        loadFavorites();

        FavoritesCallback matchQueueCallback = new FavoritesCallback(this);
        // The callback is subscribed to range results and tagged with code 29, which its onStatus
        // checks before it acts.
        matchQueueCallback.subscribe(MessageFactory.emptyResult(0, DATA_TYPES.RANGE_DTYPE));
        matchQueueCallback.setCode(29);
        manager.register(AppConstants.ApiConfig.getEndpointName(27), matchQueueCallback);
    }

    protected class FavoritesCallback extends MessageListener {
        MessageSink owner;

        public FavoritesCallback(MessageSink receiver) {
            owner = receiver;
        }

        @Override
        public void onStatus(MessageStatus status, Message2 msg, int apiCode, String text) {
            int code = msg.getCode();
            switch (status) {
                case NTFY_MSG_STATUS_API_SUCCESS:
                    if (code == 29) {
                        DATA_TYPES type = msg.getDataType();
                        // Any exception in this block, such as a failed cast or a dereference of a
                        // null result, is swallowed, so a bad item id leaves every flag unchanged.
                        try {
                            Integer itemId = msg.getDataId();
                            if (type == DATA_TYPES.MATCH_DTYPE) {
                                MatchData match = (MatchData) AppServices.getInstance().getMatchLoader().getItem(itemId);
                                // Flags are only ever set to true here; an item that is not a
                                // favorite is left as it is.
                                int count = AppServices.getInstance().getFavoritesManager().isFavoriteMatch(match) ? 1 : 0;
                                if (count > 0) {
                                    match.setFavorite(true);
                                }
                            } else if (type == DATA_TYPES.COMPETITION_DTYPE) {
                                if (AppServices.getInstance().getFavoritesManager().hasCompetition(itemId)) {
                                    CompetitionData competition = AppServices.getInstance().getCompetitionStore().getCompetition(itemId);
                                    competition.setFavorite(true);
                                }
                            } else if (type == DATA_TYPES.TEAM_DTYPE) {
                                if (AppServices.getInstance().getFavoritesManager().hasTeam(itemId)) {
                                    TeamData team = AppServices.getInstance().getFileManager().getTeam(itemId);
                                    team.setFavorite(true);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    break;

                default:
                    break;
            }
        }

        @Override
        public void onItemChanged(Object object, MessageFactory.UpdateStatus action, Message2 param) {
            DATA_TYPES type = param.getDataType();
            switch (type) {
                // Only range items are handled; a range whose day is 0 prunes matches that started
                // a week or more before its start.
                case RANGE_DTYPE:
                {
                    Range range = (Range) object;
                    if (range.day == 0) {
                        pruneMatchesBefore(range);
                    }
                }
            }
        }
    }

    /**
     * Drops match favorites whose start time is at or before range.start minus 7 days (604,800 s);
     * for example, a start of 1,000,000 removes entries with startTime <= 395,200. Removal goes
     * through the iterator so the key-set walk stays valid, and the store is rewritten only if
     * something was removed.
     */
    public void pruneMatchesBefore(Range range) {
        Iterator i = matchesById.keySet().iterator();
        boolean changed = false;
        while (i.hasNext()) {
            PredictionKey fav = (PredictionKey) matchesById.get(i.next());
            if (fav.startTime <= range.start - 86400 * 7) {
                i.remove();
                changed = true;
            }
        }

        if (changed) {
            saveFavorites();
        }
    }

    /**
     * contains autoboxes the id, so a team that is already present is ignored with no message and
     * no save. With notify false the id is still added and saved, but silently.
     */
    public void addTeamFavorite(int team, boolean notify) {
        if (!teamIds.contains(team)) {
            teamIds.add(team);
            if (notify) {
                TeamData newTeam = AppServices.getInstance().getFileManager().getTeam(team);
                Message2 msg = MessageFactory.emptyResult(27, DATA_TYPES.TEAM_DTYPE);
                dispatcher.onItemChanged(newTeam, MessageFactory.UpdateStatus.UPDATED, msg);
                dispatcher.post(MessageStatus.NTFY_MSG_STATUS_DATA_READY, msg);
                AppServices.getInstance().getMatchLoader().notifyTeam(team, 27, MessageFactory.UpdateStatus.ADDED);
            }
            saveFavorites();
        }
    }

    public void addTeam(int _team) {
        addTeamFavorite(_team, true);
    }

    /**
     * Searches teamIds by value. remove(team) passes the Integer, so ArrayList.remove(Object)
     * deletes by value, not by index. Changing the list inside the iterator loop works only
     * because the method returns right afterwards. An absent id does nothing.
     */
    public void removeTeam(int _team) {
        for (Iterator i = teamIds.iterator(); i.hasNext(); ) {
            Integer team = (Integer) i.next();
            if (team == _team) {
                TeamData newTeam =
                        AppServices.getInstance().getFileManager().getTeam(_team);
                teamIds.remove(team);
                Message2 msg = MessageFactory.emptyResult(27, DATA_TYPES.TEAM_DTYPE);
                dispatcher.onItemChanged(newTeam, MessageFactory.UpdateStatus.UPDATED, msg);
                dispatcher.post(MessageStatus.NTFY_MSG_STATUS_DATA_READY, msg);
                saveFavorites();
                AppServices.getInstance().getMatchLoader().notifyTeam(_team, 27, MessageFactory.UpdateStatus.REMOVED);
                return;
            }
        }
    }

    /**
     * Adds an explicit match favorite, or refreshes an existing one, with type 0.
     */
    public void addMatch(MatchData matchData) {
        putMatch(matchData, 0);
    }

    /**
     * Clears explicit favorites whose loaded match starts in [range.start, range.end). Entries
     * whose match the loader cannot supply are skipped, unlike countMatchesInRange, which uses the
     * stored start time. Returns early and posts nothing when there are no favorites or the range
     * id is unknown.
     */
    public void removeMatchesInRange(int rangeId) {
        Range range = AppServices.getInstance().getRangeCache().getRange(rangeId);
        if (matchesById == null || matchesById.size() <= 0 || range == null) {
            return;
        }

        Message2 msg = MessageFactory.emptyResult(27, DATA_TYPES.MATCH_DTYPE);

        boolean changed = false;
        Iterator i = matchesById.keySet().iterator();
        while (i.hasNext()) {
            PredictionKey fav = (PredictionKey) matchesById.get(i.next());
            MatchData matchData = (MatchData) AppServices.getInstance().getMatchLoader().getItem(fav.matchId);
            if(matchData == null)
                continue;
            if (matchData.start_date >= range.start && matchData.start_date < range.end) {
                changed = true;
                fav.type = 1;
                // putMatch finds the existing entry, so it changes only that entry's type and
                // leaves the map's structure alone; this keeps iterator i valid for the remove
                // that follows. putMatch also sends its own ADDED messages and saves.
                AppServices.getInstance().getFavoritesManager().putMatch(matchData, 0);
                i.remove();
                matchData.setRemovedFromFavorites();
                // After removal the match may still count as favorite through its teams or
                // competition; the REMOVED notice is sent only when it no longer does.
                boolean isFavorite = isFavoriteMatch(matchData);
                if (!isFavorite) {
                    dispatcher.onItemChanged(matchData, MessageFactory.UpdateStatus.REMOVED, msg);
                    dispatcher.post(MessageStatus.NTFY_MSG_STATUS_DATA_READY, msg);
                }
            }
        }

        // API_SUCCESS is posted even when no entry matched.
        dispatcher.post(MessageStatus.NTFY_MSG_STATUS_API_SUCCESS, msg);
        if (changed) {
            saveFavorites();
        }
    }

    /**
     * Only an existing explicit entry triggers the messages and the save. Teams and competitions
     * are untouched, so the match can still count as favorite through them.
     */
    public void removeMatch(MatchData match) {
        PredictionKey fav = (PredictionKey) matchesById.get(match.id);
        if (fav != null) {
            fav.type = 1;
            matchesById.remove(match.id);
            Message2 msg = MessageFactory.intResult(27, match.id, DATA_TYPES.MATCH_DTYPE);
            dispatcher.onItemChanged(match, MessageFactory.UpdateStatus.REMOVED, msg);
            dispatcher.post(MessageStatus.NTFY_MSG_STATUS_DATA_READY, msg);
            dispatcher.post(MessageStatus.NTFY_MSG_STATUS_API_SUCCESS, msg);
            saveFavorites();
        }
    }

    /**
     * Same seven-day rule as pruneMatchesBefore, but measured from the current time in epoch
     * seconds; for example, now = 2,000,000 removes entries with startTime <= 1,395,200.
     */
    public void pruneOldMatches() {
        Iterator i = matchesById.keySet().iterator();
        long curDate = System.currentTimeMillis() / 1000;
        boolean changed = false;
        while (i.hasNext()) {
            PredictionKey f = (PredictionKey) matchesById.get(i.next());
            if (f.startTime <= curDate - 86400 * 7) {
                changed = true;
                i.remove();
            }
        }

        if (changed) {
            saveFavorites();
        }
    }

    public void addCompetition(int _competition) {
        addCompetitionFavorite(_competition, true);
    }

    /**
     * Mirrors addTeamFavorite for competitions: duplicates are ignored, notify controls the update
     * messages and the match loader notice, and any real addition is saved.
     */
    public void addCompetitionFavorite(int _competition, boolean notify) {
        if (!competitionIds.contains(_competition)) {
            competitionIds.add(_competition);
            if (notify) {
                CompetitionData newComp = AppServices.getInstance().getCompetitionStore().getCompetition(_competition);
                Message2 msg = MessageFactory.emptyResult(27, DATA_TYPES.COMPETITION_DTYPE);
                dispatcher.onItemChanged(newComp, MessageFactory.UpdateStatus.UPDATED, msg);
                dispatcher.post(MessageStatus.NTFY_MSG_STATUS_DATA_READY, msg);
                AppServices.getInstance().getMatchLoader().notifyCompetition(_competition, 27, MessageFactory.UpdateStatus.ADDED);
            }
            saveFavorites();
        }
    }

    /**
     * Mirrors removeTeam: searches by value, removes by Integer object and returns right after the
     * first match.
     */
    public void removeCompetition(int _competition) {
        for (Iterator i = competitionIds.iterator(); i.hasNext(); ) {
            Integer competition = (Integer) i.next();
            if (competition == _competition) {
                CompetitionData newComp =
                        AppServices.getInstance().getCompetitionStore().getCompetition(_competition);
                competitionIds.remove(competition);
                Message2 msg = MessageFactory.emptyResult(27, DATA_TYPES.COMPETITION_DTYPE);
                dispatcher.onItemChanged(newComp, MessageFactory.UpdateStatus.UPDATED, msg);
                dispatcher.post(MessageStatus.NTFY_MSG_STATUS_DATA_READY, msg);
                saveFavorites();
                AppServices.getInstance().getMatchLoader().notifyCompetition(_competition,
                        27, MessageFactory.UpdateStatus.REMOVED);
                return;
            }
        }
    }

    /**
     * Reads matches, then teams, then competitions. Any exception, such as a missing preference,
     * malformed JSON or an absent key, is swallowed and stops loading at that point; the parts
     * read before it stay loaded and pruneOldMatches is skipped.
     */
    public void loadFavorites() {
        String json = AppUtils.getStringPref(FAVORITES_KEY);
        JSONObject favObj = null;
        try {
            favObj = new JSONObject(json);
            JSONArray matches = favObj.getJSONArray("matches");
            for (int i = 0; i < matches.length(); i++) {
                JSONObject jsonEntry = matches.getJSONObject(i);
                int matchId = jsonEntry.getInt("match");
                int startTime = jsonEntry.getInt("start");
                int type = jsonEntry.getInt("type");
                PredictionKey fav = new PredictionKey();
                fav.startTime = startTime;
                fav.matchId = matchId;
                fav.type = type;
                // A repeated match id in the stored array overwrites the earlier entry.
                matchesById.put(matchId, fav);
            }

            JSONArray teams = favObj.getJSONArray("teams");
            for (int i = 0; i < teams.length(); i++) {
                int team = teams.getInt(i);
                // Teams and competitions are appended without a duplicate check.
                teamIds.add(team);
            }

            JSONArray competitions = favObj.getJSONArray("competitions");
            for (int i = 0; i < competitions.length(); i++) {
                int competition = competitions.getInt(i);
                competitionIds.add(competition);
            }

            pruneOldMatches();
        } catch (Exception ex) {
        }
    }

    /**
     * Rewrites the full state on each call as {matches:[{match,start,type}], teams:[...],
     * competitions:[...]}. If building the JSON throws, the exception is swallowed and the stored
     * string keeps its previous value.
     */
    public void saveFavorites() {
        JSONObject favObj = null;
        try {
            favObj = new JSONObject();
            JSONArray matchesArray = new JSONArray();
            Set ids = matchesById.keySet();
            for (Iterator i = ids.iterator(); i.hasNext(); ) {
                int matchId = (Integer) i.next();
                PredictionKey sub = (PredictionKey) matchesById.get(matchId);
                JSONObject jsonEntry = new JSONObject();
                jsonEntry.put("match", sub.matchId);
                jsonEntry.put("start", sub.startTime);
                jsonEntry.put("type", sub.type);
                matchesArray.put(jsonEntry);
            }
            favObj.put("matches", matchesArray);

            JSONArray teams = new JSONArray();
            for (Iterator i = teamIds.iterator(); i.hasNext(); ) {
                Integer team = (Integer) i.next();
                teams.put(team.intValue());
            }

            favObj.put("teams", teams);
            JSONArray competitions = new JSONArray();
            for (Iterator i = competitionIds.iterator(); i.hasNext(); ) {
                Integer competition = (Integer) i.next();
                competitions.put(competition.intValue());
            }

            favObj.put("competitions", competitions);
            String json = favObj.toString();
            AppUtils.putStringPref(FAVORITES_KEY, json);
        } catch (Exception ex) {
        }
    }

    /**
     * Linear scan; Integer == int unboxes, so ids compare by value. Returns false for an empty
     * list.
     */
    public boolean hasTeam(int id) {
        if (teamIds != null) {
            for (Iterator i = teamIds.iterator(); i.hasNext(); ) {
                Integer team = (Integer) i.next();
                if (team == id)
                    return true;
            }
        }

        return false;
    }

    public boolean hasCompetition(int id) {
        if (competitionIds != null) {
            for (Iterator i = competitionIds.iterator(); i.hasNext(); ) {
                Integer team = (Integer) i.next();
                if (team == id)
                    return true;
            }
        }

        return false;
    }

    /**
     * Counts stored start times in the half-open range [start, end). Returns -1 when the range id
     * is unknown, so callers can tell that case apart from zero favorites.
     */
    public int countMatchesInRange(int rangeId) {
        Range range = AppServices.getInstance().getRangeCache().getRange(rangeId);
        if (range == null)
            return -1;

        int cnt = 0;
        if (matchesById != null && matchesById.size() > 0) {
            Iterator i = matchesById.keySet().iterator();
            while (i.hasNext()) {
                PredictionKey fav = (PredictionKey) matchesById.get(i.next());
                if (fav.startTime >= range.start && fav.startTime < range.end)
                    cnt++;
            }
        }

        return cnt;
    }

    /**
     * A new entry takes the match's start date. An existing entry keeps its stored start time and
     * only takes the new type. Messages and a save happen on every call, even when nothing
     * changed.
     */
    public void putMatch(MatchData match, int type) {
        PredictionKey fav = getFavoriteEntry(match.id);
        if (fav == null) {
            fav = new PredictionKey();
            fav.startTime = match.start_date;
            fav.matchId = match.id;
            fav.type = type;
            matchesById.put(fav.matchId, fav);
        } else {
            fav.type = type;
        }

        Message2 msg = MessageFactory.intResult(27, match.id, DATA_TYPES.MATCH_DTYPE);
        dispatcher.onItemChanged(match, MessageFactory.UpdateStatus.ADDED, msg);
        dispatcher.post(MessageStatus.NTFY_MSG_STATUS_DATA_READY, msg);
        dispatcher.post(MessageStatus.NTFY_MSG_STATUS_API_SUCCESS, msg);
        saveFavorites();
    }

    /**
     * Unlike isFavoriteMatch, this ignores explicit match entries and reads teamHome, teamGuest
     * and competition without null checks, so all three must be set.
     */
    public boolean isMatchFavoriteByTeamOrCompetition(MatchData match) {
        return (hasTeam(match.teamHome.id) || hasTeam(match.teamGuest.id) || hasCompetition(match.competition.id));
    }

    PredictionKey getFavoriteEntry(int matchId) {
        return (PredictionKey) matchesById.get(matchId);
    }

    /**
     * Checks in this order: an explicit entry of type 0, then the home team, the guest team and
     * the competition id, each skipped when null. An entry with any other type falls through to
     * these checks.
     */
    public boolean isFavoriteMatch(MatchData match) {
        PredictionKey fav = (PredictionKey) matchesById.get(match.id);
        if (fav != null && fav.type == 0)
            return true;

        if (match.teamHome != null && hasTeam(match.teamHome.id)) {
            return true;
        }

        if (match.teamGuest != null && hasTeam(match.teamGuest.id)) {
            return true;
        }

        if (match.competition != null) {
            if (hasCompetition(match.competition.id))
                return true;
        }

        return false;
    }

    /**
     * The MessageSink callbacks are empty; the manager reacts to bus traffic only through
     * FavoritesCallback.
     */
    @Override
    public void onReady() {

    }

    @Override
    public void onError(String code, String description) {

    }

    @Override
    public void onKey(String key) {

    }

    @Override
    public void onSuccess(String key) {

    }

    @Override
    public void onType(DATA_TYPES type) {

    }
}

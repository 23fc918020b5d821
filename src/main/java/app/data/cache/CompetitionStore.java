/*
 * Caches competitions by id, answers queries over them and sends status messages through the bus
 * given to the constructor. Requests go to the shared PushService with this store as the callback.
 * Replies come back through onSuccess, which sends competitions lists (code 16) and competition
 * tables (code 18) to their handlers. Those handlers also pass countries, leagues and teams on to
 * the other stores in AppServices. Reads and filters hold the inherited lock, and each background
 * variant runs the same work on a new thread per call.
 */
package app.data.cache;

import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.JsonResponse.CompetitionTableResponse;
import com.torravio.f24.data.model.JsonResponse.CompetitionsResponse;
import com.torravio.f24.data.model.JsonResponse.doCompetitionTableResponse;
import com.torravio.f24.data.model.JsonResponse.doCompetitionsResponse;

import app.list.section.Competition;
import app.list.section.MessageFactory;
import app.util.AppUtils;
import app.messaging.MessageBus;
import app.messaging.MessageConstants;
import app.messaging.MessageStatus;
import rest.PendingRequest;
import app.state.AppServices;
import app.state.PushService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CompetitionStore extends MessageFactory {

    private static DATA_TYPES dataType = DATA_TYPES.COMPETITION_DTYPE;
    /**
     * Static, so every instance shares it. It is set true once a non-empty competitions list
     * arrives, and nothing here sets it back, so later getCompetitions(true) calls answer from the
     * cache.
     */
    private static boolean competitionsLoaded = false;

    public CompetitionStore(MessageBus bus) {
        super();
        this.setDataType(dataType);
        setListener(bus);
        this.setParent(this);
    }

    public CompetitionData getCompetition(int compId) {
        return (CompetitionData) super.getItem(compId);
    }

    public void requestTable(int compId) {
        // The loading status is tagged with code 18 and the competition id, so listeners can match
        // it to the later table reply.
        this.notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, intResultWithType(18, compId));
        PushService.getInstance().requestCompetitionTable(this, compId);
    }

    /* DATA REQUESTS */

    public HashMap getCompetitions(boolean findCached) {
        // Loading is always announced first. On a cache hit, success follows at once and the
        // store's own map is returned. Otherwise null is returned and the data arrives later
        // through onSuccess with code 16.
        this.notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, emptyResultForType(16));
        if (competitionsLoaded && findCached) {
            synchronized (lock) {
                this.notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_SUCCESS, emptyResultForType(16));
                return this.itemsById;
            }
        } else {
            PushService.getInstance().requestCompetitions(this);
            return null;
        }
    }

    public void requestCompetitions() {
        // Does the same as getCompetitions(false) without a return value, so it always goes to the
        // network.
        this.notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, emptyResultForType(16));
        PushService.getInstance().requestCompetitions(this);
    }

    public void filterByCountryInBackground(final int countryId) {
        // Each call starts a new thread. The lock inside filterByCountry keeps it from running
        // alongside other locked work on this store.
        Runnable filter = new Runnable() {
            public void run() {
                CompetitionStore.this.filterByCountry(countryId);
            }
        };
        new Thread(filter).start();
    }

    public void filterByCountry(int countryId) {
        synchronized (this.lock) {
            // Keeps each competition whose country_id equals countryId, so countryId 7 keeps only
            // entries with country_id 7. The result is published as ADDED under code 16, tagged
            // with the country id. With no match, an empty list is still applied.
            ArrayList<CompetitionData> filtered = new ArrayList<CompetitionData>();
            Iterator it = this.itemsById.keySet().iterator();
            while (it.hasNext()) {
                Integer key = (Integer) it.next();
                final CompetitionData cc = (CompetitionData)this.itemsById.get(key);
                if (cc.country_id == countryId) {
                    filtered.add(cc);
                }
            }
            this.applyListAndNotify(intResult(16, countryId, DATA_TYPES.COMPETITION_DTYPE), MessageFactory.UpdateStatus.ADDED, filtered, true);
        }
    }

    public ArrayList getPlayingTodayCompetitions() {
        synchronized (this.lock) {
            // A new list is returned, so callers can iterate it without the lock, but its elements
            // are the cached objects themselves.
            ArrayList<CompetitionData> todaysCompetitions = new ArrayList<>();
            Iterator it = itemsById.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry)it.next();
                CompetitionData competition = (CompetitionData)pairs.getValue();
                if (competition.isPlayingToday()) {
                    todaysCompetitions.add(competition);
                }
            }
            return todaysCompetitions;
        }
    }

    public void resetTodayFlags() {
        // Clears both the show-today and play-today flags on every cached competition.
        synchronized (this.lock) {
            Iterator it = itemsById.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry)it.next();
                CompetitionData competition = (CompetitionData)pairs.getValue();
                competition.showToday(false);
                competition.playToday(false);
            }
        }
    }

    public void searchInBackground(final String query) {
        // Starts a new thread per call, just like filterByCountryInBackground.
        Runnable search = new Runnable() {
            public void run() {
                CompetitionStore.this.search(query);
            }
        };
        new Thread(search).start();
    }

    public void search(String query) {
        synchronized (this.lock) {
            // Matches by case-insensitive substring, so query "cup" matches the name "World Cup".
            // An empty query matches every entry, and both the query and every name must be
            // non-null.
            ArrayList<CompetitionData> filtered = new ArrayList<CompetitionData>();
            Iterator it = this.itemsById.keySet().iterator();
            while (it.hasNext()) {
                Integer key = (Integer) it.next();
                final CompetitionData cc = (CompetitionData)this.itemsById.get(key);
                if (cc.name.toLowerCase().contains(query.toLowerCase())) {
                    filtered.add(cc);
                }
            }
            // Matches are published as ADDED under code 16. When nothing matches, an error status
            // tagged "search" is sent instead.
            if (filtered.size() > 0) {
                this.applyListAndNotify(emptyResultForType(16), MessageFactory.UpdateStatus.ADDED, filtered, true);
            } else {
                this.notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_ERROR, stringResultWithType(16, "search"));
            }
        }
    }

    /**
     * With id 5 and mask 3, the key is 5, then the separator, then 3, tagged with code 19.
     */
    public void requestCompetitionNotification(int competitionId, int mask) {
        // competition id and mask are joined into one request key
        this.notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, stringResultWithType(19, competitionId + MessageConstants.SEPARATOR + mask));
        // The push service gets the mask as a string.
        PushService.getInstance().requestCompetitionNotification(this, competitionId, Integer.toString(mask));

    }



    /* Response processing methods */

    private void handleTableResponse(PendingRequest message, CompetitionTableResponse response) {

        // Each section is handled only when it is present and non-empty. Countries, leagues and
        // teams go to other stores, and only the standings are kept here, under the table data
        // type. No status is sent here; onSuccess sends success after this returns.
        if (response.countries != null && response.countries.list.size() > 0) {

            AppServices.getInstance().getCountryStore().processList(this.resultFromRequestWithType(message, DATA_TYPES.COUNTRY_DTYPE), response.countries.list);
        }

        if (response.leagues != null && response.leagues.list.size() > 0) {
            AppServices.getInstance().getLeagueStore().upsertAll(response.leagues.list,null);
        }

        if (response.teams != null && response.teams.list.size() > 0) {
            AppServices.getInstance().getFileManager().upsertAll(response.teams.list,null);
        }

        if (response.standings != null && response.standings.list.size() > 0) {
            this.applyList(this.resultFromRequestWithType(message, DATA_TYPES.TABLE_TYPE), MessageFactory.UpdateStatus.ADDED, response.standings.list);
        }
    }

    /**
     * Countries are stored first, with flag arguments true and false, and then each competition is
     * upserted. An ADDED notice goes out for a competition only when the store held by AppServices
     * has its id. DATA_READY is sent even when the list is null or empty.
     */
    private void handleCompetitionsResponse(PendingRequest message, CompetitionsResponse response) {

        AppUtils.logDebug("----------- COMPETITIONS RECEIVED");

        if (response.countries != null && response.countries.list.size() > 0) {
            AppServices.getInstance().getCountryStore().processListWithFlags(this.resultFromRequestWithType(message, DATA_TYPES.COUNTRY_DTYPE), response.countries.list, true,false);
        }

        if (response.competitions != null) {
            if (response.competitions.list.size() > 0) {
                competitionsLoaded = true;
                for (Competition competition : response.competitions.list) {
                    this.upsert(competition, null, null);
                    if (AppServices.getInstance().getCompetitionStore().getItem(competition.id) != null) {
                        this.notifyItem(competition, MessageFactory.UpdateStatus.ADDED, this.resultFromRequest(message));
                    }
                }
            }
        }
        this.notifyStatus(MessageStatus.NTFY_MSG_STATUS_DATA_READY, this.resultFromRequest(message));
    }


    /* API RESPONSES */

    @Override
    public void onSuccess(PendingRequest message, Object response) {
        AppUtils.logDebug("********** API_RESPONSE_COMPETITIONS [SUCCESS] " + message);

        // 16 = competitions list, 18 = competition table
        switch (message.requestCode) {

            case 16: {
                final doCompetitionsResponse cResponse = (doCompetitionsResponse) response;
                handleCompetitionsResponse(message, cResponse.result);
                break;
            }
            case 18: {
                final doCompetitionTableResponse tResponse = (doCompetitionTableResponse) response;
                handleTableResponse(message, tResponse.result);
                break;
            }

        }
        // Sent for every request code, including codes that neither case handles. For code 16 it
        // follows DATA_READY.
        this.notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_SUCCESS, this.resultFromRequest(message));
    }

    /**
     * Completing o2 with extra comes first, and any exception there, including a failed cast,
     * yields NOTMODIFIED. A missing o1 means ADDED. Otherwise the result of updateWithCompetition
     * maps 0 to NOTMODIFIED, -1 to REMOVED and any other value to UPDATED.
     */
    @Override
    public MessageFactory.UpdateStatus resolveStatus(Competition o1, Competition o2, Object extra) {
        final int update;
        CompetitionData newO2;
        try {

            newO2 = (CompetitionData) o2;
            newO2.complete(extra);

        } catch (Exception e) {
            return MessageFactory.UpdateStatus.NOTMODIFIED;
        }

        if (o1 == null) return MessageFactory.UpdateStatus.ADDED;
        final CompetitionData dO1 = (CompetitionData) o1;

        // extra is cast to Integer outside the try, so an extra of another type throws here
        // instead of yielding NOTMODIFIED.
        update = dO1.updateWithCompetition(newO2, (Integer) extra);
        switch (update) {
            case 0:
                return MessageFactory.UpdateStatus.NOTMODIFIED;
            case -1:
                return MessageFactory.UpdateStatus.REMOVED;
            default:
                return MessageFactory.UpdateStatus.UPDATED;
        }


    }
}

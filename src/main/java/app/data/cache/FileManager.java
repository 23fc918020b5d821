/*
 * Keeps teams in the itemsById map of its MessageFactory base, guarded by the base's lock, and
 * reports to the MessageBus given at construction. Teams arrive only through onSuccess for request
 * 21 and are upserted one by one. The filter and search methods work on what is already stored, so
 * they find nothing until a request has loaded the teams. Every result and status goes to the bus
 * tagged with code 21.
 */
package app.data.cache;

import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.JsonResponse.TeamsResponse;
import com.torravio.f24.data.model.JsonResponse.doTeamsResponse;
import com.torravio.f24.data.model.TeamData;

import java.util.ArrayList;

import app.list.section.Competition;
import app.list.section.MessageFactory;
import app.messaging.MessageBus;
import app.messaging.MessageStatus;
import app.state.AppServices;
import app.state.PushService;
import rest.PendingRequest;

/**
 * The teams the responses bring, by id. Like CompetitionStore does for competitions (request 16),
 * it asks for all teams (request 21) and hands them, or those of one country or name, to the bus.
 */
public class FileManager extends MessageFactory {

    public FileManager(MessageBus bus) {
        super();
        setDataType(DATA_TYPES.TEAM_DTYPE);
        setListener(bus);
        setParent(this);
    }

    /** Completes each incoming team (names, country, favourite) and merges it into the stored one. */
    @Override
    public UpdateStatus resolveStatus(Competition old, Competition team, Object day) {
        ((TeamData) team).complete(day);
        // complete runs before the null check, so a new team is completed before it is stored.
        if (old == null) {
            return UpdateStatus.ADDED;
        }
        // A return of 0 from updateWithTeam counts as no change, and any other value counts as
        // updated.
        return ((TeamData) old).updateWithTeam((TeamData) team) == 0 ? UpdateStatus.NOTMODIFIED : UpdateStatus.UPDATED;
    }

    public TeamData getTeam(int teamId) {
        return (TeamData) getItem(teamId);
    }

    /** Drops the stored teams; the next responses bring them again. */
    public void resetTeams() {
        synchronized (lock) {
            // Only the map is cleared; nothing is posted to the bus.
            itemsById.clear();
        }
    }

    public void requestTeams() {
        // Loading is posted before the request, so listeners see it before any reply.
        notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_LOADING, emptyResultForType(21));
        PushService.getInstance().requestTeams(this);
    }

    /** The stored teams of one country, sent on a new thread as request 21 with the country id. */
    public void filterByCountryInBackground(final int countryId) {
        // Each call starts a new thread. The lock makes it wait for search and for writers on the
        // map.
        new Thread(new Runnable() {
            public void run() {
                synchronized (lock) {
                    ArrayList<TeamData> filtered = new ArrayList<TeamData>();
                    for (Object team : itemsById.values()) {
                        if (((TeamData) team).country_id == countryId) {
                            filtered.add((TeamData) team);
                        }
                    }
                    // The result is tagged with the country id, so a listener can match one
                    // country's list by its data. An empty list is still sent.
                    applyListAndNotify(intResult(21, countryId, DATA_TYPES.TEAM_DTYPE), UpdateStatus.ADDED, filtered, true);
                }
            }
        }).start();
    }

    /** The stored teams whose name holds the query; none is an error tagged "search". */
    public void search(String query) {
        synchronized (lock) {
            ArrayList<TeamData> filtered = new ArrayList<TeamData>();
            for (Object team : itemsById.values()) {
                // Matching is a case-insensitive substring test on fitName, e.g. the query "uni"
                // matches "United".
                if (((TeamData) team).fitName.toLowerCase().contains(query.toLowerCase())) {
                    filtered.add((TeamData) team);
                }
            }
            // No match is posted as an API error with the data "search", not as an empty list as
            // the country filter does.
            if (filtered.size() > 0) {
                applyListAndNotify(emptyResultForType(21), UpdateStatus.ADDED, filtered, true);
            } else {
                notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_ERROR, stringResultWithType(21, "search"));
            }
        }
    }

    /** Request 21: the countries go to their store, the teams are stored and announced. */
    @Override
    public void onSuccess(PendingRequest request, Object response) {
        if (request.requestCode == 21) {
            TeamsResponse result = ((doTeamsResponse) response).result;
            // Countries come in the same reply and go to the country store before the teams are
            // handled.
            if (result.countries != null && result.countries.list.size() > 0) {
                AppServices.getInstance().getCountryStore().processListWithFlags(resultFromRequestWithType(request, DATA_TYPES.COUNTRY_DTYPE), result.countries.list, true, false);
            }
            if (result.teams != null) {
                for (Competition team : result.teams.list) {
                    // Every team is announced as ADDED, even one that was already stored.
                    notifyItem(upsert(team, null, null), UpdateStatus.ADDED, resultFromRequest(request));
                }
            }
            // Data ready is posted after all the item notifications.
            notifyStatus(MessageStatus.NTFY_MSG_STATUS_DATA_READY, resultFromRequest(request));
        }
        // The base class sees every reply, whether for request 21 or not.
        super.onSuccess(request, response);
    }
}

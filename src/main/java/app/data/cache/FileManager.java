package app.data.cache;

import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.TeamData;

import app.list.section.Competition;
import app.list.section.MessageFactory;
import app.messaging.MessageBus;

/**
 * The teams the responses bring, by id.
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
        if (old == null) {
            return UpdateStatus.ADDED;
        }
        return ((TeamData) old).updateWithTeam((TeamData) team) == 0 ? UpdateStatus.NOTMODIFIED : UpdateStatus.UPDATED;
    }

    public TeamData getTeam(int teamId) {
        return (TeamData) getItem(teamId);
    }

    /** Drops the stored teams; the next responses bring them again. */
    public void resetTeams() {
        synchronized (lock) {
            itemsById.clear();
        }
    }
}

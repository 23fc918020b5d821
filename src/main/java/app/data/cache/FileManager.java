package app.data.cache;

import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.TeamData;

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

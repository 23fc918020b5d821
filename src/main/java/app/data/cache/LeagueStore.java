/*
 * Holds leagues by id under the league data type, with bus notifications. Entries arrive through
 * upsertAll calls such as the one in CompetitionStore's table handling, and getLeague reads them
 * back.
 */
package app.data.cache;

import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.LeagueData;

import app.list.section.MessageFactory;
import app.messaging.MessageBus;

public class LeagueStore extends MessageFactory {

    private static DATA_TYPES dataType = DATA_TYPES.LEAGUE_DTYPES;

    public LeagueStore(MessageBus bus) {
        super();
        this.setDataType(dataType);
        setListener(bus);
    }

    public LeagueData getLeague(int leagueId) {
        return (LeagueData) super.getItem(leagueId);
    }

}

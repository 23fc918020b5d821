/*
 * Package-private holder with no equals or hashCode, so keys compare by identity.
 */
package app.ads;

import java.util.Date;

/**
 * A league's name with its match day and id. Fields are set directly.
 */
class LeagueDayKey {

    String leagueName;
    Date date;
    int leagueId;

    LeagueDayKey() {
    }
}

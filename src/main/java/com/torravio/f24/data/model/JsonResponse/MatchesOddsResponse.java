/*
 * Holds per-match odds and icon lists nested under two string keys.
 */
package com.torravio.f24.data.model.JsonResponse;

import java.util.HashMap;

public class MatchesOddsResponse {

    public ListOdds matches;

    public HashMap<String,HashMap<String,OddsIconList>> assets;

    /**
     * Returns the list under "icons" and then "live", or null if either key is missing.
     */
    public OddsIconList getIcons() {

        if (assets.get("icons") != null && assets.get("icons").get("live") != null) {
            return assets.get("icons").get("live");
        }
        return null;
    }

}

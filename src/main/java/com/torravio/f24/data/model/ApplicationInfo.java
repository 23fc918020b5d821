/*
 * Holds application settings as loosely typed maps and exposes typed getters that return a
 * fallback value when a map or key is missing.
 */
package com.torravio.f24.data.model;

import java.util.HashMap;

public class ApplicationInfo {

    HashMap<String,Boolean> gdpr;
    HashMap<String,Boolean> protocol;
    HashMap<String,Object> privacy;
    HashMap<String,String> odds;
    HashMap<String,String> help;

    public AdInfo advertising;
    public AnalyticsInfo analytics;

    public String getAdId() {
        return advertising.id;
    }

    public String getAnalyticsId() {
        return analytics.id;
    }

    public boolean isSslProtocol() {
        if (protocol != null && protocol.get("secure") != null)
            return protocol.get("secure");
        else
            return false;
    }

    /**
     * A missing key or a non-boolean value throws during the cast, is swallowed and yields false.
     */
    public boolean showGDPR() {
        if (privacy != null) {
        try {
            return (boolean)privacy.get("showGDPR");
        }
        catch(Exception ignore){
        }
        }
        return false;
    }

    /**
     * Returns null for a missing or empty URL or one containing the host fragment tested below;
     * help() applies the same rule.
     */
    public String privacy() {
        if (privacy != null) {
            String url = (String)privacy.get("url");
            if (url == null || url.equals("") || url.contains("www.google."))
                return null;
            return url;
        }
        else
            return null;
    }

    /**
     * Returns "" when the odds map is absent, but null when the map lacks "key".
     */
    public String oddsKey() {
        if (odds != null)
            return odds.get("key");
        else
            return "";
    }

    public String oddsClickUrl() {
        return  (odds != null) ? odds.get("url") : null;
    }

    public String help() {
        if (help != null) {
            String url = help.get("url");
            if (url == null || url.equals("") || url.contains("www.google.")) {
                return null;
            }

            return url;
        }
        else
            return null;
    }
}

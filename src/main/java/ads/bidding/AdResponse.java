/*
 * Holds one ad server response: the raw JSON, its format, the ad unit id, the bidder config, the
 * markup, the session id, and validity and expiry flags. The caller supplies all of these at
 * construction. Only the JSON can be replaced afterwards, through setJson.
 */
package ads.bidding;

import org.json.JSONObject;

import extras.ExtraInfo;

public class AdResponse {
    private JSONObject json;
    private AdFormat adType;
    private String adUnitId;
    private BidderConfig bidderConfig;
    private boolean valid;
    private boolean expired;
    private String sessionId;
    private String markup;

    /**
     * Both flags are stored exactly as passed, so nothing here inspects the JSON or markup to
     * derive validity or expiry.
     */
    public AdResponse(String adUnitId, BidderConfig bidderConfig, JSONObject json, AdFormat adType, boolean valid, ExtraInfo extra, boolean expired, String markup, String sessionId) {
        this.adUnitId = adUnitId;
        this.bidderConfig = bidderConfig;
        this.json = json;
        this.adType = adType;
        this.valid = valid;
        this.expired = expired;
        this.markup = markup;
        this.sessionId = sessionId;
    }

    public BidderConfig getBidderConfig() {
        return bidderConfig;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ExtraInfo getExtraInfo() {
        return null;
    }

    public String getMarkup() {
        return markup;
    }

    public AdFormat getAdType() {
        return adType;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Replaces only the JSON reference; every other field, including the flags, keeps its
     * constructed value.
     */
    public void setJson(JSONObject json) {
        this.json = json;
    }
}

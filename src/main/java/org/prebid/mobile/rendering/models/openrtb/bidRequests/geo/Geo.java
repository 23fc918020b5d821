/*
 * Holds the optional geographic fields of an OpenRTB-style bid request. All fields start as null.
 * b writes them into a new JSONObject.
 */
package org.prebid.mobile.rendering.models.openrtb.bidRequests.geo;

import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.BaseBid;

public abstract class Geo extends BaseBid {

    public Float lat = null;
    public Float lon = null;
    public Integer type = null;
    public Integer accuracy = null;
    public Integer lastFix = null;
    public String country = null;
    public String region = null;
    public String regionFips104 = null;
    public String metro = null;
    public String city = null;
    public String zip = null;
    public Integer utcOffset = null;

    /**
     * Each call builds a fresh JSONObject, passing every field to a under its lowercase wire key.
     * For example, lastFix goes under "lastfix", regionFips104 under "regionfips104" and utcOffset
     * under "utcoffset".
     */
    public JSONObject b() throws JSONException {
        JSONObject json = new JSONObject();
        a(json, "lat", this.lat);
        a(json, "lon", this.lon);
        a(json, "type", this.type);
        a(json, "accuracy", this.accuracy);
        a(json, "lastfix", this.lastFix);
        a(json, "country", this.country);
        a(json, "region", this.region);
        a(json, "regionfips104", this.regionFips104);
        a(json, "metro", this.metro);
        a(json, "city", this.city);
        a(json, "zip", this.zip);
        a(json, "utcoffset", this.utcOffset);
        return json;
    }
}

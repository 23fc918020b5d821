// Stand-in for Prebid Mobile's OpenRTB base object (not served): a puts each value that is set into the JSON.
package org.prebid.mobile.rendering.models.openrtb.bidRequests;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBid {
    protected void a(JSONObject json, String key, Object value) throws JSONException {
        if (value != null) {
            json.put(key, value);
        }
    }
}

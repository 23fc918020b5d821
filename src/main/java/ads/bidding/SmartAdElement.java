/*
 * Ad element that also carries a bidder name read from its JSON.
 */
package ads.bidding;

import com.smartadserver.android.library.model.SASAdElement;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartAdElement extends SASAdElement {

    private String bidderName = "";

    /**
     * A missing bidderName key and an empty value both read as "" through optString, and either
     * one makes construction throw JSONException.
     */
    public SmartAdElement(JSONObject json) throws JSONException {
        super();
        String bidderName = json.optString("bidderName", "");
        if (bidderName.isEmpty()) {
            throw new JSONException("Missing required bidderName in ad element");
        }
        this.bidderName = bidderName;

    }

    public String getBidderName() {
        return bidderName;
    }
}

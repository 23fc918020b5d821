/*
 * Wraps a bid amount and currency as a remote log node of type "bidding". The constructor puts
 * both values into a map and converts it with HttpClientFactory.toSortedJson. getJson then returns
 * the object it kept.
 */
package app.ads.log;

import network.HttpClientFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import logging.LogWriter;

import remotelog.LogNode;

public class BiddingLogNode extends LogNode {

    private JSONObject json;

    public BiddingLogNode(double amount, String currency) {

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("amount", amount);
        parameters.put("currency", currency);
        try {
            JSONObject json = HttpClientFactory.toSortedJson(parameters);
            // The result is kept only if it has at least one key. Otherwise, or when conversion
            // throws, json stays null and getJson returns null.
            if (json.length() > 0) {
                this.json = json;
            }
        } catch (JSONException e) {
            LogWriter.getInstance().error("Error while creating the SASLogBiddingNode");
        }
    }


    @Override
    public JSONObject getJson() {
        return json;
    }

    @Override
    public String getType() {
        return "bidding";
    }
}

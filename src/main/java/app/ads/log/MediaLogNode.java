/*
 * Describes one ad media file as a remote log node of type "media". The constructor collects the
 * framework and container codes, url, bitrate, size and duration into a map. It adds the failing
 * media and passback lists when present, converts the map with HttpClientFactory.toSortedJson, and
 * keeps the result for getJson.
 */
package app.ads.log;

import network.HttpClientFactory;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.LogWriter;

import remotelog.LogNode;

public class MediaLogNode extends LogNode {

    private JSONObject json;

    public MediaLogNode(ApiFramework framework, Container container, String url, long bitrate, long width, long height, long duration,
                         List<String> failingMedias, List<String> passbacks) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("type", framework.getValue());
        parameters.put("container", container.getValue());
        parameters.put("url", url);
        parameters.put("bitrate", bitrate);
        parameters.put("height", height);
        parameters.put("width", width);
        parameters.put("duration", duration);
        // The key is added only for a non-null, non-empty list, so an empty list and null give the
        // same JSON. The strings are copied into a JSONArray in list order.
        if (failingMedias != null && failingMedias.size() > 0) {
            JSONArray values = new JSONArray();
            for (String failingMedia : failingMedias) {
                values.put(failingMedia);
            }
            parameters.put("failingMedias", values);
        }

        if (passbacks != null && passbacks.size() > 0) {
            JSONArray values = new JSONArray();
            for (String passback : passbacks) {
                values.put(passback);
            }
            parameters.put("passbacks", values);
        }

        try {
            JSONObject json = HttpClientFactory.toSortedJson(parameters);
            // Only a non-empty result is stored. If it is empty, or the conversion throws, json
            // stays null and getJson returns null.
            if (json.length() > 0) {
                this.json = json;
            }
        } catch (JSONException e) {
            LogWriter.getInstance().error("Error while creating the SASLogMediaNode");
        }
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    @Override
    public String getType() {
        return "media";
    }

    /**
     * The JSON carries these numeric codes, not the enum names: NATIVE is 0 and VPAID is 1.
     */
    public enum ApiFramework {
        NATIVE(0), VPAID(1);

        private int value;

        private ApiFramework(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Logged as 0 for NONE and 1 for VAST under the "container" key.
     */
    public enum Container {
        NONE(0), VAST(1);

        private int value;

        private Container(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

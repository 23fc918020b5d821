/*
 * Describes one ad asset and answers tag lookups for it. An asset matches a query through its
 * single tag or through any entry of tags, where "*" acts as a wildcard except in getType(String,
 * boolean). getResource picks the payload field by type_id. Click URLs come from the JSON text in
 * user_info when it is set, and otherwise from action_url.
 */
package com.torravio.f24.data.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import app.list.section.Competition;

import java.util.HashMap;
import java.util.Map;

public class AdvertsingData extends Competition {

    public static int TYPE_ADMOB = 51;
    public static int TYPE_ADAPPTR = 50;

    public static int TYPE_BANNER = 1;
    public static int TYPE_WEBVIEW = 2;
    public static int TYPE_WEBCONTENT = 3;

    int type_id;
    String resource_url;
    String resource_key;

    String tag;
    public String[] tags;

    String[] resource_tracking_urls;
    String[] action_tracking_urls;

    String user_info = null;

    int action_follow = -1;
    String action_url;
    String resource_content;

    HashMap<String, String> resource_urls;

    HashMap<String, String> action_follow_url_schemes;

    /**
     * TYPE_BANNER gives the best resource_urls entry, TYPE_WEBVIEW gives resource_url, the two key
     * types give resource_key and TYPE_WEBCONTENT gives resource_content. Any other type returns
     * resource_url when it is set, and otherwise the resource_urls choice, which can be null.
     */
    public String getResource() {

        if (type_id == TYPE_BANNER)
            return getResource_url();
        else if (type_id == TYPE_WEBVIEW)
            return resource_url;
        else if (type_id == TYPE_ADMOB || type_id == TYPE_ADAPPTR)
            return resource_key;
        else if (type_id == TYPE_WEBCONTENT)
            return resource_content;
        else if (resource_url != null)
            return resource_url;

        return getResource_url();
    }

    public int getType() {

        return type_id;
    }

    public String getResourceKey() {
        return resource_key;
    }

    public String getOnClickUrl() {
        // Once user_info is set, action_url is ignored, so JSON without a "publisher_action" key
        // yields null.
        if (user_info != null) {
            Gson gson = new GsonBuilder().create();
            HashMap<String, Object> userData = gson.fromJson(user_info, HashMap.class);

            return (String) userData.get("publisher_action");
        }

        return action_url;
    }

    public String getExtraInfo() {
        return user_info;
    }

    /**
     * Example: with user_info {"publishers":{"p1":{"publisher_action":"u"}}}, publisher "p1" gives
     * "u", while "p2" finds no entry and falls back to getOnClickUrl().
     */
    public String getOnClickUrl(String publisher) {
        if (user_info != null) {
            Gson gson = new GsonBuilder().create();
            HashMap<String, Object> userData = gson.fromJson(user_info, HashMap.class);

            // Nested JSON objects arrive as Gson LinkedTreeMap values, and a failed cast is
            // swallowed by the empty catch, after which the method falls back to getOnClickUrl().
            try {
                LinkedTreeMap<String, Object> publisherInfo = (LinkedTreeMap<String, Object>) userData.get("publishers");
                if (publisherInfo != null) {
                    for (Map.Entry<String,Object> downloadable : publisherInfo.entrySet()) {

                        if (downloadable.getKey().equals(publisher)) {
                            LinkedTreeMap<String, Object> value = (LinkedTreeMap<String, Object>) downloadable.getValue();

                            // A matched publisher without its own action returns null, without
                            // falling back to the top-level action.
                            String url = (String) value.get("publisher_action");
                            if (url == null)
                                return null;
                            else
                                return url;
                        }
                    }
                }
            } catch (Exception ignore) {}
        }

        return getOnClickUrl();
    }

    /**
     * Prefers "high", then "medium", then "low", and gives null when resource_urls is absent or
     * holds none of these keys.
     */
    String getResource_url() {
        if (resource_urls != null) {
            String url = resource_urls.get("high");
            if (url == null)
                url = resource_urls.get("medium");

            if (url ==  null)
                url = resource_urls.get("low");

            return url;
        }
        else
        return null;
    }

    /**
     * Returns the requested tag on an exact match, or when the single tag is "*". A "*" in tags
     * yields "*" only after the full scan, so an exact entry anywhere wins: tags {"*","home"} give
     * "home" for "home" and "*" for "list". Null means no match.
     */
    public String getResourceTag(String tag) {
        if (this.tag != null && (this.tag.equals(tag) || this.tag.equals("*")))
            return tag;

        if (tags != null) {
            boolean any = false;
            for (String storage : tags) {

                if (storage.equals(tag))
                    return tag;
                else if (storage.equals("*"))
                    any = true;
            }

            if (any)
                return "*";
        }

        return null;
    }

    /**
     * Same rules as getResourceTag; Campaign uses it to choose whose user_info to parse.
     */
    public String getExtraInfoTag(String tag) {
        if (this.tag != null && (this.tag.equals(tag) || this.tag.equals("*")))
            return tag;

        if (tags != null) {
            boolean any = false;
            for (String storage : tags) {

                if (storage.equals(tag))
                    return tag;
                else if (storage.equals("*"))
                    any = true;
            }

            if (any)
                return "*";
        }

        return null;
    }

    /**
     * Exact matches only, so "*" entries never count; -1 means no match.
     */
    public int getType(String tag, boolean active) {
        if (this.tag != null && this.tag.equals(tag))
            return type_id;

        if (tags != null) {
            for (String storage : tags) {
                if (storage.equals(tag))
                    return type_id;
            }
        }

        return -1;
    }

    /**
     * Wildcards match as in getResourceTag; returns type_id on any match, else -1.
     */
    public int getType(String tag) {
        if (this.tag != null && (this.tag.equals(tag) || this.tag.equals("*")))
            return type_id;

        if (tags != null) {
            boolean any = false;
            for (String storage : tags) {
                if (storage.equals(tag))
                    return type_id;
                else if (storage.equals("*"))
                    any = true;
            }

            if (any)
                return type_id;
        }

        return -1;
    }

    public String[] getTrackingUrls(int index) {
        return index == 0 ? resource_tracking_urls : action_tracking_urls;
    }

    /**
     * A "*" entry matches as soon as it is reached. -1 is returned both for no match and when
     * action_follow was never set.
     */
    public int isInternalUrl(String tag) {

        if (this.tag != null && (this.tag.equals(tag) || this.tag.equals("*")))
            return action_follow;

        if (tags != null) {
            for (String storage : tags) {
                if (storage.equals(tag) || storage.equals("*"))
                    return action_follow;
            }
        }

        return -1;
    }

    /**
     * A matching single tag whose schema map is null does not return here, and the tags array is
     * still checked. Exact entries return at once, while a "*" entry applies only after the scan.
     */
    public String getUrlFromSchema(String tag, String schema) {
        if (this.tag != null && (this.tag.equals(tag) || this.tag.equals("*")))
            if (action_follow_url_schemes !=  null)
             return action_follow_url_schemes.get(schema);

        if (tags != null) {
            boolean any = false;
            for (String storage : tags) {
                if (storage.equals(tag)) {
                    if (action_follow_url_schemes !=  null)
                        return action_follow_url_schemes.get(schema);
                }
                else if (storage.equals("*"))
                    any = true;
            }

            if (any) {
                if (action_follow_url_schemes !=  null)
                    return action_follow_url_schemes.get(schema);
            }
        }

        return null;
    }
}

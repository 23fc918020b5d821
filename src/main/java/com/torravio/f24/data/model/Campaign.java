/*
 * Groups a campaign's ad assets and placements and answers tag-based queries by scanning
 * assets.list in order, using the first AdvertsingData whose lookup matches. Assets are matched
 * through their own tag rules, so a wildcard asset listed earlier shadows a more specific one
 * listed later. user_info holds JSON text that Gson parses on every call, either loosely into a
 * map or into CampaignUserInfo. Placement queries fall back to PlacementData defaults when no
 * placement tag matches.
 */
package com.torravio.f24.data.model;

import com.torravio.f24.data.model.JsonResponse.AdAssetList;
import com.torravio.f24.data.model.JsonResponse.AdPlacementList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.list.section.Competition;

import java.lang.reflect.Type;
import java.util.HashMap;

public class Campaign extends Competition {

    public String user_info;
    public String name;
    public int refresh_rate;

    public AdAssetList assets;
    public AdPlacementList placements;

    public HashMap<String, Object> getExtraInfo() {
        return getExtraInfo(null);
    }

    /**
     * Typed parse of the campaign-level user_info only; Gson returns null when user_info is null.
     */
    public CampaignUserInfo getExtraInfoObject() {
        Gson gson = new Gson();
        Type hashmapType = new TypeToken<CampaignUserInfo>() {}.getType();
        return gson.fromJson(user_info, hashmapType);
    }

    /**
     * The first asset whose extra-info tag matches resource supplies the JSON. If that asset has
     * no user_info, or no asset matches, the campaign's own user_info is used. Values come back as
     * Gson's loose types, such as Double for numbers and LinkedTreeMap for objects.
     */
    public HashMap<String, Object> getExtraInfo(String resource) {

        String userInfo = null;
        if (resource != null && assets != null && assets.list != null) {
            for (AdvertsingData item : assets.list) {
                if (item.getExtraInfoTag(resource) != null) {
                    userInfo = item.getExtraInfo();
                    break;
                }
            }
        }

        if (userInfo == null)
            userInfo = user_info;

        if (userInfo != null) {
            Gson gson = new GsonBuilder().create();
            HashMap<String, Object> userData = gson.fromJson(userInfo, HashMap.class);
            return userData;
        }
        else
            return null;
    }

    /**
     * Index 1 on the matching asset selects its action tracking URLs.
     */
    public String[] getActionTrackingUrls(String tag) {

        if (assets != null && assets.list != null) {
            for (AdvertsingData item : assets.list) {
                if (item.getResourceTag(tag) != null)
                    return item.getTrackingUrls(1);
            }
        }
        return null;
    }

    /**
     * Matches by the resolved resource string rather than by tag, comparing it against getResource
     * of each asset.
     */
    public String[] getResourceTrackingUrls(String resource) {

        if (assets != null && assets.list != null) {
            for (AdvertsingData item : assets.list) {
                String itemResource = item.getResource();

                if (itemResource != null && itemResource.equals(resource))
                    return item.getTrackingUrls(0);
            }
        }
        return null;
    }

    public String getAssetData(String tag) {

        if (assets != null && assets.list != null) {
            for (AdvertsingData item : assets.list) {
                if (item.getResourceTag(tag) != null)
                    return item.getResource();
            }
        }

        return null;
    }

    /**
     * url must be non-null once any asset has a "url" schema for resource, since contains is
     * called on it.
     */
    public boolean checkUrlToOpen(String resource, String url) {
        if (assets != null && assets.list != null) {
            for (AdvertsingData item : assets.list) {
                String checkUrl = item.getUrlFromSchema(resource, "url");
                if (checkUrl != null && url.contains(checkUrl))
                    return true;
            }
        }

        return false;
    }

    public String getOnClickUrl(String publisher, String tag) {

        if (assets != null && assets.list != null) {
            for (AdvertsingData item : assets.list) {
                if (item.getResourceTag(tag) != null)
                    return item.getOnClickUrl(publisher);
            }
        }

        return null;
    }

    public String getOnClickUrl(String tag) {

        if (assets != null && assets.list != null) {
            for (AdvertsingData item : assets.list) {
                if (item.getResourceTag(tag) != null)
                    return item.getOnClickUrl();
            }
        }

        return null;
    }

    /**
     * The second element is the matched tag, which is either the requested tag or "*" for a
     * wildcard match.
     */
    public String[] getAssetKey(String tag) {

        if (assets != null && assets.list != null) {
            for (AdvertsingData item : assets.list) {
                if (item.getResourceTag(tag) != null)
                    return new String[]{item.getResourceKey(), item.getResourceTag(tag)};
            }
        }

        return null;
    }

    /**
     * Accepts wildcard matches and returns -1 when no asset matches.
     */
    public int getType(String tag) {
        if (assets != null && assets.list != null) {
            for (AdvertsingData item : assets.list) {
                int ret = item.getType(tag);
                if (ret != -1)
                    return ret;
            }
        }
        return -1;
    }

    /**
     * The tag "odds" is looked up as "details". tag must be non-null because equals is called on
     * it directly.
     */
    public int getPlacementPosition(String tag) {

        if (tag.equals("odds"))
            tag = "details";

        if (placements !=  null && placements.list != null) {
            for (PlacementData placement : placements.list) {
                if (placement.getTag() != null && placement.getTag().equals(tag))
                    return placement.getPosition();
            }
        }

        return PlacementData.defaultPosition();
    }

    /**
     * No "odds" aliasing here, unlike getPlacementPosition.
     */
    public boolean isPlacementSticky(String tag) {

        if (placements !=  null && placements.list != null) {
            for (PlacementData placement : placements.list) {
                if (placement.getTag() != null && placement.getTag().equals(tag))
                    return placement.isSticky();
            }
        }

        return PlacementData.defaultSticky();
    }

    /**
     * Always returns false, whatever the tag.
     */
    public boolean isInternalUrl(String tag) {

        return false;
    }

    /**
     * Returns the first non-null schema value across assets, so an asset whose tag matches but
     * lacks the schema is skipped.
     */
    public String getUrlFromSchema(String resource, String schema) {

        if (assets != null && assets.list != null) {
            for (AdvertsingData item : assets.list) {
                String ret = item.getUrlFromSchema(resource, schema);
                if (ret != null)
                    return ret;
            }
        }

        return null;
    }

    /**
     * Exact tag matches only, and returns 0 rather than -1 when no asset matches.
     */
    public int getType(String tag, boolean boll) {
        if (assets != null && assets.list != null) {
            for (AdvertsingData item : assets.list) {
                int ret = item.getType(tag, boll);
                if (ret != -1)
                    return ret;
            }
        }

        return 0;
    }
}

package com.torravio.f24.data.model;

import com.torravio.f24.TorravioLibs.a.c_2;
import com.torravio.f24.data.model.JsonResponse.AdAssetList;
import com.google.gson.e;

import java.util.HashMap;

public class Campaign_ extends c_2 {

    public String name;
    public int type_id;
    public AdAssetList assets;
    public String user_info;
    public int refresh_rate;

    /**
     * The loop does not stop at a match, so when several assets carry the tag, the extra info of
     * the last matching asset is used. Returns null only when neither an asset nor user_info gives
     * any data.
     */
    public HashMap<String, Object> getExtraInfo(String tag) {
        String data = null;

        if (assets != null && assets.list != null) {
            for (AdvertsingData ad : assets.list) {
                if (ad.getExtraInfoTag(tag) != null) {
                    data = ad.getExtraInfo();
                }
            }
        }

        // Se non esiste una extra info nella campagna cerco nelle info generiche
        if (data == null) data = user_info;

        // The data text is turned into a HashMap here; it is only parsed when some text was found.
        return (data != null) ? new e().a().a(data, HashMap.class) : null;
    }


    /**
     * The first asset whose resource tag matches wins; later matches are ignored.
     */
    public String getAssetUrl(String tag) {
        if (assets != null && assets.list != null) {
            for (AdvertsingData ad : assets.list) {
                if (ad.getResourceTag(tag) != null) {
                    return ad.getResource();
                }
            }
        }

        return null;
    }


    /**
     * Restituisce l'url per l'azione del click al banner
     * @param tag Tag dell'asset
     */
    public String getOnClickUrl(String tag) {
        if (assets != null && assets.list != null) {
            for (AdvertsingData ad : assets.list) {
                if (ad.getResourceTag(tag) != null) {
                    return ad.getOnClickUrl();
                }
            }
        }

        return null;
    }


    /**
     * Restituisce l'url per il tracking.
     * @param accessType 0 per confrontare con la risorsa, altrimenti con l'url del click.
     * @param callerUrl Url da confrontare.
     * @return Ritorna null se non si è trovata la corrispondenza
     */
    public String[] getTrackingUrl(int accessType, String callerUrl) {
        // Stays null, so null is returned when no asset matches or there are no assets.
        String[] trackings = null;

        if (assets != null && assets.list != null) {
            for (AdvertsingData ad : assets.list) {
                // Any nonzero accessType selects the click url comparison and is passed on
                // unchanged.
                if (accessType == 0) {
                    if (ad.getResource().equals(callerUrl))
                        return ad.getTrackingUrls(accessType);
                }
                else {
                    if (ad.getOnClickUrl().equals(callerUrl))
                        return ad.getTrackingUrls(accessType);
                }
            }
        }

        return trackings;
    }



    public String[] getAssetKey(String tag) {
        if (assets != null && assets.list != null) {
            for (AdvertsingData ad : assets.list) {
                if (ad.getResourceTag(tag) != null) {
                    // Element 0 is the resource key and element 1 the matched tag value, from the
                    // first matching asset.
                    return new String[] {ad.getResourceKey(), ad.getResourceTag(tag)};
                }
            }
        }

        return null;
    }

}

/*
 * Describes an ad placement by publisher, placement and account ids, plus a label, an optional
 * prefix and a master flag. The constructor combines these, together with the optional
 * lastUpdated, extras, url, keywords and tag fields, into one slash-separated cache key. equals,
 * hashCode and toString all read that single string, so two configs match exactly when their keys
 * match. Shared preset instances cover banner, video, rewarded, interstitial, native and in-app
 * bidding placements.
 */
package ads.bidding;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Ad placement configuration, compared by a key built from its fields.
 */

public class BidderConfig {

    private long publisherId;
    private String placementId;
    private long accountId;
    /**
     * Starts at -1 and is written into every key, so it takes part in equality like the ids do.
     */
    private long lastUpdated = -1L;
    private String cacheKey = "";
    /**
     * These four optional fields are null by default and add a key segment, in their toString
     * form, only when they are non-null.
     */
    private Map extras = null;
    private URL url = null;
    private List keywords = null;
    private List buildKey = null;
    private final String label;
    private final String prefix;
    private boolean isMaster;

    /**
     * With an empty label and a null prefix, this key is 104808/-1/663262/15140//master. The empty
     * label leaves two adjacent slashes, and the null prefix adds nothing.
     */
    public static final BidderConfig BANNER_SLOT_M = new BidderConfig(104808, "663262", 15140, "", null, true);
    public static final BidderConfig BANNER_SLOT_N = new BidderConfig(104808, "663530", 15140, "", null, true);
    public static final BidderConfig BANNER_SLOT_O = new BidderConfig(104808, "977588", 15140, "", null, true);
    public static final BidderConfig BANNER_SLOT_P = new BidderConfig(104808, "663531", 15140, "", null, true);

    public static final BidderConfig VIDEO_SLOT_Q = new BidderConfig(104808, "663264", 12167, "", null, true);
    public static final BidderConfig VIDEO_SLOT_R = new BidderConfig(104808, "977590", 12167, "", null, true);
    public static final BidderConfig VIDEO_SLOT_S = new BidderConfig(104808, "977595", 12167, "", null, true);

    public static final BidderConfig REWARDED_VIDEO_CONFIG = new BidderConfig(104808, "795153", 12167, "rewardedvideo", null, true);


    public static final BidderConfig INTERSTITIAL_SLOT_U = new BidderConfig(104808, "977584", 15140, "", null, true);
    public static final BidderConfig INTERSTITIAL_SLOT_V = new BidderConfig(104808, "977585", 15140, "", null, true);

    public static final BidderConfig NATIVE_SLOT_W = new BidderConfig(104808, "720265", 15140, "", null, true);
    public static final BidderConfig NATIVE_SLOT_X = new BidderConfig(104808, "977587", 15140, "", null, true);
    public static final BidderConfig NATIVE_SLOT_Y = new BidderConfig(104808, "692588", 15140, "", null, true);


    /**
     * These three share placement and account ids and differ only in label, yet their keys, and so
     * their equality, still keep them apart.
     */
    public static final BidderConfig BANNER_INAPP_BIDDING = new BidderConfig(104808, "1160279", 85867, "banner-inapp-bidding", null, true);
    public static final BidderConfig INTERSTITIAL_INAPP_BIDDING = new BidderConfig(104808, "1160279", 85867, "interstitial-inapp-bidding", null, true);
    public static final BidderConfig REWARDED_INAPP_BIDDING = new BidderConfig(104808, "1160279", 85867, "rewarded-inapp-bidding", null, true);

    public BidderConfig(long publisherId, String placementId, long accountId, String label, String prefix) {
        // Defaults isMaster to true, which puts the segment master into the key instead of slave.
        this(publisherId, placementId, accountId, label, prefix, true);
    }

    public BidderConfig(long publisherId, String placementId, long accountId, String label, String prefix, boolean isMaster) {
        this.publisherId = publisherId;
        this.placementId = placementId;
        this.accountId = accountId;
        this.label = label;
        this.isMaster = isMaster;
        this.prefix = prefix;
        // Must run after every field the key reads has been assigned. The key is never rebuilt
        // afterwards, so it keeps the values present at construction.
        buildCacheKey();
    }

    private void buildCacheKey() {
        cacheKey = publisherId + "/" + lastUpdated + "/" + placementId + "/" + accountId + "/" + label
                + "/" + (isMaster ? "master" : "slave") + (prefix != null ? "/" + prefix : "")
                + (extras != null ? "/" + extras : "") + (url != null ? "/" + url : "")
                + (keywords != null ? "/" + keywords : "") + (buildKey != null ? "/" + buildKey : "");
    }

    public URL getUrl() {
        return url;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getLabel() {
        return label;
    }

    public Map getExtras() {
        return extras;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BidderConfig) {
            // Equality depends only on the key string, so two separately built configs with the
            // same values are equal. hashCode hashes that same string, which keeps hash-based
            // collections consistent.
            return cacheKey.equals(((BidderConfig) obj).cacheKey);
        }
        return false;
    }

    public String getPlacementId() {
        return placementId;
    }

    public List getKeywords() {
        return keywords;
    }

    public List getTags() {
        return buildKey;
    }

    @Override
    public int hashCode() {
        return cacheKey.hashCode();
    }

    public long getPublisherId() {
        return publisherId;
    }

    public String getPrefix() {
        return prefix;
    }

    public boolean isMaster() {
        return isMaster;
    }

    public boolean hasPlacementId() {
        // Returns false for both a null and an empty placement id.
        return placementId != null && !placementId.isEmpty();
    }

    @Override
    public String toString() {
        return cacheKey;
    }
}

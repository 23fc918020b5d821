/*
 * Mutable ad data record that implements AdSource by returning itself from getAdData, so a caller
 * holding only the interface can still reach the concrete getters and setters. Fields start at
 * fixed defaults and are filled in through setters after construction. No getter derives,
 * validates or copies anything; each returns the stored value directly.
 */
package ads.bidding;

import java.util.ArrayList;
import java.util.HashMap;

import assets.AdAsset;
import components.AdComponent;
import formats.FormatSpec;

public class AdPayload implements AdSource {
    /**
     * Raw list that stays null until setItems is called; getItems hands back this same reference.
     */
    private ArrayList items = null;
    private String errorMessage = null;
    private String requestId;
    /**
     * Starts as UNKNOWN rather than null, so getAdType gives a non-null value unless setAdType is
     * later given null.
     */
    private AdFormat adType = AdFormat.UNKNOWN;
    private int id;
    /**
     * Retry count and timeout both start at 0, and their setters accept any int without a range
     * check.
     */
    private int retryCount = 0;
    private int timeout = 0;
    private String adUnit;
    private AdComponent component;
    /**
     * Title and subtitle start as empty strings, so readers see "" rather than null unless a
     * setter stores null.
     */
    private String subtitle = "";
    private String title = "";
    private HashMap extras;
    private AdAsset [] assets;


    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public ArrayList getItems() {
        return items;
    }

    @Override
    public HashMap getParams() {
        return null;
    }

    @Override
    public AdFormat getAdType() {
        return adType;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public FormatSpec getFormat() {
        return null;
    }

    @Override
    public AdPayload getAdData() {
        // Returns this instance, so the AdSource view and the payload share all state and later
        // setter calls show up through both.
        return this;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public AdComponent getComponent() {
        return component;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public HashMap getExtras() {
        return extras;
    }

    public AdAsset[] getAssets() {
        return assets;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setAdType(AdFormat adType) {
        this.adType = adType;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExtras(HashMap extras) {
        this.extras = extras;
    }

    public void setAssets(AdAsset[] assets) {
        this.assets = assets;
    }
}

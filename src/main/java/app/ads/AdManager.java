/*
 * Turns the current Campaign into views for ad placements and reports ad activity to the
 * campaign's tracking URLs. For each placement, bindView shows an image banner, a WebView, a
 * Google Mobile Ads AdView or a sticky banner view. It reuses WebView clients keyed by asset data
 * and AdView entries keyed by asset key. Link clicks, banner taps and ad opens go through
 * handleUrl, onBannerClick and the AdListener, which open the target and then call trackActions.
 * setCampaign swaps in a new campaign, invalidates cached entries whose key changed and schedules
 * message 3000 on the main handler after the refresh rate. Going to the background pauses the
 * AdViews and cancels that message; returning to the foreground schedules it for whatever time is
 * left.
 */
package app.ads;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torravio.f24.R;
import com.torravio.f24.data.model.AdvertsingData;
import com.torravio.f24.data.model.BettingChannel;
import com.torravio.f24.data.model.Campaign;
import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.OddInterface;
import com.torravio.f24.data.model.PlacementData;
import com.torravio.f24.ui.app.AppConstants;
import com.torravio.f24.ui.app.F24;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.core.AppConfig;
import app.core.AppHolder;
import images.ImageLoader;
import app.messaging.MessageStatus;
import app.list.section.MessageFactory;
import app.state.AppServices;
import app.state.PushService;
import app.util.AppUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The constructor registers this object with the AppConfig singleton, so it receives
 * onBecameBackground and onBecameForeground.
 */
public class AdManager implements AppConfig.AdLifecycleListener {

    /**
     * Used only by showInterstitial, to read the fullscreen placement's position bitmask and its
     * type.
     */
    private static final String PLACEMENT_FULL = "full";
    /**
     * Package-visible so AdPlacementGroup can build its slots for this placement; setCampaign also
     * compares this placement's publisher id across a campaign swap.
     */
    static final String PLACEMENT_MAIN = "main";

    public BettingChannel channel;

    public AdManager() {
        AppConfig.getInstance().addListener(this);
        // Starts at zero rather than null because onBecameForeground unboxes lastRefresh in a
        // subtraction, and a null Long would throw there.
        lastRefresh = 0L;
    }

    /**
     * Sends each action tracking URL that the campaign lists for the key through PushService.
     * Callers pass a placement name; AdWebViewClient passes its currentUrl, which also holds a
     * placement name. Does nothing when there is no campaign or no list.
     */
    public void trackActions(String placement) {
        Object o = lock;
        synchronized (o) {
            if (campaign != null) {
                final String[] list = campaign.getActionTrackingUrls(placement);
                if (list != null) {
                    int i = 0;
                    int length = list.length;
                    while (i < length) {
                        PushService.getInstance().trackUrl(list[i]);
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Like trackActions, but sends the campaign's resource tracking URLs for the given key;
     * onAssetLoaded passes an asset data string or an AdMob asset key here.
     */
    public void trackResources(String placement) {
        Object o = lock;
        synchronized (o) {
            String[] list;
            if (campaign != null) {
                list = campaign.getResourceTrackingUrls(placement);
                if (list != null) {

                    int i = 0;
                    int length = list.length;
                    while (i < length) {
                        PushService.getInstance().trackUrl(list[i]);
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Called with the asset's resource (its data or key), which trackResources matches against
     * the campaign's resources to find their tracking URLs.
     */
    public void onAssetLoaded(String assetData) {
        trackResources(assetData);
        // Notify that ad data is ready
        AppServices.getInstance().getNotifier().post(MessageStatus.NTFY_MSG_STATUS_DATA_READY,
                MessageFactory.emptyResult(26, DATA_TYPES.AD_TYPE));
    }

    /**
     * One client exists per asset data string, stored in webViews. It sends link navigation out of
     * the WebView and reports the first finished page load.
     */
    class AdWebViewClient extends WebViewClient {
        /**
         * Holds the placement name set by setupWebView, not the page URL; it is the key for every
         * campaign lookup and for trackActions.
         */
        String currentUrl;
        /**
         * Makes onAssetLoaded fire at most once per client, because onPageFinished can run again
         * for redirects and later navigations.
         */
        boolean loaded = false;
        String assetData;
        /**
         * Cleared by markWebViewsStale when the campaign is replaced; getWebView sets it again and
         * notifies at once.
         */
        boolean notifyOnFinish;
        WebView webView;

        public AdWebViewClient(String pathAssetData, boolean notifyLoading, WebView view) {
            assetData = pathAssetData;
            notifyOnFinish = notifyLoading;
            webView = view;

        }

        public boolean handleUrl(WebView view, String url) {

            // Requires campaign to be non-null; the client only exists after setupWebView found a
            // campaign.
            if (campaign.checkUrlToOpen(currentUrl, url)) {
                if (!campaign.isInternalUrl(currentUrl))
                    AppUtils.openUrl(url);
                else
                    AppUtils.openBrowser(url);
                trackActions(currentUrl);
                return true;
            }

            final Uri data = Uri.parse(url);
            final String scheme = data.getScheme();
            String urlSc = campaign.getUrlFromSchema(currentUrl, scheme);

            if (urlSc != null) {
                urlSc = url.replace(scheme, urlSc);
                if (!campaign.isInternalUrl(currentUrl))
                    AppUtils.openUrl(urlSc);
                else
                    AppUtils.openBrowser(urlSc);
                trackActions(currentUrl);
                return true;
            }
            return false;
        }

        public void setCurrentUrl(String url) {
            this.currentUrl = url;
        }

        public void setNotifyOnFinish(boolean notify) {
            notifyOnFinish = notify;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Without this guard, every later navigation inside the ad would post another
            // data-ready notification and send the resource tracking URLs again.
            if (!loaded) {
                loaded = true;
                if (notifyOnFinish)
                    onAssetLoaded(assetData);
            }
            AppUtils.logDebug("WEBVIEW: scree" + Integer.valueOf(F24.getInstance().getScreenWidth()).toString() + " width " +
                    Integer.valueOf(view.getWidth()).toString() + " height: " + Integer.valueOf(view.getHeight()).toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppUtils.logDebug("WEBVIEW " + url);
        }

        /**
         * The String overload is used by older WebView versions and the WebResourceRequest
         * overload by newer ones; both go through handleUrl so behaviour is the same.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        }
    }

    /**
     * Guards campaign and both view caches in the synchronized methods; Java monitors are
     * reentrant, so these locked methods can call one another, as bindView does with getWebView
     * and getAdView.
     */
    Object lock = new Object();
    /**
     * Null until the first setCampaign with a non-null campaign; most readers check for null
     * first.
     */
    public Campaign campaign;
    boolean dirty = false;
    /**
     * Wall-clock milliseconds of the last setCampaign call; onBecameForeground subtracts it from
     * the current time to find how much of the refresh interval is left.
     */
    Long lastRefresh;
    /**
     * Maps AdMob asset key to AdEntry; it is created on first use in getAdView.
     */
    HashMap adViews;
    /**
     * Maps asset data (a URL or an HTML string) to the AdWebViewClient that holds its WebView, so
     * identical content reuses one WebView.
     */
    HashMap webViews;

    /**
     * Returns the cached AdView for the placement's asset key. It builds a new one when no entry
     * exists or refreshEntries dropped the view. A view paused by pauseAll is resumed first.
     * Returns null when the placement has no asset key.
     */
    public AdView getAdView(String placement) {
        Object o = lock;
        synchronized (o) {
            if (adViews == null)
                adViews = new HashMap();
            // A null asset key is a valid HashMap key here and simply finds nothing, so control
            // reaches createAdView, which returns null.
            AdEntry entry = (AdEntry) adViews.get(getAssetKey(placement));
            if ((entry == null) || (entry.view == null)) {
                entry = createAdView(placement);
                if (entry == null)
                    return null;
            } else {
                if (entry.paused) {
                    entry.paused = false;
                    entry.view.resume();
                }
            }
            // createAdView returns null when there is no asset key, and null is returned above.
            return entry.view;
        }
    }

    public int getPlacement(String placement) {
        if (campaign != null)
            return campaign.getPlacementPosition(placement);
        return PlacementData.defaultPosition();
    }

    /**
     * Expects campaign to be set; only the first of the campaign's keys is used. Returns null when
     * the placement has none.
     */
    String getAssetKey(String placement) {
        String[] keys = campaign.getAssetKey(placement);
        if (keys == null) return null;
        return keys[0];
    }

    public HashMap getExtraInfoMap() {
        if (campaign == null) return null;
        return campaign.getExtraInfo();
    }

    public HashMap getExtraInfo(String placement) {
        Object o = lock;
        synchronized (o) {
            if (campaign == null) return null;
            return campaign.getExtraInfo(placement);
        }
    }

    /**
     * Any exception, such as a missing campaign or extra-info object, yields null rather than
     * reaching the caller.
     */
    public OddInterface getOdds() {
        try {
            return campaign.getExtraInfoObject().assets;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reuses the WebView whose client is cached under this placement's asset data; otherwise
     * builds one with the application context through setupWebView. That call can return null when
     * the placement has no asset data.
     */
    public WebView getWebView(String placement, int assetType) {
        Object o = lock;
        synchronized (o) {
            if (webViews == null) {
                webViews = new HashMap();
            }

            String assetData = campaign.getAssetData(placement);
            AdWebViewClient client = (AdWebViewClient) webViews.get(assetData);
            if (client == null) {
                return setupWebView(new WebView(AppHolder.getInstance().getApplicationContext()), placement, assetType);
            }

            // A reused client marked stale by setCampaign has already set loaded, so
            // onPageFinished would not notify again; the notification is sent here instead, once
            // per campaign swap.
            if (!client.notifyOnFinish) {
                client.setNotifyOnFinish(true);
                onAssetLoaded(assetData);
            }
            return client.webView;
        }
    }

    /**
     * False when there is no campaign or the campaign reports type -1 for the placement.
     */
    public boolean hasType(String placement) {
        boolean has = true;
        int type;

        if (campaign != null)
            type = campaign.getType(placement);
        else type = -1;
        if (type == -1)
            has = false;
        return has;
    }

    /**
     * Builds an AdView that uses the asset key as its ad unit ID and starts loading it. The new
     * entry replaces any earlier entry for that key. Relies on getAdView having created adViews.
     * Returns null when the placement has no asset key.
     */
    public AdEntry createAdView(final String placement) {
        Object o = lock;
        synchronized (o) {
            AdView av;
            final String assetKey = getAssetKey(placement);
            if (assetKey == null)
                return null;
            // The completion listener is empty, so the load below goes ahead without waiting for
            // initialization to finish.
            MobileAds.initialize(AppHolder.getInstance().getApplicationContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            av = new AdView(AppHolder.getInstance().getApplicationContext());
            av.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            av.setAdSize(AdSize.SMART_BANNER);
            av.setAdUnitId(assetKey);

            AdRequest adRequest = new AdRequest.Builder().build();
            // A finished load reports the asset key to trackResources and posts data-ready;
            // opening the ad counts as an action for the placement.
            av.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    onAssetLoaded(assetKey);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    trackActions(placement);
                }
            });
            av.loadAd(adRequest);
            AdEntry entry = new AdEntry();
            entry.paused = false;
            entry.view = av;
            entry.assetKey = assetKey;
            adViews.put(assetKey, entry);
            return entry;
        }

    }

    /**
     * Loads the placement's asset data as an image URL into iv, with this manager set as the
     * shared loader's callback first; does nothing without a campaign or URL.
     */
    public void loadBanner(ImageView iv, String placement) {
        Object o = lock;
        synchronized (o) {
            if (campaign == null)
                return;
            final String url = campaign.getAssetData(placement);
            if (url != null) {
                final ImageLoader loader = AppServices.getInstance().getImageLoader();
                loader.setCallback(this);
                loader.load(url, iv);
            }
        }
    }

    /**
     * Sets up the WebView and registers its client under the asset data before loading. An initial
     * scale of 1 with overview mode and a wide viewport shows the whole page width. JavaScript is
     * on and caching is off, so every load fetches fresh content. For TYPE_WEBCONTENT the asset
     * data is loaded as HTML; for any other type it is loaded as a URL. Returns null when there is
     * no campaign or asset data.
     */
    WebView setupWebView(WebView wv, String placement, int selectedTab) {
        Object o = lock;
        synchronized (o) {
            if (campaign == null) return null;
            String assetData = campaign.getAssetData(placement);
            if (assetData == null) return null;
            if (webViews == null)
                webViews = new HashMap();
            wv.setInitialScale(1);
            wv.getSettings().setLoadWithOverviewMode(true);
            wv.getSettings().setUseWideViewPort(true);
            wv.getSettings().setJavaScriptEnabled(true);
            AdWebViewClient c = new AdWebViewClient(assetData, true, wv);
            // The placement name becomes currentUrl so handleUrl looks up this placement's click
            // rules and tracking.
            c.setCurrentUrl(placement);
            webViews.put(assetData, c);
            wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            wv.setWebViewClient(c);

            if (selectedTab == AdvertsingData.TYPE_WEBCONTENT)
                wv.loadData(assetData, "text/html", null);
            else
                wv.loadUrl(assetData);
            wv.setVisibility(View.VISIBLE);
            return wv;
        }
    }

    @Override
    public void onBecameBackground() {
        // Pauses every AdView and drops the pending 3000 message, so no campaign request is
        // scheduled while the app is in the background.
        pauseAll();
        AppHolder.mainHandler.removeMessages(3000);
    }

    public boolean isSticky(String placement) {
        if (campaign != null)
            return campaign.isPlacementSticky(placement);
        return PlacementData.defaultSticky();
    }

    @Override
    public void onBecameForeground() {

        // Posts data-ready so placements rebind, then schedules message 3000 for the rest of the
        // refresh interval. For example, a 60 s rate with 45 s since setCampaign gives 60000 −
        // 45000 = 15000 ms. At 70 s the result is negative, so it is sent at once. Without a
        // campaign it is also sent at once.
        if (F24.inForeground) {
            AppServices.getInstance().getNotifier().post(MessageStatus.NTFY_MSG_STATUS_DATA_READY,
                    MessageFactory.emptyResult(26, DATA_TYPES.AD_TYPE));
            long delta = Long.valueOf(System.currentTimeMillis()) - lastRefresh;
            if (campaign != null) {
                long refresh = campaign != null ? campaign.refresh_rate : 60;
                refresh *= 1000;
                refresh -= delta;
                if (refresh > 0)
                    AppHolder.sendMessage(AppHolder.mainHandler, 3000, 0, 0, 0, refresh);
                else
                    AppHolder.sendMessage(AppHolder.mainHandler, 3000, 0, 0, 0, 0);
            } else
                AppHolder.sendMessage(AppHolder.mainHandler, 3000, 0, 0, 0, 0);
        }
    }

    public boolean hasClickUrl(String placement) {
        return campaign != null && (campaign.getOnClickUrl(placement) != null);
    }

    /** Asks the server for the campaign again (the main handler's 3000 refresh and each return to the foreground). */
    public void refresh() {
        sendAdId();
    }

    public void sendAdId() {
        PushService.getInstance().requestCampaign(AppServices.getInstance().getApplicationInfo().getAdId());
    }

    /**
     * Opens the placement's click URL with openBrowser when the campaign marks the placement
     * internal, otherwise with openUrl, then tracks actions; does nothing without a click URL.
     */
    public void onBannerClick(String placement) {
        if (hasClickUrl(placement)) {
            final String data = campaign.getOnClickUrl(placement);
            if (data != null) {
                if (!campaign.isInternalUrl(placement))
                    AppUtils.openUrl(data);
                else
                    AppUtils.openBrowser(data);
                trackActions(placement);
            }
        }
    }

    /**
     * Marks every entry paused, even one whose view was dropped, so getAdView knows to call resume
     * on the next bind.
     */
    void pauseAll() {
        if (adViews != null) {
            for (Map.Entry entry : (Set<Map.Entry>) adViews.entrySet()) {
                AdEntry view = (AdEntry) entry.getValue();
                if (view.view != null)
                    view.view.pause();
                view.paused = true;
            }
        }
    }

    /**
     * Checks each cached entry against the incoming campaign, using the map key as the lookup. The
     * entry is kept when the new first key equals its stored assetKey, e.g. "k1" and "k1". It is
     * removed when that first key is null. In every other case (no new campaign, no keys, or "k1"
     * becoming "k2") its view is dropped and it is marked paused, so getAdView builds a fresh one.
     */
    void refreshEntries(Campaign newCampaign) {
        if (adViews != null) {
            for (Iterator iterator = adViews.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                AdEntry view = (AdEntry) entry.getValue();
                String place = (String) entry.getKey();
                if (newCampaign != null) {
                    String[] newKey = newCampaign.getAssetKey(place);
                    if (newKey != null) {
                        String key = newKey[0];
                        if (key == null) {
                            // Removing through the iterator is what keeps the loop valid; removing
                            // from the map directly during the loop would throw
                            // ConcurrentModificationException.
                            iterator.remove();
                            continue;
                        }
                        if (key.equals(view.assetKey))
                            continue;
                    }
                }
                view.view = null;
                view.paused = true;
            }
        }
    }

    /**
     * Preloads through the shared image loader the image for every banner-type asset in campaign's
     * asset list; needs a non-null campaign, which setCampaign checks before calling.
     */
    void preloadBanners() {
        if (campaign.assets != null) {
            final AdvertsingData[] list = campaign.assets.list;
            if (list != null) {
                for (AdvertsingData data : list) {
                    if (data.getType() == AdvertsingData.TYPE_BANNER)
                        AppServices.getInstance().getImageLoader().preload(data.getResource());
                }
            }
        }
    }

    /**
     * Stops a page that finishes later from announcing itself for the replaced campaign;
     * getWebView turns notification back on when the WebView is reused.
     */
    void markWebViewsStale() {
        if (webViews != null) {
            for (String keys : (Set<String>) webViews.keySet()) {
                AdWebViewClient c = (AdWebViewClient) webViews.get(keys);
                c.setNotifyOnFinish(false);
            }
        }
    }

    /**
     * Shows the one child container that matches the placement's type and hides the others,
     * guarding each lookup because a layout may lack some of them. Returns false only when there
     * is no campaign or the type is -1. Unknown types still return true, showing the placeholder.
     */
    public boolean bindView(String placement, RelativeLayout adlayout) {
        final String place = placement;
        synchronized (lock) {
            int selectedTab;
            if (campaign != null)
                selectedTab = campaign.getType(placement);
            else selectedTab = -1;
            if (selectedTab == -1) {
                return false;
            }

            ImageView iv = (ImageView) adlayout.findViewById(R.id.my_image_view);
            RelativeLayout wv = (RelativeLayout) adlayout.findViewById(R.id.my_web_view);
            RelativeLayout lv = (RelativeLayout) adlayout.findViewById(R.id.adContainer);
            FrameLayout admobLayout = (FrameLayout) adlayout.findViewById(R.id.my_admob_view);
            FrameLayout adtptrLayout = (FrameLayout) adlayout.findViewById(R.id.my_addptr_view);
            ImageView ln = (ImageView) adlayout.findViewById(R.id.adPlaceholder);

            AppUtils.logDebug("ADVERTISING LOAD " + placement);

            // The placeholder stays visible under the image while the banner loads.
            if (selectedTab == AdvertsingData.TYPE_BANNER) {

                if (lv != null) lv.setVisibility(View.VISIBLE);
                if (ln != null) ln.setVisibility(View.VISIBLE);
                if (admobLayout != null) {
                    admobLayout.setVisibility(View.GONE);
                }
                if (wv != null) wv.setVisibility(View.GONE);
                if (adtptrLayout != null) adtptrLayout.setVisibility(View.GONE);

                if (iv != null) {

                    iv.setVisibility(View.VISIBLE);
                    if (hasClickUrl(placement)) {
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBannerClick(place);

                            }
                        });
                    }
                    loadBanner(iv, placement);
                }
                return true;
            }
            if ((selectedTab == AdvertsingData.TYPE_WEBVIEW) || (selectedTab == AdvertsingData.TYPE_WEBCONTENT)) {

                if (lv != null) {
                    lv.setVisibility(View.VISIBLE);
                }
                if (ln != null) ln.setVisibility(View.GONE);

                if (admobLayout != null) admobLayout.setVisibility(View.GONE);
                if (iv != null) iv.setVisibility(View.GONE);
                if (adtptrLayout != null) adtptrLayout.setVisibility(View.GONE);
                if (wv != null) {
                    wv.setVisibility(View.VISIBLE);
                    View v = getWebView(placement, selectedTab);
                    if (v != null) {
                        // A view that still has a parent cannot be added to another ViewGroup
                        // (Android throws IllegalStateException), so the cached WebView is
                        // detached from its previous container first.
                        ViewGroup vg = (ViewGroup) (v.getParent());
                        if (vg != null)
                            vg.removeView(v);
                        wv.addView(v);
                    }
                }
                return true;
            }

            if (selectedTab == AdvertsingData.TYPE_ADMOB) {
                if (lv != null) {
                    lv.setVisibility(View.VISIBLE);
                }
                if (iv != null) iv.setVisibility(View.GONE);
                if (wv != null) wv.setVisibility(View.GONE);
                if (ln != null) ln.setVisibility(View.GONE);
                if (adtptrLayout != null) adtptrLayout.setVisibility(View.GONE);

                if (admobLayout != null) {

                    admobLayout.setVisibility(View.VISIBLE);
                    AdView admobView = getAdView(placement);
                    if (admobView != null) {
                        // The container takes the AdView's layout height, which createAdView set
                        // to MATCH_PARENT.
                        AppUtils.setViewHeight(lv, admobView.getLayoutParams().height);
                        ViewGroup vg = (ViewGroup) admobView.getParent();
                        if (vg != null) vg.removeView(admobView);
                        admobLayout.addView(admobView);
                    }
                }
                return true;
            }
            if (selectedTab == AdvertsingData.TYPE_ADAPPTR) {
                if (lv != null) {
                    lv.setVisibility(View.VISIBLE);
                }
                if (iv != null) iv.setVisibility(View.GONE);
                if (wv != null) wv.setVisibility(View.GONE);
                if (ln != null) ln.setVisibility(View.GONE);
                if (admobLayout != null) {
                    admobLayout.setVisibility(View.GONE);

                    if (adtptrLayout != null) adtptrLayout.setVisibility(View.VISIBLE);
                    // The view comes from the app's sticky banner, is detached from any old
                    // parent, and is centered at wrap-content size; the container is tinted
                    // greyHeader.
                    View auctionView = AppHolder.getInstance().getStickyBanner().getPlacementView();
                    if (auctionView != null) {
                        ViewGroup vg = (ViewGroup) auctionView.getParent();
                        if (vg != null) vg.removeView(auctionView);
                        System.out.println("AD RESIZE ABC "+auctionView.getLayoutParams().height);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER;

                        adtptrLayout.addView(auctionView, lp);
                        lv.setBackgroundColor(AppHolder.resources.getColor(R.color.greyHeader));
                    }
                }
                return true;

            }

            // Fallback for any other type: the container and placeholder are shown and the image
            // is hidden.
            if (lv != null) lv.setVisibility(View.VISIBLE);
            if (ln != null) ln.setVisibility(View.VISIBLE);
            if (iv != null) iv.setVisibility(View.GONE);
            return true;
        }
    }

    public void setChannel(BettingChannel channel) {
        this.channel = channel;
    }

    /**
     * A null camp only updates lastRefresh and reschedules the refresh. When a campaign is
     * replaced, cached views are updated against the new one and the main placement's publisher id
     * is read before and after the swap. A changed id clears odds and schedules a periodic check;
     * the first campaign never triggers this because diff stays false. Data-ready is posted, then
     * message 3000 is scheduled.
     */
    public void setCampaign(Campaign camp) {
        synchronized (lock) {
            lastRefresh = System.currentTimeMillis();

            if (camp != null) {
                String key1 = null;
                boolean diff = false;
                if (campaign != null) {
                    preloadBanners();
                    markWebViewsStale();
                    refreshEntries(camp);
                    key1 = AppServices.getInstance().getMatchLoader().getPublisherId(AdManager.PLACEMENT_MAIN);
                    diff = true;
                }

                campaign = camp;
                dirty = false;
                String key2 = AppServices.getInstance().getMatchLoader().getPublisherId(AdManager.PLACEMENT_MAIN);
                // Accept when the id changed. "a" then "b" or "a" then null give true; null then
                // null gives false; null then "b" gives true.
                boolean accept = true;
                if (key1 != null)
                    accept = (key2 == null) || !key2.equals(key1);
                else accept = (key2 != null);

                // Reload when a replaced campaign changed the main placement key
                if (accept && diff) {
                    AppServices.getInstance().getMatchLoader().clearOdds();
                    ((F24) AppHolder.getInstance()).schedulePeriodicCheck(true);
                }
                // Notify that ad data is ready
                AppServices.getInstance().getNotifier().post(MessageStatus.NTFY_MSG_STATUS_DATA_READY,
                        MessageFactory.emptyResult(26, DATA_TYPES.AD_TYPE));
            }
        }
        // Outside production the refresh rate is forced to 10 s, so message 3000 comes every 10000
        // ms.
        if (!AppConstants.useProductionApi) {
            if (campaign != null) campaign.refresh_rate = 10;
        }
        // refresh_rate is in seconds, so the default 60 becomes a 60000 ms delay.
        int refresh = campaign != null ? campaign.refresh_rate : 60;
        refresh *= 1000;
        AppHolder.sendMessage(AppHolder.mainHandler, 3000, 0, 0, 0, refresh);
    }


    /**
     * tabs is a bitmask tested against the fullscreen placement's position. Tabs 0b0100 against
     * position 0b0110 gives a nonzero result and goes on; 0b0001 gives zero and returns. Only a
     * TYPE_ADAPPTR fullscreen placement is shown.
     */
    public void showInterstitial(int tabs) {
        if (campaign == null) return;
        if ((tabs & campaign.getPlacementPosition(AdManager.PLACEMENT_FULL)) == 0) return;
        if (campaign.getType(AdManager.PLACEMENT_FULL) == AdvertsingData.TYPE_ADAPPTR) {
            AppHolder.getInstance().getFullscreenPlacement().show();
        }
    }
}

package com.zendelia.visx.sdk.adview.tracker;

import com.zendelia.visx.sdk.VisxAdManager;

/**
 * This Listener represents the interface to the Actions triggered by the SDK.
 *
 * @see VisxAdManager
 */
public interface ActionTracker {

    /**
     * This is called if a ad view couldn't be loaded.
     * @param visxAdManager The VisxAdManager.
     * @param errorId The error as string.
     * @param errorReason The reason for the error.
     */
    void onAdLoadingFailed(VisxAdManager visxAdManager, String errorId, int errorReason, boolean enableNotifyResultCode);

    /**
     * This is called when a requested ad finished loading and is represented within a ad view object.
     * @param visxAdManager The VisxAdManager.
     * @param effect The effect type.
     */
    void onAdLoadingFinished(VisxAdManager visxAdManager, String effect );

    /**
     * This is called when a ad request is created and started.
     */
    void onAdRequestStarted(VisxAdManager visxAdManager);

    /**
     * This is called when a ad response is received.
     * Be aware, this does not mean, that the ad is completely loaded and represented in the view.
     * @param visxAdManager The VisxAdManager.
     * @param price The price of the response.
     * @param currency The Currency of the AuctionPrice.
     */
    void onAdResponseReceived(VisxAdManager visxAdManager, double price, String currency );

    /**
     * This is called if a ad view begins to load a ad.
     * @param visxAdManager The VisxAdManager.
     */
    void onAdLoadingStarted(VisxAdManager visxAdManager);
    /**
     * This is called if viewability of an ad view is tracked.
     */
    void onAdViewable();

    /**
     * This is called if the size of the ad view changes.
     * @param newWidth The new width of the ad view.
     * @param newHeight The new height of the ad view.
     */
    void onAdSizeChanged(int newWidth, int newHeight);

    /**
     * The ad view has left the app.
     */
    void onAdLeftApplication();

    /**
     * The application resumed after it was left through a ad.
     */
    void onAdResumeApplication();

    /**
     * The application closed an interstitial ad.
     */
    void onInterstitialClosed();

    /**
     * The Interstitial Ad will be closed.
     */
    void onInterstitialWillBeClosed();
    /**
     * The application closed a ad.
     */
    void onAdClosed();
    /**
     * The application opened a ad with sticky frame.
     * @param visxAdManager The VisxAdManager.
     */
    void stickyAdOpened(VisxAdManager visxAdManager);
    /**
     * The application closed a ad frame with sticky frame.
     * @param visxAdManager The VisxAdManager.
     */
    void stickyAdClosed(VisxAdManager visxAdManager);
    /**
     * The Sticky Ad is dismiss.
     * @param visxAdManager The VisxAdManager.
     */
    void stickyAdWillBeClosed(VisxAdManager visxAdManager);
    /**
     * The application opened a landingpage.
     */
    void onLandingPageOpened(boolean system);
    /**
     * The application closed a landingpage.
     */
    void onLandingPageClosed();
    /**
     * The video ad has finished played.
     */
    void onVideoFinished();

    /**
     * The user click on an ad.
     */
    void onAdClicked();
    /**
     * Called when the effect changes.
     */
    void onEffectChange(String message);


}

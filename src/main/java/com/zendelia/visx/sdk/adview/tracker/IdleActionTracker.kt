/*
 * Accepts every ad lifecycle and action callback and does nothing with any of them, so it can
 * stand wherever an ActionTracker is required but no reporting is wanted.
 */
package com.zendelia.visx.sdk.adview.tracker

import com.zendelia.visx.sdk.VisxAdManager

/**
 *
 * This class is an [ActionTracker] which will not track any given Ad lifecycle or action.
 */
class IdleActionTracker : ActionTracker {

    /**
     * Every override has an empty body, so arguments such as the manager, price or size are
     * ignored and no state is kept.
     */
    override fun onAdRequestStarted(visxAdManager: VisxAdManager) {}

    override fun onAdViewable() {}

    override fun onAdResponseReceived(visxAdManager: VisxAdManager, price: Double, currency: String) {}

    override fun onAdSizeChanged(width: Int, height: Int) {}

    override fun onAdLoadingStarted(visxAdManager: VisxAdManager) {}

    override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) {}

    override fun onAdClicked() {}

    override fun onAdLeftApplication() {}

    override fun onAdResumeApplication() {}

    override fun onLandingPageOpened(modal: Boolean) {}

    override fun onLandingPageClosed() {}

    override fun onAdClosed() { }

    override fun onInterstitialWillBeClosed() {}

    override fun onInterstitialClosed() {}

    /**
     * Failures are dropped as well, fatal ones included, so nothing is reported through this
     * tracker.
     */
    override fun onAdLoadingFailed(visxAdManager: VisxAdManager, message: String, errorCode: Int, isFatal: Boolean) {}

    override fun onEffectChange(effect: String) {}

    override fun onVideoFinished() {}

    override fun stickyAdOpened(visxAdManager: VisxAdManager) {}
    override fun stickyAdWillBeClosed(visxAdManager: VisxAdManager) {}
    override fun stickyAdClosed(visxAdManager: VisxAdManager) {}

}

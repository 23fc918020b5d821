/*
 * Gives an empty default body to each ActionTracker callback, so a subclass or object expression
 * overrides only the events it cares about. Being abstract, it cannot be created directly.
 */
package com.zendelia.visx.sdk.adview.tracker

import com.zendelia.visx.sdk.VisxAdManager

/**
 * Default implementation for [ActionTracker] providing callback methods for lifecycle events of the VISX SDK.
 */
abstract class VisxCallbacks : ActionTracker {
	/**
	 * Each default does nothing and keeps no state, so a callback that is not overridden has no
	 * effect.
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

	override fun onAdClosed() {}

	override fun onInterstitialWillBeClosed() {}

	override fun onInterstitialClosed() {}

	/**
	 * A subclass that leaves this default in place receives failure reports, fatal or not, without
	 * any effect.
	 */
	override fun onAdLoadingFailed(visxAdManager: VisxAdManager, message: String, errorCode: Int, isFatal: Boolean) {}

	override fun onEffectChange(effect: String) {}

	override fun onVideoFinished() {}

	override fun stickyAdOpened(visxAdManager: VisxAdManager) {}
	override fun stickyAdWillBeClosed(visxAdManager: VisxAdManager) {}
	override fun stickyAdClosed(visxAdManager: VisxAdManager) {}

}

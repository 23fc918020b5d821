/*
 * Adapts the Kidoz rewarded ad to the FullscreenAd lifecycle. loadInternal initializes Kidoz
 * through KidozHelper and starts RewardedAd.load with a fresh callback. The callback stores the
 * delivered ad and forwards SDK events to the listener notifications, and showInternal plays the
 * stored ad. kidozRewardedVideo is the only state shared between the callback and the show and
 * unload methods.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.KidozHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.kidoz.sdk.api.ads.fullscreen.rewarded.RewardedAd
import com.kidoz.sdk.api.ads.fullscreen.rewarded.RewardedAdCallback
import com.kidoz.sdk.api.general.KidozError

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class KidozRewardedVideo : FullscreenAd() {

    /**
     * Set only by onAdLoaded and cleared by unloadInternal, so it stays null until Kidoz has
     * delivered an ad.
     */
    private var kidozRewardedVideo: RewardedAd? = null

    private fun createRewardedAdCallback(): RewardedAdCallback {
        return object : RewardedAdCallback {
            override fun onAdLoaded(ad: RewardedAd) {
                kidozRewardedVideo = ad
                notifyListenerThatAdWasLoaded()
            }

            /**
             * SDK load failures send no listener notification from here.
             */
            override fun onAdFailedToLoad(error: KidozError) {
                // do nothing
            }

            override fun onAdShown(ad: RewardedAd) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            /**
             * A failure to show is reported through the load-failure notification, with a fixed
             * text when Kidoz gives no error.
             */
            override fun onAdFailedToShow(error: KidozError?) {
                notifyListenerThatAdFailedToLoad(error?.message ?: "Kidoz load failed")
            }

            override fun onAdClosed(ad: RewardedAd) {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdImpression() {
                // do nothing
            }

            override fun onRewardReceived() {
                notifyListenerThatUserEarnedIncentive(null)
            }
        }
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        return when (val initResult = KidozHelper.initialize(activity, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(initResult.message)
                false
            }

            is ActionResult.Success -> {
                // Returning true here means only that the request started; the result comes later
                // through the callback.
                RewardedAd.load(activity, createRewardedAdCallback())
                true
            }
        }
    }

    public override fun showInternal(): Boolean {
        kidozRewardedVideo?.let {
            // A held ad that reports not loaded yields false, the same as having no ad.
            if (it.isLoaded()) {
                it.show()
                return true
            }
        }
        return false
    }

    public override fun unloadInternal() {
        kidozRewardedVideo = null
    }
}

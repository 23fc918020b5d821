/*
 * Adapts the Smaato rewarded interstitial to RewardedVideoAd. loadInternal gets an ad space id
 * from SmaatoHelper and requests an ad with a new EventListener. That listener stores the
 * delivered ad and forwards Smaato events as listener notifications. showInternal shows the stored
 * ad, and unloadInternal drops both the ad and the listener.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.SmaatoHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.smaato.sdk.rewarded.EventListener
import com.smaato.sdk.rewarded.RewardedError
import com.smaato.sdk.rewarded.RewardedInterstitial
import com.smaato.sdk.rewarded.RewardedInterstitialAd
import com.smaato.sdk.rewarded.RewardedRequestError

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class SmaatoRewardedVideo : RewardedVideoAd() {

    /**
     * Filled only by onAdLoaded, so it is null until Smaato delivers an ad.
     */
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    /**
     * Holds the listener passed to loadAd until unloadInternal clears it.
     */
    private var rewardevEventListener: EventListener? = null

    private fun createRewardedEventListener(): EventListener {
        return object : EventListener {
            override fun onAdLoaded(ad: RewardedInterstitialAd) {
                // Stores the ad so showInternal can show it.
                this@SmaatoRewardedVideo.rewardedInterstitialAd = ad
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailedToLoad(rewardedRequestError: RewardedRequestError) {
                // Both request errors and errors on a loaded ad are reported as load failures,
                // using the error's toString text.
                notifyListenerThatAdFailedToLoad(rewardedRequestError.rewardedError.toString())
            }

            override fun onAdError(rewardedInterstitialAd: RewardedInterstitialAd, rewardedError: RewardedError) {
                notifyListenerThatAdFailedToLoad(rewardedError.toString())
            }

            /**
             * An expired ad is neither dropped nor reported, so the stored ad stays in place.
             */
            override fun onAdTTLExpired(rewardedInterstitialAd: RewardedInterstitialAd) {
                // do nothing
            }

            override fun onAdClicked(rewardedInterstitialAd: RewardedInterstitialAd) {
                notifyListenerThatAdWasClicked()
            }

            override fun onAdStarted(rewardedInterstitialAd: RewardedInterstitialAd) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClosed(rewardedInterstitialAd: RewardedInterstitialAd) {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdReward(rewardedInterstitialAd: RewardedInterstitialAd) {
                notifyListenerThatUserEarnedIncentive(null)
            }
        }
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        when (val result = SmaatoHelper.initAndExtractAdSpaceId(adId, this.activity.application)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }

            is ActionResult.Success -> {
                rewardevEventListener = createRewardedEventListener()
                // The field was assigned on the line above, so the non-null assertion cannot fail
                // here.
                RewardedInterstitial.loadAd(result.value, rewardevEventListener!!)
                return true
            }
        }
    }

    override fun showInternal(): Boolean {
        // Returns true whether or not an ad is stored; with none, the safe call skips showAd.
        rewardedInterstitialAd?.showAd()
        return true
    }

    override fun unloadInternal() {
        rewardevEventListener = null
        if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd = null
        }
    }
}

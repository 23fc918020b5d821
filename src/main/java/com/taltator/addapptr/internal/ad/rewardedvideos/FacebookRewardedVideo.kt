/*
 * Runs a Meta Audience Network rewarded video through the shared RewardedVideoAd lifecycle.
 * loadInternal refuses to load when consent is required and withheld for Facebook, starts the SDK
 * if it has not been started, then requests an ad with a listener that maps SDK events to the base
 * class's notify calls. showInternal needs a loaded ad and reports pause and shown itself before
 * calling the SDK. unloadInternal destroys the SDK ad.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity

import androidx.annotation.RestrictTo

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.RewardedVideoAdListener
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.RewardedVideoAd

@RestrictTo(RestrictTo.Scope.LIBRARY)
class FacebookRewardedVideo : RewardedVideoAd() {
    private var rewardedVideo: com.facebook.ads.RewardedVideoAd? = null

    private fun createRewardedVideoListener(): RewardedVideoAdListener {
        return object : RewardedVideoAdListener {
            override fun onAdLoaded(ad: Ad) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdClicked(ad: Ad) {
                notifyListenerThatAdWasClicked()
            }

            /**
             * Impressions are not forwarded, because showInternal reports the shown event itself.
             */
            override fun onLoggingImpression(ad: Ad) {
            }

            override fun onRewardedVideoCompleted() {
                // This callback carries no reward data, so completion is reported as an earned
                // incentive with a null reward.
                notifyListenerThatUserEarnedIncentive(null)
            }

            override fun onRewardedVideoClosed() {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onError(ad: Ad, adError: AdError) {
                notifyListenerThatAdFailedToLoad(adError.errorMessage)
            }
        }
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // The gate applies only when consent is required and the Facebook consent is exactly
        // WITHHELD; any other value lets the load proceed.
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentForNetwork(AdNetwork.FACEBOOK) == NonIABConsent.WITHHELD) {
            notifyListenerThatAdFailedToLoad("GDPR consent witheld. Facebook ads will not load.")
            return false
        }

        // Initialization runs only when the SDK says it is not yet initialized, so repeated loads
        // do not initialize it again.
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds.buildInitSettings(activity).initialize()
        }

        val ad = com.facebook.ads.RewardedVideoAd(activity, adId)
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(createRewardedVideoListener()).build())

        // The ad is kept as soon as the request is issued; true means the request started, and the
        // result arrives through the listener.
        rewardedVideo = ad
        return true
    }

    override fun showInternal(): Boolean {
        val ad = rewardedVideo
        if (ad != null) {
            if (ad.isAdLoaded) {
                // Pause and shown are sent before the SDK show call and do not depend on any SDK
                // callback.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
                rewardedVideo!!.show()
                return true
            }
        }
        return false
    }

    override fun unloadInternal() {
        rewardedVideo?.destroy()
    }
}

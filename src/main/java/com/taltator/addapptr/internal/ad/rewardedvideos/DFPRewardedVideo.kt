/*
 * Loads and shows Google Ad Manager rewarded ads, with an optional Prebid demand fetch before the
 * Google load. loadInternal sets the global MobileAds options (mute, child-directed tag) and
 * builds the ad request. If PrebidHelper returns a Prebid ad unit ID from the config extras,
 * requestAdFromPrebid races the Prebid fetch against a 3500 ms timer, and whichever finishes first
 * starts RewardedAd.load. Otherwise the ad loads straight away. The load callback stores the ad
 * and attaches the full-screen and paid-event callbacks; showInternal adds the reward listener at
 * show time.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log

import androidx.annotation.RestrictTo

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.ad.networkhelpers.PrebidHelper
import com.taltator.addapptr.ad.networkhelpers.PrebidHelper.PrebidRequestStatus
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.DFPHelper
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Timer

import org.prebid.mobile.RewardedVideoAdUnit
import org.prebid.mobile.Signals.PlaybackMethod
import org.prebid.mobile.Signals.Protocols
import org.prebid.mobile.VideoBaseAdUnit

@RestrictTo(RestrictTo.Scope.LIBRARY)
class DFPRewardedVideo : RewardedVideoAd() {
    private var rewardedAd: RewardedAd? = null

    /**
     * Moves from IDLE to REQUESTED and then to RESPONDED or TIMEOUT; the timer and the Prebid
     * callback each check it so that only the first of them starts the Google load.
     */
    private var prebidRequestStatus: PrebidRequestStatus = PrebidRequestStatus.IDLE
    private var prebidTimeout: Timer? = null

    private fun createFullScreenContentCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                // A failure to show is reported through the same load-failed notification as a
                // real load failure.
                notifyListenerThatAdFailedToLoad(adError.message)
            }

            override fun onAdDismissedFullScreenContent() {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }
        }
    }

    private fun createOnUserEarnedRewardListener(): OnUserEarnedRewardListener {
        return OnUserEarnedRewardListener { item: RewardItem ->
            notifyListenerThatUserEarnedIncentive(AATKitReward(item.type, item.amount.toString()))
        }
    }

    private fun createRewardedAdLoadCallback(): RewardedAdLoadCallback {
        return object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                super.onAdLoaded(ad)
                // The ad is stored before the loaded notification so that a show triggered by that
                // notification finds it.
                this@DFPRewardedVideo.rewardedAd = ad
                rewardedAd?.setFullScreenContentCallback(createFullScreenContentCallback())
                notifyListenerThatAdWasLoaded()
                rewardedAd?.setOnPaidEventListener {
                    // The micro value is divided by 1000.0, so valueMicros 2500 gives a revenue of
                    // 2.5.
                    val revenue = it.valueMicros / 1000.0
                    notifyListenerNetworkImpression(AATKitNetworkImpression(revenue, it.currencyCode,
                            GoogleHelper.aatKitPrecisionFrom(it.precisionType)))
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }
        }
    }

    private fun requestAdFromPrebid(adRequest: AdManagerAdRequest, prebidAdUnitID: String, activity: Activity, adId: String) {
        // Stops any earlier timer so that a stale timeout cannot fire during this request.
        prebidTimeout?.stop()
        // After 3500 ms without a Prebid response, the status becomes TIMEOUT and the Google load
        // goes ahead without bids; the late Prebid callback then sees TIMEOUT and does not load a
        // second time.
        prebidTimeout = Timer(3500, {
            if (prebidRequestStatus != PrebidRequestStatus.RESPONDED) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Prebid request timed out."))
                }
                prebidRequestStatus = PrebidRequestStatus.TIMEOUT
                RewardedAd.load(activity.applicationContext, adId, adRequest, createRewardedAdLoadCallback())
            }
        }, false, false)
        prebidTimeout?.start()

        prebidRequestStatus = PrebidRequestStatus.REQUESTED
        val rewardedVideoAdUnit = RewardedVideoAdUnit(prebidAdUnitID)

        val videoParameters: VideoBaseAdUnit.Parameters = VideoBaseAdUnit.Parameters()
        videoParameters.setMimes(listOf("video/x-flv", "video/mp4"))
        // The playback method chosen depends on the mute setting, which loadInternal also applies
        // to MobileAds.
        if (isMuteVideoAds()) {
            videoParameters.setPlaybackMethod(listOf(PlaybackMethod.c))
        } else {
            videoParameters.setPlaybackMethod(listOf(PlaybackMethod.b))
        }
        videoParameters.setProtocols(listOf(Protocols.c, Protocols.d))
        rewardedVideoAdUnit.setParameters(videoParameters)

        // The same adRequest is given to fetchDemand and later to RewardedAd.load, so whatever
        // Prebid adds to it reaches the Google request.
        rewardedVideoAdUnit.fetchDemand(adRequest) { code ->
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(javaClass, "Prebid result code: $code"))
            }
            // Destroying the timer keeps it from starting a second load after Prebid has answered.
            prebidTimeout?.destroy()
            if (prebidRequestStatus == PrebidRequestStatus.TIMEOUT) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Got prebid response for timed out request"))
                }
            } else {
                prebidRequestStatus = PrebidRequestStatus.RESPONDED
                RewardedAd.load(activity.applicationContext, adId, adRequest, createRewardedAdLoadCallback())
            }
        }
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // This derived key, not the raw adId, is used on both the Prebid and the direct load
        // paths.
        val finalAdId = DFPHelper.addChildAccountIdToKey(adId)
        MobileAds.initialize(getActivity())
        MobileAds.setAppMuted(isMuteVideoAds())

        // setup COPPA (Children's Online Privacy Protection Act)
        val requestConfiguration =
            MobileAds.getRequestConfiguration()
                .toBuilder()
                .setTagForChildDirectedTreatment(
                    if (ChildNetworkStopList.isChildDirected()) RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE else RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
                )
                .build()
        // This request configuration is global to MobileAds, so the child-directed tag also
        // applies to later Google requests from other adapters.
        MobileAds.setRequestConfiguration(requestConfiguration)
        val adRequest = DFPHelper.getAdRequest(targetingInformation)

        // A null result means no Prebid setup in the extra info, which leads to the direct load
        // below.
        val prebidAdUnitID = PrebidHelper.initAndExtractAdUnit(activity.applicationContext, config.getExtraInfo())
        prebidAdUnitID?.let {
            requestAdFromPrebid(adRequest, prebidAdUnitID, activity, finalAdId)
        } ?: run {
            RewardedAd.load(activity.applicationContext, finalAdId, adRequest, createRewardedAdLoadCallback())
        }

        // Always true here; load failures are reported later through the load callback.
        return true
    }

    override fun showInternal(): Boolean {
        val ad = rewardedAd
        if (ad != null) {
            // Returns true once show is called; the actual display is reported by the full-screen
            // callback.
            ad.show(getActivity(), createOnUserEarnedRewardListener())
            return true
        }
        return false
    }

    override fun unloadInternal() {
        // Detaching the callback keeps late events from the dropped ad away from this adapter.
        rewardedAd?.setFullScreenContentCallback(null)
        rewardedAd = null
    }
}

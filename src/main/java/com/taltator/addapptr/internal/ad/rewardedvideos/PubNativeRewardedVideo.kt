/*
 * Adapts the HyBid rewarded ad to RewardedVideoAd. loadInternal gets a zone id from
 * PubNativeHelper, registers it as in use, then creates and loads a HyBidRewardedAd whose listener
 * forwards HyBid events as listener notifications. The registered zone id is kept in zoneIdForRV
 * so unloadInternal can release it after destroying the ad. shouldNotifyResume is set when the ad
 * opens and cleared by pause(), resume() or the first close, so dismissal is reported at most once
 * per opening.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.PubNativeHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger

import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class PubNativeRewardedVideo : RewardedVideoAd() {

    // can be null in case PubNative init error
    private var rewardedAd: HyBidRewardedAd? = null
    private var zoneIdForRV: String? = null
    private var shouldNotifyResume = false

    private fun createHyBidRewardedAdListener(): HyBidRewardedAd.Listener {
        return object : HyBidRewardedAd.Listener {
            override fun onRewardedLoaded() {
                notifyListenerThatAdWasLoaded()
            }

            override fun onRewardedLoadFailed(throwable: Throwable) {
                // The throwable's message follows a fixed prefix; for example a message "timeout"
                // becomes "error code: timeout".
                notifyListenerThatAdFailedToLoad("error code: ${throwable.localizedMessage}")
            }

            override fun onRewardedOpened() {
                shouldNotifyResume = true
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onRewardedClosed() {
                if (shouldNotifyResume) {
                    shouldNotifyResume = false
                    fallbackNotifyListenerThatAdWasDismissed()
                }
            }

            override fun onReward() {
                notifyListenerThatUserEarnedIncentive(null)
            }

            override fun onRewardedClick() {
                notifyListenerThatAdWasClicked()
            }
        }
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        when (val result = PubNativeHelper.initAndExtractZoneId(activity.application, adId)) {
            is ActionResult.Error -> {
                // An init failure is only logged, when error logging is enabled; the listener
                // receives no failure notification and false is returned.
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(
                            PubNativeRewardedVideo::class.java,
                            "Failed to initialize PubNative library: ${result.message}"
                        )
                    )
                }
                return false
            }

            is ActionResult.Success -> {
                val zoneId = result.value
                // When the helper refuses the zone id, load stops with false, no ad is created and
                // zoneIdForRV keeps its earlier value.
                when (PubNativeHelper.addZoneIdInUse(zoneId)) {
                    is ActionResult.Error -> return false
                    is ActionResult.Success -> zoneIdForRV = zoneId
                }
                rewardedAd = HyBidRewardedAd(activity, zoneId, createHyBidRewardedAdListener())
                rewardedAd?.load()
                return true
            }
        }
    }

    public override fun showInternal(): Boolean {
        rewardedAd?.let {
            // isReady gates the show, so false is returned while no ad has been loaded.
            if (it.isReady) {
                it.show()
                return true
            }
        }
        return false
    }

    public override fun unloadInternal() {
        rewardedAd?.destroy()
        // Releases the zone id recorded at load; the two fields themselves are not reset.
        zoneIdForRV?.let(PubNativeHelper::removeZoneIdInUse)
    }

    override fun resume(activity: Activity) {
        shouldNotifyResume = false
        super.resume(activity)
    }

    override fun pause() {
        shouldNotifyResume = false
        super.pause()
    }
}

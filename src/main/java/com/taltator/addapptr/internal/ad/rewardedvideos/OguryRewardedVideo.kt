/*
 * Adapts the Ogury opt-in video ad to RewardedVideoAd. loadInternal parses the ad unit id through
 * OguryHelper, creates the ad with a listener and loads it. The listener forwards Ogury events as
 * listener notifications, including the reward name and value. shouldNotifyResume ties dismissal
 * to a show: showInternal sets it, and onAdClosed reports dismissal only if it is still set,
 * clearing it so one show yields at most one dismissal.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity

import androidx.annotation.RestrictTo

import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.OguryHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.ogury.core.OguryError
import com.ogury.ed.OguryOptinVideoAd
import com.ogury.ed.OguryOptinVideoAdListener
import com.ogury.ed.OguryReward

import org.json.JSONException

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class OguryRewardedVideo : RewardedVideoAd() {

    private var rewardedVideo: OguryOptinVideoAd? = null
    /**
     * Cleared by pause() and resume() as well, so a close that follows either of them reports no
     * dismissal.
     */
    private var shouldNotifyResume = false

    private fun createRewardedVideoListener(): OguryOptinVideoAdListener {
        return object : OguryOptinVideoAdListener {
            override fun onAdLoaded() {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdError(oguryError: OguryError) {
                // Every Ogury error, whether during load or later, goes through the load-failure
                // notification.
                notifyListenerThatAdFailedToLoad(oguryError.localizedMessage)
            }

            override fun onAdDisplayed() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClosed() {
                if (shouldNotifyResume) {
                    shouldNotifyResume = false
                    fallbackNotifyListenerThatAdWasDismissed()
                }
            }

            override fun onAdRewarded(oguryReward: OguryReward) {
                notifyListenerThatUserEarnedIncentive(AATKitReward(oguryReward.name, oguryReward.value))
            }

            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }
        }
    }

    @Throws(JSONException::class)
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        when (val arguments = OguryHelper.initAndParseKey(activity.application, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(arguments.message)
                return false
            }
            is ActionResult.Success -> {
                rewardedVideo = OguryOptinVideoAd(activity, arguments.value.adUnitId).apply {
                    setListener(createRewardedVideoListener())
                    // The listener is attached before load() so it is in place before any load
                    // result is reported.
                    load()
                }
                // Load only returns void (sync), the listener reports the result
                return true
            }
        }
    }

    public override fun showInternal(): Boolean {
        rewardedVideo?.let {
            if (it.isLoaded) {
                // Set before show() so that an onAdClosed triggered by this show is counted.
                shouldNotifyResume = true
                it.show()
                return true
            }
        }
        return false
    }

    /**
     * Only the ad reference is dropped; shouldNotifyResume keeps its value.
     */
    public override fun unloadInternal() {
        rewardedVideo = null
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

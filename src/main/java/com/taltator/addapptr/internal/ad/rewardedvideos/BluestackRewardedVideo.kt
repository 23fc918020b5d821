/*
 * Wraps a Bluestack rewarded video in the shared RewardedVideoAd lifecycle. loadInternal splits
 * the ad ID into an app ID and a placement, initializes the SDK through BluestackHelper and
 * reserves the placement in the helper's shared in-use registry. It then builds the SDK ad with a
 * listener that turns SDK callbacks into the base class's notify calls. showInternal only works
 * after a load has created the SDK object, and unloadInternal frees both the SDK object and the
 * reserved placement.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log

import androidx.annotation.RestrictTo

import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.BluestackHelper
import com.taltator.addapptr.internal.module.Logger
import com.mngads.MAdvertiseRewardedVideo
import com.mngads.listener.MAdvertiseRewardedVideoListener
import com.mngads.models.MAdvertiseVideoReward
import com.mngads.util.MNGPreference

@RestrictTo(RestrictTo.Scope.LIBRARY)
class BluestackRewardedVideo : RewardedVideoAd() {
    /**
     * Holds the placement this instance reserved in BluestackHelper; it is set only after a
     * successful reservation, so unloadInternal releases nothing it did not reserve.
     */
    private var placementId: String? = null
    private var mAdvertiseRewardedVideo: MAdvertiseRewardedVideo? = null

    private fun createMAdvertiseRewardedVideoListener(): MAdvertiseRewardedVideoListener {
        return object : MAdvertiseRewardedVideoListener {
            override fun onRewardedVideoLoaded() {
                notifyListenerThatAdWasLoaded()
            }

            /**
             * Appearance is reported as a pause first and a shown event second, the same order the
             * other adapters use.
             */
            override fun onRewardedVideoAppeared() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onRewardedVideoClicked() {
                notifyListenerThatAdWasClicked()
            }

            override fun onRewardedVideoClosed() {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            /**
             * A null reward still counts as earned and is passed on with no details; otherwise the
             * amount is turned into text, so type "coins" with amount 5 becomes
             * AATKitReward("coins", "5").
             */
            override fun onUserRewardEarned(reward: MAdvertiseVideoReward?) {
                if (reward != null) {
                    notifyListenerThatUserEarnedIncentive(AATKitReward(reward.type, reward.amount.toString()))
                } else {
                    notifyListenerThatUserEarnedIncentive(null)
                }
            }

            /**
             * Every SDK error goes through the load-failed path with the exception's localized
             * message, whatever stage it comes from.
             */
            override fun onRewardedVideoError(error: Exception) {
                notifyListenerThatAdFailedToLoad(error.localizedMessage)
            }
        }
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // For "1234:home" this gives appId "1234", placement "home" and ad unit "/1234/home";
        // parts after the second are ignored, and an ID with no colon falls to the else branch.
        val ids = adId.split(":")
        if (ids.size >= 2) {
            val appId = ids[0]
            val placement = ids[1]

            try {
                if (!BluestackHelper.initialize(activity, appId)) {
                    notifyListenerThatAdFailedToLoad("Failed to initialise Bluestack SDK")
                    return false
                }

                val adUnitId = String.format("/%s/%s", appId, placement)
                val mngPreference: MNGPreference = BluestackHelper.createMngPreference(activity, targetingInformation)

                // A false result, reported as the placement already being in use, stops the load
                // before any SDK ad object is made.
                if (!BluestackHelper.addPlacementIdInUse(placement)) {
                    notifyListenerThatAdFailedToLoad("placementId $placement is already in use")
                    return false
                }
                placementId = placement

                mAdvertiseRewardedVideo = MAdvertiseRewardedVideo(activity).apply {
                    setPlacementId(adUnitId)
                    setRewardedVideoListener(createMAdvertiseRewardedVideoListener())
                    loadRewardedVideo(mngPreference)
                }
                // True only means the request was started; the outcome arrives later through the
                // listener.
                return true
            } catch (exception: Exception) {
                // An exception from any step above, including the helper calls, is reported as a
                // load failure, and the method returns false.
                notifyListenerThatAdFailedToLoad(exception.message)
            }
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(BluestackRewardedVideo::class.java, "Not enough arguments for Bluestack config! Check your network key configuration."))
            }
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
        }
        return false
    }

    override fun showInternal(): Boolean {
        // Show is attempted only when the SDK reports the video ready, and the SDK's own result is
        // returned.
        mAdvertiseRewardedVideo?.let { if (it.isRewardedVideoReady) return it.showRewardedVideo() }
        return false
    }

    override fun unloadInternal() {
        // The placement is released after the ad is dropped so that another instance can reserve
        // it in a later load.
        mAdvertiseRewardedVideo?.releaseMemory()
        mAdvertiseRewardedVideo = null
        placementId?.let {
            BluestackHelper.removePlacementIdInUse(it)
            placementId = null
        }
    }
}

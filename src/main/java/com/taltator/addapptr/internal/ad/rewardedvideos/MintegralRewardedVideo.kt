/*
 * Adapts the Mintegral rewarded video handler to RewardedVideoAd. loadInternal gets placement and
 * unit ids from MintegralHelper, builds an MBRewardVideoHandler, sets muting and a listener, then
 * starts loading. The listener turns handler events into listener notifications, and on close it
 * grants the reward only for a fully watched video before reporting dismissal. showInternal and
 * unloadInternal work on the handler kept in mbRewardedVideoHandler.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity

import androidx.annotation.RestrictTo

import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.MintegralHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class MintegralRewardedVideo : RewardedVideoAd() {

    /**
     * Assigned during loadInternal before load() is called, so showInternal can find it while the
     * load is still running; unloadInternal drops it.
     */
    private var mbRewardedVideoHandler: MBRewardVideoHandler? = null

    private fun createRewardVideoListener(): RewardVideoListener {
        return object : RewardVideoListener {
            /**
             * A rewardInfo with isCompleteView false, or a null rewardInfo, gives no reward, yet
             * dismissal is reported in every case.
             */
            override fun onAdClose(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
                rewardInfo?.let {
                    if (it.isCompleteView) {
                        notifyListenerThatUserEarnedIncentive(
                            AATKitReward(
                                it.rewardName,
                                it.rewardAmount
                            )
                        )
                    }
                }
                fallbackNotifyListenerThatAdWasDismissed()
            }

            /**
             * Show failures go through the load-failure notification with the handler's message,
             * which may be null.
             */
            override fun onShowFail(mBridgeIds: MBridgeIds?, errorMsg: String?) {
                notifyListenerThatAdFailedToLoad(errorMsg)
            }

            override fun onVideoAdClicked(mBridgeIds: MBridgeIds?) {
                notifyListenerThatAdWasClicked()
            }

            override fun onVideoComplete(mBridgeIds: MBridgeIds?) {
                // the incentive is reported in onAdClose
            }

            override fun onAdShow(mBridgeIds: MBridgeIds?) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            /**
             * Only onVideoLoadSuccess notifies that the ad was loaded; this callback is left
             * empty.
             */
            override fun onLoadSuccess(mBridgeIds: MBridgeIds?) {}

            override fun onVideoLoadSuccess(mBridgeIds: MBridgeIds?) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onVideoLoadFail(mBridgeIds: MBridgeIds?, error: String?) {
                notifyListenerThatAdFailedToLoad(error)
            }

            override fun onEndcardShow(mBridgeIds: MBridgeIds?) {

            }
        }
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        when (
            val arguments =
                MintegralHelper.initAndExtractMintegralValues(this.activity.application, adId)
        ) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(arguments.message)
                // Initialization or id extraction failed, so the message goes to the listener and
                // no handler is created.
                return false
            }
            is ActionResult.Success -> {
                // Create instance of MBRewardVideoHandler
                val mRewardVideoHandler =
                    MBRewardVideoHandler(
                        this.activity,
                        arguments.value.placementId,
                        arguments.value.unitId
                    )
                // Set muting
                val playVideoMuted = if (isMuteVideoAds) 1 else 2
                // isMuteVideoAds selects which of the two values is passed to the handler's mute
                // setting.
                mRewardVideoHandler.playVideoMute(playVideoMuted)
                mbRewardedVideoHandler = mRewardVideoHandler
                // Set listener
                mRewardVideoHandler.setRewardVideoListener(createRewardVideoListener())
                // Load ad
                mRewardVideoHandler.load()
            }
        }
        // Reached only on success; true means the request was started, not that an ad is
        // available.
        return true
    }

    public override fun showInternal(): Boolean {
        mbRewardedVideoHandler?.let {
            // isReady gates the show, so an unfinished load returns false instead of calling show.
            if (it.isReady) {
                it.show()
                return true
            }
        }
        return false
    }

    public override fun unloadInternal() {
        mbRewardedVideoHandler = null
    }
}

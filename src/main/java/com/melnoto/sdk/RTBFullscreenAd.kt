/*
 * Loads one fullscreen ad through a bid request and shows it either through a matching DSP adapter
 * or through the built-in fullscreen activity. loadAd installs loadListener on adLoader and asks
 * the bid requester to collect signals from dspAds; loadListener then handles the bid outcome. A
 * win for a known adapter's bidderName goes to that adapter, whose callbacks reach dspDelegate and
 * set currentDspAd; any other win is stored in loadedResponse and reported straight to the
 * delegate. show prefers currentDspAd; otherwise it launches the activity and registers a
 * broadcast receiver, which unregisterBroadcastReceiver later removes. While loadedResponse is
 * set, a new load is refused.
 */
package com.melnoto.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import b3.DspAd
import com.melnoto.sdk.internal.adformats.fullscreen.RTBFullscreenActivity
import com.melnoto.sdk.protocols.RTBBidderExtraInfo
import com.melnoto.sdk.protocols.RTBDSPInterstitialDelegate
import p2.AdTextGroup
import p2.BidRequester
import p2.TopicNames
import app.rtb.callbacks.FullscreenSignalsCallback
import u2.AdLoadListener
import u2.AdLoader
import w2.BidResponse
import z2.LogTag
import z2.SdkInitializer
import z2.SdkLog

class RTBFullscreenAd(context: Context) {

    internal val sdkName = "Gravite"

    var delegate: RTBFullscreenDelegate? = null

    private val loadListener = object : AdLoadListener {
        override fun onSuccess(response: BidResponse) {
            if (SdkLog.isLoggable(3)) SdkLog.log(3, SdkLog.format(logTag, "Success: $response"))
            // Substitute the winning price into the price macro of the creative
            response.creative = response.creative.replace("\${AUCTION_PRICE}", response.price.toString())
            // Stored so showLoadedAd can launch it; currentDspAd is cleared so an adapter ad from
            // an earlier load cannot be shown for this one.
            loadedResponse = response
            currentDspAd = null
            // The first adapter whose bidderName equals the winner's is chosen; null dspAds or no
            // match falls through to the built-in activity path.
            val dspAd = dspAds?.firstOrNull { it.bidderName == response.bidderName }
            if (dspAd != null) {
                if (SdkLog.isLoggable(3)) SdkLog.log(3, SdkLog.format(logTag, "Will pass the ad to ${response.bidderName}"))
                // The notice URL gets the same price substitution, so a price of 2.5 becomes the
                // text "2.5"; the delegate hears about this ad only later, through
                // dspDelegate.interstitialDidReceiveAd.
                dspAd.renderCreative(
                    response.creative, RTBBidderExtraInfo(
                        response.extraInfo, response.noticeUrl?.replace(
                            "\${AUCTION_PRICE}",
                            response.price.toString()
                        )
                    )
                )
            } else {
                // Posted to the main looper so the delegate runs on the UI thread whatever thread
                // the loader reports on.
                mainHandler.post {
                    delegate?.fullscreenAdDidReceiveAd(
                        this@RTBFullscreenAd,
                        response.price,
                        sdkName
                    )
                }
            }
        }

        override fun onFailure(errorMessage: String) {
            if (SdkLog.isLoggable(3)) SdkLog.log(3, SdkLog.format(logTag, "Failure: $errorMessage"))
            // Clearing the stored response lets the next loadAd call go ahead.
            loadedResponse = null
            currentDspAd = null

            mainHandler.post {
                delegate?.fullscreenAdDidFailToReceiveAd(
                    this@RTBFullscreenAd,
                    errorMessage,
                    sdkName
                )
            }
        }
    }

    private val logTag = LogTag { "RTBFullscreenAd" }
    internal val adLoader = AdLoader()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var loadedResponse: BidResponse? = null
    private val bidRequester = BidRequester()

    /**
     * Each assigned adapter reports back to dspDelegate; the list must be set before loadAd,
     * because loadAd passes it to signal collection.
     */
    var dspAds: List<DspAd>? = null
        set(value) {
            field = value
            field?.forEach {
                it.setAdDelegate(dspDelegate)
            }
        }
    /**
     * Set only when an adapter reports a received ad; show tries it before the built-in activity.
     */
    private var currentDspAd: DspAd? = null

    init {
        // Initialisation gets the application context, not the context passed in.
        SdkInitializer.initialize(context.applicationContext)
    }

    /**
     * Kept so unregisterBroadcastReceiver can undo the registration made in showLoadedAd.
     */
    private var receiver: AdTextGroup? = null
    private var activity: Activity? = null

    fun loadAd(configuration: TopicNames): Boolean {
        // Only one ad can be held at a time; the call returns false and sends no request.
        if (loadedResponse != null) {
            if (SdkLog.isLoggable(6)) {
                SdkLog.log(
                    6,
                    SdkLog.format(
                        logTag,
                        "Cannot load a new ad when ad is already loaded, to present the ad call show(activity) method."
                    )
                )
            }
            return false
        }

        if (SdkLog.isLoggable(3)) {
            SdkLog.log(
                3,
                SdkLog.format(
                    logTag,
                    "Will load with placementId: ${configuration.placementId}, for appId: ${configuration.appId}"
                )
            )
        }

        // The listener is installed before signal collection starts, since the bid outcome arrives
        // through it.
        adLoader.listener = loadListener
        bidRequester.collectSignals(dspAds, FullscreenSignalsCallback(this, configuration))
        return true
    }

    /**
     * Whenever the adapter's show yields a result, false included, state is cleared and that
     * result is returned; only a null currentDspAd falls back to showLoadedAd.
     */
    fun show(activity: Activity): Boolean = currentDspAd?.show(activity)?.also {
        currentDspAd = null
        loadedResponse = null
    } ?: showLoadedAd(activity)

    private fun showLoadedAd(activity: Activity): Boolean {
        // With nothing loaded, no receiver is registered and no activity starts.
        loadedResponse ?: run {
            if (SdkLog.isLoggable(3)) SdkLog.log(3, SdkLog.format(logTag, "Cannot show fullscreen, ad not loaded"))
            return false
        }

        this.activity = activity
        receiver = AdTextGroup(this)

        val filter = IntentFilter().apply {
            addAction("RTB_FULLSCREEN_ACTIVITY_AD_CLICKED")
            addAction("RTB_FULLSCREEN_ACTIVITY_FINISH")
        }

        // From API 33 a receiver registered at run time needs an export flag;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity.registerReceiver(receiver, filter)
        }

        // The activity gets the creative, price and close button delay as extras.
        val intent = Intent(activity, RTBFullscreenActivity::class.java).apply {
            putExtra("com.melnoto.sdk.Intent_Creative", loadedResponse!!.creative)
            putExtra("com.melnoto.sdk.Intent_Price_CPM", loadedResponse!!.price)
            putExtra("com.melnoto.sdk.Intent_Close_Button_Delay", loadedResponse!!.closeButtonDelay)
        }
        activity.startActivity(intent)

        // Posted, so the pause callback runs on the main thread after startActivity has returned.
        mainHandler.post { notifyPauseForAd(this) }

        // Cleared so the same response cannot be shown twice and a new load is allowed.
        loadedResponse = null

        return true
    }

    private fun notifyPauseForAd(rtbFullscreenAd: RTBFullscreenAd) {
        rtbFullscreenAd.delegate?.fullscreenAdDidPauseForAd(rtbFullscreenAd, sdkName)
    }

    /**
     * The IllegalArgumentException thrown for a receiver that is not registered is only logged,
     * and both fields are cleared in every case, so repeated calls do no harm.
     */
    internal fun unregisterBroadcastReceiver(fullscreenAd: RTBFullscreenAd) {
        fullscreenAd.activity?.let { activity ->
            fullscreenAd.receiver?.let { receiver ->
                try {
                    activity.unregisterReceiver(receiver)
                } catch (e: IllegalArgumentException) {
                    if (SdkLog.isLoggable(3)) {
                        SdkLog.log(3, SdkLog.format(fullscreenAd.logTag, "Broadcast receiver already unregistered!"))
                    }
                }
            }
        }
        fullscreenAd.activity = null
        fullscreenAd.receiver = null
    }

    private val dspDelegate = object : RTBDSPInterstitialDelegate {
        override fun interstitialDidFailToReceiveAd(ad: DspAd, errorMessage: String, networkName: String) {
            if (SdkLog.isLoggable(3)) {
                SdkLog.log(3, SdkLog.format(logTag, "error: $errorMessage - for DSP adapter with name: $networkName"))
            }
            // Unlike loadListener, these callbacks call the delegate directly on the adapter's
            // thread rather than posting to the main looper.
            loadedResponse = null
            currentDspAd = null
            delegate?.fullscreenAdDidFailToReceiveAd(this@RTBFullscreenAd, errorMessage, networkName)
        }

        override fun interstitialDidRecordClick(ad: DspAd, networkName: String) {
            if (SdkLog.isLoggable(3)) SdkLog.log(3, SdkLog.format(logTag, "for DSP adapter with name: $networkName"))
            delegate?.fullscreenAdDidRecordClick(this@RTBFullscreenAd, networkName)
        }

        override fun interstitialDidPauseForAd(ad: DspAd, networkName: String) {
            if (SdkLog.isLoggable(3)) SdkLog.log(3, SdkLog.format(logTag, "for DSP adapter with name: $networkName"))
            delegate?.fullscreenAdDidPauseForAd(this@RTBFullscreenAd, networkName)
        }

        override fun interstitialDidReceiveAd(ad: DspAd, networkName: String) {
            if (SdkLog.isLoggable(3)) SdkLog.log(3, SdkLog.format(logTag, "for DSP adapter with name: $networkName"))
            currentDspAd = ad
            // The price comes from the stored response and is 0 when that response has already
            // been cleared.
            delegate?.fullscreenAdDidReceiveAd(
                this@RTBFullscreenAd,
                loadedResponse?.price ?: 0f,
                networkName
            )
        }

        override fun interstitialDidResumeAfterAd(ad: DspAd, networkName: String) {
            if (SdkLog.isLoggable(3)) SdkLog.log(3, SdkLog.format(logTag, "for DSP adapter with name: $networkName"))
            delegate?.fullscreenAdDidResumeAfterAd(this@RTBFullscreenAd, networkName)
        }

    }
}

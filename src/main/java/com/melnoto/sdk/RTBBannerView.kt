/*
 * Shows one banner ad inside a frame sized from bannerSize, taking the creative either from its
 * own WebAdView or from a DSP adapter. requestAds clears the stored bid and passes dspAdapters, as
 * the list stands at that moment, to signal collection. A bid reaching bidListener is stored in
 * response and is then either handed to the first adapter whose bidderName matches or rendered
 * locally. Adapter events come back through dspDelegate and local clicks through the WebAdView
 * delegate, and both end in calls on delegate tagged with a network name.
 */
package com.melnoto.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import bidder.BannerAdProtocol
import bids.BidResponse
import app.rtb.callbacks.SignalsLoadCallback
import com.melnoto.sdk.protocols.RTBBidderExtraInfo
import com.melnoto.sdk.protocols.RTBDSPBannerDelegate
import app.rtb.core.BannerBidBundle
import app.rtb.core.SignalCollector
import interaction.AdInteractionDelegate
import app.requests.ContentRequest
import app.requests.ResultListener
import utils.LogTag
import utils.LogUtil
import utils.SdkInitializer
import app.webview.WebAdView

class RTBBannerView @Throws(PackageManager.NameNotFoundException::class) constructor(
    context: Context,
) : FrameLayout(context) {
    private val logger = LogTag { "RTBBannerView" }

    private val bidRequestBuilder = ContentRequest()
    private val adRenderer = WebAdView(context)
    private val mainHandler = Handler(Looper.getMainLooper())

    private val dspRequestDispatcher = SignalCollector()

    /**
     * The setter converts dp to pixels with the system density and truncates, so a width of 320 at
     * density 1.5 gives 480 and a height of 50 at density 1.75 gives 87.
     */
    var bannerSize: AdSize2 = AdSize2.banner
        set(value) {
            field = value
            // Existing params are changed in place. The else branch assigns new params, which runs
            // the overridden setLayoutParams and applies the same size again.
            if (this.layoutParams != null) {
                this.layoutParams.width = (bannerSize.width * Resources.getSystem().displayMetrics.density).toInt()
                this.layoutParams.height = (bannerSize.height * Resources.getSystem().displayMetrics.density).toInt()
            } else {
                this.layoutParams = FrameLayout.LayoutParams(
                    (bannerSize.width * Resources.getSystem().displayMetrics.density).toInt(),
                    (bannerSize.height * Resources.getSystem().displayMetrics.density).toInt()
                )
            }
        }

    /**
     * Each adapter in a new list gets dspDelegate as its callback target. Adapters from an earlier
     * list keep that delegate, and assigning null touches no adapter.
     */
    var dspAdapters: List<BannerAdProtocol>? = null
        set(value) {
            field = value
            field?.forEach { adapter ->
                adapter.setAdDelegate(dspDelegate)
            }
        }

    var delegate: RTBBannerViewDelegate? = null
    /**
     * Holds the latest winning bid so that receiveAd can report its price. requestAds and onError
     * reset it to null.
     */
    private var response: BidResponse? = null

    init {
        SdkInitializer.initialize(context.applicationContext)
        // A click on the locally rendered ad registers lifecycleCallbacks, so the next activity
        // resume is reported. The click and pause events are then posted to the main thread in
        // that order.
        adRenderer.setAdInteractionDelegate(object : AdInteractionDelegate {
            override fun onAdClicked() {
                val app = context.applicationContext as? Application
                app?.registerActivityLifecycleCallbacks(lifecycleCallbacks)
                mainHandler.post {
                    delegate?.bannerViewDidRecordClick(this@RTBBannerView, networkName)
                    delegate?.bannerViewDidPauseForAd(this@RTBBannerView, networkName)
                }
            }
        })
    }

    /**
     * The swap is posted to this view's queue, and any ad view already shown is replaced.
     */
    fun showBannerView(view: View) {
        post {
            removeAllViews()
            addView(view)
        }
    }

    /**
     * Property initializers run in textual order after the init block starts. The click callback
     * only reads networkName and lifecycleCallbacks when it fires, by which time both are set.
     */
    private val networkName: String = "Gravite"

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        // The callback unregisters itself on the first resume, so each registration yields one
        // resume event.
        override fun onActivityResumed(activity: Activity) {
            (context.applicationContext as? Application)?.unregisterActivityLifecycleCallbacks(this)
            mainHandler.post {
                delegate?.bannerViewDidResumeAfterAd(this@RTBBannerView, networkName)
            }
        }

        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Local rendering fills the price macro before loading. A price of 1.5 turns
     * "${AUCTION_PRICE}" into "1.5". The receive event is posted after the load call.
     */
    private fun renderResponse(response: BidResponse) {
        showBannerView(adRenderer)
        adRenderer.loadHtml(
            response.markup.replace("\${AUCTION_PRICE}", response.price.toString()),
            response.price.toDouble()
        )
        mainHandler.post {
            delegate?.bannerViewDidReceiveAd(this@RTBBannerView, response.price, networkName)
        }
    }

    private val bidListener = object : ResultListener {
        override fun onResult(bidResponse: BidResponse) {
            if (LogUtil.isLoggable(Log.DEBUG)) {
                LogUtil.log(Log.DEBUG, LogUtil.format(logger, "Success: $bidResponse"))
            }
            response = bidResponse
            // If dspAdapters is null or no adapter has the bid's bidderName, the run block renders
            // the bid in the local WebAdView instead.
            dspAdapters?.firstOrNull { it.bidderName == bidResponse.bidderName }?.let { dsp ->
                if (LogUtil.isLoggable(Log.DEBUG)) {
                    LogUtil.log(Log.DEBUG, LogUtil.format(logger, "Will pass the ad to ${bidResponse.bidderName}"))
                }
                // Only the notice URL gets the price macro filled here. The adapter receives the
                // markup unchanged.
                val nurl = bidResponse.nurl?.replace("\${AUCTION_PRICE}", bidResponse.price.toString())
                dsp.renderCreative(
                    markup = bidResponse.markup,
                    extraInfo = RTBBidderExtraInfo(bidResponse.extras, nurl)
                )
            } ?: run { renderResponse(bidResponse) }
        }

        override fun onError(errorMessage: String) {
            if (LogUtil.isLoggable(Log.DEBUG)) {
                LogUtil.log(Log.DEBUG, LogUtil.format(logger, "Failure: $errorMessage"))
            }
            response = null
            mainHandler.post {
                delegate?.bannerViewDidFailToReceiveAd(this@RTBBannerView, errorMessage, networkName)
            }
        }
    }

    /**
     * These callbacks call delegate directly on whatever thread the adapter uses, unlike the local
     * paths, which post to mainHandler.
     */
    private val dspDelegate = object : RTBDSPBannerDelegate {
        override fun pauseForAd(ad: BannerAdProtocol, networkName: String) {
            if (LogUtil.isLoggable(Log.DEBUG)) {
                LogUtil.log(Log.DEBUG, LogUtil.format(logger, "for DSP adapter with name: $networkName"))
            }
            delegate?.bannerViewDidPauseForAd(this@RTBBannerView, networkName)
        }

        override fun recordClick(ad: BannerAdProtocol, networkName: String) {
            if (LogUtil.isLoggable(Log.DEBUG)) {
                LogUtil.log(Log.DEBUG, LogUtil.format(logger, "for DSP adapter with name: $networkName"))
            }
            delegate?.bannerViewDidRecordClick(this@RTBBannerView, networkName)
        }

        override fun failToReceiveAd(ad: BannerAdProtocol, errorMessage: String, networkName: String) {
            if (LogUtil.isLoggable(Log.DEBUG)) {
                LogUtil.log(
                    Log.DEBUG,
                    LogUtil.format(logger, "error: $errorMessage - for DSP adapter with name: $networkName")
                )
            }
            delegate?.bannerViewDidFailToReceiveAd(this@RTBBannerView, errorMessage, networkName)
        }

        override fun resumeAfterAd(ad: BannerAdProtocol, networkName: String) {
            if (LogUtil.isLoggable(Log.DEBUG)) {
                LogUtil.log(Log.DEBUG, LogUtil.format(logger, "for DSP adapter with name: $networkName"))
            }
            delegate?.bannerViewDidResumeAfterAd(this@RTBBannerView, networkName)
        }

        override fun receiveAd(ad: BannerAdProtocol, networkName: String) {
            val bannerView = ad.bannerView
            if (bannerView == null) {
                if (LogUtil.isLoggable(Log.DEBUG)) {
                    LogUtil.log(
                        Log.DEBUG,
                        LogUtil.format(logger, "Failed to get the banner ad view from the DSP adapter with name: $networkName")
                    )
                }
                delegate?.bannerViewDidFailToReceiveAd(this@RTBBannerView, "Failed to get the ad view!", networkName)
                return
            }
            showBannerView(bannerView)
            // The price comes from the stored bid and falls back to 0 when response has been
            // cleared.
            delegate?.bannerViewDidReceiveAd(this@RTBBannerView, response?.price ?: 0f, networkName)
        }
    }

    fun requestAds(configuration: BannerBidBundle) {
        response = null
        dspRequestDispatcher.collectSignals(dspAdapters, SignalsLoadCallback(this, configuration))
    }

    /**
     * Whatever size the caller passes is overwritten with the bannerSize size. Passing null
     * creates new FrameLayout params, which re-enters this method once with non-null params.
     */
    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
        if (this.layoutParams != null) {
            this.layoutParams.width = (bannerSize.width * Resources.getSystem().displayMetrics.density).toInt()
            this.layoutParams.height = (bannerSize.height * Resources.getSystem().displayMetrics.density).toInt()
        } else {
            this.layoutParams = FrameLayout.LayoutParams(
                (bannerSize.width * Resources.getSystem().displayMetrics.density).toInt(),
                (bannerSize.height * Resources.getSystem().displayMetrics.density).toInt()
            )
        }
    }

}

/*
 * Hosts an ad inside a RelativeLayout. XML attributes give the ad unit id, a width-by-height size
 * string and an interstitial flag, and attaching to a window builds a VisxAdManager from them. A
 * finished banner load swaps the layout's children for the manager's ad container, while a
 * finished interstitial load opens a modal. The displayInterstitial calls build a second, separate
 * manager with its own logging callbacks. Detaching stops both managers, refresh asks the banner
 * manager to load again, and a tracker must be set before attach to replace the built-in
 * callbacks.
 */
package com.zendelia.visx.sdk.adview

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.zendelia.visx.sdk.R
import com.zendelia.visx.sdk.VisxAdManager
import com.zendelia.visx.sdk.adview.effect.AnchorViewUtil
import com.zendelia.visx.sdk.adview.tracker.VisxCallbacks
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.util.Convert
import com.zendelia.visx.sdk.util.ad.AdSize
import com.zendelia.visx.sdk.util.ad.PlacementType

class VisxAd : RelativeLayout {
    /**
     * Banner manager, built anew on each attach to a window and null until the first attach.
     */
    private var adManager: VisxAdManager? = null
    /**
     * Interstitial manager. Each displayInterstitial call replaces it, and only the latest one is
     * stopped on detach.
     */
    private var interstitialManager: VisxAdManager? = null

    private var actionTracker: VisxCallbacks? = null
    /**
     * Null when the adID attribute is missing from the XML.
     */
    private var adUnitId: String? = ""
    /**
     * Expected as width and height joined by x, for example "300x250", and parsed in
     * onAttachedToWindow.
     */
    private var adSizeSpec: String? = ""
    private var isInterstitial = false

    /**
     * Cached result of the scroll-container search in getAnchorView; it stays null for
     * interstitials.
     */
    private var anchorView: ViewGroup? = null

    /**
     * Skips attribute parsing, so adUnitId and adSizeSpec stay empty and onAttachedToWindow falls
     * back to a 0x0 inline size with a warning. The same holds for the last two constructors.
     */
    constructor(context: Context?) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Reads the adID, adSize and isInterstitial values declared under the VisxAd styleable.
        val a: TypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.VisxAd, 0, 0)
        try {
            adUnitId = a.getString(R.styleable.VisxAd_adID)
            adSizeSpec = a.getString(R.styleable.VisxAd_adSize)
            isInterstitial = a.getBoolean(R.styleable.VisxAd_isInterstitial, false)
            a.getBoolean(R.styleable.VisxAd_isFixedSize, false)
        } finally {
            // Recycling in finally hands the TypedArray back even if a read throws.
            a.recycle()
        }

    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes)

    /**
     * A tracker set through setActionTracker wins. Otherwise every callback only logs, except load
     * completion, which displays the ad.
     */
    private fun defaultActionTracker(): VisxCallbacks {
        return actionTracker ?: object: VisxCallbacks() {
            override fun onAdRequestStarted(visxAdManager: VisxAdManager) {
                VISXLog.logInfo("VISX_AD_BANNER: onAdRequestStarted")
            }

            override fun onAdResponseReceived(visxAdManager: VisxAdManager, price: Double, currency: String) {
                VISXLog.logInfo("VISX_AD_BANNER: onAdResponseReceived()")
            }

            override fun onAdLoadingStarted(visxAdManager: VisxAdManager) {
                VISXLog.logInfo("VISX_AD_BANNER: onAdLoadingStarted")
            }

            override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) {
                VISXLog.logInfo("VISX_AD_BANNER: onAdLoadingFinished: $message")
                // The interstitial flag from XML decides whether the load opens a modal or fills
                // this layout.
                if (isInterstitial) {
                    visxAdManager.showModalInterstitial()
                } else {
                    visibility = VISIBLE
                    // Dropping earlier children keeps a reload from stacking a second ad container
                    // beside the first.
                    removeAllViews()
                    addView(visxAdManager.adContainer)
                }
            }

            override fun onAdLoadingFailed(visxAdManager: VisxAdManager, message: String, errorCode: Int, causeIsAbstract: Boolean) {
                VISXLog.logInfo("VISX_AD_BANNER: onAdLoadingFailed: $message errorCode: $errorCode is final: $causeIsAbstract")
            }

            override fun onAdResumeApplication() {
                VISXLog.logInfo("VISX_AD_BANNER: onAdResumeApplication()")
            }

            override fun onAdLeftApplication() {
                VISXLog.logInfo("VISX_AD_BANNER: onAdLeftApplication")
            }

            override fun onAdClosed() {
                VISXLog.logInfo("VISX_AD_BANNER: onAdClosed")
            }

            override fun onAdClicked() {
                VISXLog.logInfo("VISX_AD_BANNER: onAdClicked")
            }

            override fun onAdViewable() {
                VISXLog.logInfo("VISX_AD_BANNER: onAdViewable()")
            }

            override fun onAdSizeChanged(width: Int, height: Int) {
                VISXLog.logInfo("VISX_AD_BANNER: onAdSizeChanged")
            }

            override fun onLandingPageClosed() {
                VISXLog.logInfo("VISX_AD_BANNER: onLandingPageClosed")
            }

            override fun onLandingPageOpened(inExternalBrowser: Boolean) {
                VISXLog.logInfo("VISX_AD_BANNER: onLandingPageOpened in external browser: $inExternalBrowser")
            }

            override fun onEffectChange(effect: String) {
                VISXLog.logInfo("VISX_AD_BANNER: onEffectChange() -> effect: $effect")
            }

            override fun onInterstitialClosed() {
                VISXLog.logInfo("VISX_AD_BANNER: onInterstitialClosed")
            }

            override fun onInterstitialWillBeClosed() {
                VISXLog.logInfo("VISX_AD_BANNER: onInterstitialWillBeClosed")
            }

            override fun onVideoFinished() {
                VISXLog.logInfo("VISX_AD_BANNER: onVideoFinished")
            }
        }
    }

    /**
     * Builds the interstitial manager straight from the arguments. Its callbacks log and open the
     * modal once loading finishes, and they ignore any tracker set on this view.
     */
    private fun initInterstitialBuilder(auid: String, adSize: AdSize, backgroundColor: Int) {
        interstitialManager = VisxAdManager.Builder()
            .context(context)
            .callback(object : VisxCallbacks() {
                override fun onAdRequestStarted(visxAdManager: VisxAdManager) {
                    VISXLog.logInfo("VISX_AD_INTERSTITIAL:Interstitial onAdRequestStarted")
                }

                override fun onAdResponseReceived(visxAdManager: VisxAdManager, price: Double, currency: String) {
                    VISXLog.logInfo("VISX_AD_INTERSTITIAL:Interstitial onAdResponseReceived()")
                }

                override fun onAdLoadingStarted(visxAdManager: VisxAdManager) {
                    VISXLog.logInfo("VISX_AD_INTERSTITIAL:Interstitial onAdLoadingStarted")
                }

                override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) {
                    VISXLog.logInfo("VISX_AD_INTERSTITIAL:Interstitial onAdLoadingFinished")
                    visxAdManager.showModalInterstitial()
                }

                override fun onAdLoadingFailed(visxAdManager: VisxAdManager, message: String, errorCode: Int, causeIsAbstract: Boolean) {
                    VISXLog.logInfo("VISX_AD_INTERSTITIAL:Interstitial onAdLoadingFailed: $message errorCode: $errorCode is final: $causeIsAbstract")
                }

                override fun onAdResumeApplication() {
                    VISXLog.logInfoWithTag("VISX_AD_INTERSTITIAL:", "onAdResumeApplication()")
                }

                override fun onAdLeftApplication() {
                    VISXLog.logInfo("VISX_AD_INTERSTITIAL:Interstitial onAdLeftApplication")
                }

                override fun onAdClosed() {
                    VISXLog.logInfo("VISX_AD_INTERSTITIAL: onAdClosed")
                }

                override fun onAdClicked() {
                    VISXLog.logInfo("VISX_AD_INTERSTITIAL:Interstitial onAdClicked")
                }

                override fun onAdViewable() {
                    VISXLog.logInfoWithTag("VISX_AD_INTERSTITIAL:", "onEffectChange()")
                }

                override fun onAdSizeChanged(width: Int, height: Int) {
                    VISXLog.logInfo("VISX_AD_INTERSTITIAL:Interstitial onAdSizeChanged")
                }

                override fun onLandingPageClosed() {
                    VISXLog.logInfo("VISX_AD_INTERSTITIAL:Interstitial onLandingPageClosed")
                }

                override fun onLandingPageOpened(inExternalBrowser: Boolean) {
                    VISXLog.logInfo("VISX_AD_INTERSTITIAL:Interstitial onLandingPageOpened in external browser: $inExternalBrowser")
                }

                override fun onEffectChange(effect: String) {
                    VISXLog.logInfoWithTag("VISX_AD_INTERSTITIAL:", "onEffectChange() -> effect: $effect")
                }

                override fun onInterstitialClosed() {
                    VISXLog.logInfo("VISX_AD_INTERSTITIAL:Interstitial onInterstitialClosed")
                }

                override fun onInterstitialWillBeClosed() {
                    VISXLog.logInfo("VISX_AD_INTERSTITIAL:Interstitial onInterstitialWillBeClosed")
                }

                override fun onVideoFinished() {
                    VISXLog.logInfo("VISX_AD_INTERSTITIAL: onVideoFinished")
                }
            })
            .visxAdUnitID(auid)
            .adSize(adSize)
            .interstitial()
            .setInterstitialBackground(backgroundColor)
            .build()
    }

    /**
     * These overloads fill in the 320x480 interstitial size and a background of -1 when those
     * arguments are left out.
     */
    fun displayInterstitial(auid: String) = initInterstitialBuilder(auid, AdSize.INTERSTITIAL_320x480, -1)

    fun displayInterstitial(auid: String, backgroundColor: Int) = initInterstitialBuilder(auid, AdSize.INTERSTITIAL_320x480, backgroundColor)

    fun displayInterstitial(auid: String, adSize: AdSize) = initInterstitialBuilder(auid, adSize, -1)

    fun displayInterstitial(auid: String, adSize: AdSize, backgroundColor: Int) = initInterstitialBuilder(auid, adSize, backgroundColor)

    fun getActionTracker() = actionTracker

    /**
     * Searches the parents for a scroll container only for banners, and only until one is found. A
     * miss logs a warning and is retried on the next call, while a hit is cached.
     */
    fun getAnchorView(): View? {
        if (anchorView == null) {
            if (!isInterstitial) {
                if (AnchorViewUtil.findScrollContainer(this) != null) {
                    anchorView = AnchorViewUtil.findScrollContainer(this)
                } else {
                    VISXLog.logWarning(
                        "Understitial effect cannot be applied. There is no AnchorView in the view hierarchy as a parent view"
                    )
                }
            }
        }
        return anchorView
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach, so a detach followed by a reattach replaces the stopped manager
        // with a new one built from the same attributes.
        adManager = VisxAdManager.Builder()
            .context(context)
            .callback(defaultActionTracker())
            .visxAdUnitID(adUnitId)
            .adSize(
                        if (isInterstitial) AdSize.INTERSTITIAL_320x480 else
                            if (adSizeSpec.isNullOrEmpty()) {
                                VISXLog.logWarning("VISX_AD_BANNER: AdSize incorrect")
                                AdSize(Size(0, 0), PlacementType.INLINE)
                            } else adSizeSpec!!.split("x".toRegex(), limit = 0).dropLastWhile { it.isEmpty() }.toTypedArray().let {
                                // A width parsed before a failure is kept; the height falls back to 0
                                var width = 0
                                val height = try {
                                    // A Convert.parseInt failure on either piece lands in the
                                    // catch below, as does a missing second piece.
                                    width = Convert.parseInt(it[0])
                                    Convert.parseInt(it[1])
                                } catch (e: Exception) {
                                    VISXLog.logInfo("VISX_AD_BANNER: exception: ${e.cause}")
                                    0
                                }
                                AdSize(Size(width, height), PlacementType.INLINE)
                            }
                    )
            .fixedSize()
            .anchorView(getAnchorView())
            .build()
    }

    override fun onDetachedFromWindow() {
        // Both managers are stopped before the view leaves the window, including one started
        // through displayInterstitial.
        adManager?.stop()
        interstitialManager?.stop()
        super.onDetachedFromWindow()
    }

    fun refresh() {
        // Does nothing before the first attach, since the banner manager is still null then.
        adManager?.loadAd()
    }

    /**
     * Takes effect only for a banner manager built on a later attach, since the tracker is read in
     * onAttachedToWindow. Interstitial managers never use it.
     */
    fun setActionTracker(tracker: VisxCallbacks?) {
        actionTracker = tracker
    }

    companion object

}

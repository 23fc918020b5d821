/*
 * Runs a real-time-bidding banner auction through the GraviteRTB SDK. It exposes the resulting
 * view, its price and a reporting config to the mediation layer. loadInternal parses the key, maps
 * the requested size, builds a request and a list of DSP adapters from the config's extra info,
 * and hands them all to an RTBBannerView whose delegate reports the auction result. The same
 * adapters list is given to the view, wrapped by RTBRequestConfigManager for reporting, and passed
 * pause, resume and unload calls. bidPrice stays 0.0 until the delegate reports a received ad.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.content.pm.PackageManager
import android.util.Size
import android.view.View
import b3.b_2
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.GraviteRTBHelper
import com.taltator.addapptr.internal.ad.networkhelpers.bidderconfigmanager.RTBRequestConfigManager
import com.taltator.addapptr.internal.config.AdConfig
import com.melnoto.sdk.RTBBannerView
import com.melnoto.sdk.RTBBannerViewDelegate
import com.melnoto.sdk.a_2
import p2.d_2

class GraviteRTBBanner : BannerAd() {
    private var adapters: List<b_2>? = null
    private var banner: RTBBannerView? = null
    private var configManager: RTBRequestConfigManager? = null
    /**
     * Holds the price from bannerViewDidReceiveAd, widened from Float, so getPrice returns 0.0
     * before any ad arrives.
     */
    private var bidPrice: Double = 0.0

    override fun getBannerView(): View? = banner
    override fun getConfigForReporting(): AdConfig? = configManager?.getConfig()
    override fun getPrice(): Double = bidPrice

    @Throws(PackageManager.NameNotFoundException::class)
    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        position: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String
    ): Boolean {

        // A key that cannot be parsed fails the load at once, before any view or adapter is
        // created.
        val key = GraviteRTBHelper.setUpAndParseKey(adId) ?: run {
            notifyListenerThatAdFailedToLoad("Failed to parse GraviteRTB key: $adId")
            return false
        }

        // Only the two 320-wide sizes, 768x90 and 300x250 are accepted. Every other size, such as
        // 468x60, fails here.
        val rtbBannerSize = when (size) {
            BannerSize.Banner320x50,
            BannerSize.Banner320x53 -> a_2.c.b()
            BannerSize.Banner768x90 -> a_2.c.c()
            BannerSize.Banner300x250 -> a_2.c.a()
            else -> {
                notifyListenerThatAdFailedToLoad("unsupported size")
                return false
            }
        }

        val request = d_2(key.placementId, key.bundleId)
        (supplyChainData)?.let { newData ->
            request.e(newData.accountId)
        }
        // The Size given to the adapters takes its width and height from the chosen RTB size, so
        // the adapters and the view use the same dimensions.
        val bannerSize = Size(rtbBannerSize.e(), rtbBannerSize.d())
        adapters = getDSPAdapters(activity, bannerSize, waterfallId)
        // getDSPAdapters always returns a list, possibly empty, so a config manager is created on
        // every load that reaches this line.
        configManager = adapters?.let { RTBRequestConfigManager(config, it) }

        // Size, delegate and adapters are all set on the view before p(request) is called on it.
        banner = RTBBannerView(activity).apply {
            setBannerSize(rtbBannerSize)
            delegate = createListener()
            dspAdapters = adapters
            p(request)
        }

        return true
    }

    private fun createListener() = object : RTBBannerViewDelegate {
        override fun bannerViewDidReceiveAd(bannerView: RTBBannerView, price: Float, networkName: String) {
           bidPrice = price.toDouble()
            // The network name is recorded in the config manager before the load is announced.
            configManager?.didLoadAd(networkName)
            notifyListenerThatAdWasLoaded()
        }

        override fun bannerViewDidPauseForAd(bannerView: RTBBannerView, networkName: String) {
            notifyListenerPauseForAd()
        }

        override fun bannerViewDidFailToReceiveAd(bannerView: RTBBannerView, error: String, networkName: String) {
            // On failure the same order holds: the config manager records the network first, then
            // the failure is reported.
            configManager?.didFailToLoad(networkName)
            notifyListenerThatAdFailedToLoad(error)
        }

        override fun bannerViewDidResumeAfterAd(bannerView: RTBBannerView, networkName: String) {
            // ignore
        }

        override fun bannerViewDidRecordClick(bannerView: RTBBannerView, networkName: String) {
            notifyListenerThatAdWasClicked()
        }
    }

    private fun getDSPAdapters(activity: Activity, size: Size, waterfallId: String): List<b_2> {
        // extraInfo is a "|"-separated list of key=value pairs. Pairs that do not split into
        // exactly two parts are skipped, and only admobBiddingKey yields an adapter. For
        // "admobBiddingKey=X|other=Y", one AdMobDSPBanner is built with adID "X".
        val dspeArray = config.extraInfo?.split("|")
        val adapters = mutableListOf<b_2>()

        dspeArray?.forEach { keyValue ->
            val data = keyValue.split("=")
            if (data.size == 2) {
                val key = data[0]
                val value = data[1]
                when (key) {
                    "admobBiddingKey" -> {
                        adapters.add(AdMobDSPBanner().apply {
                            adID = value
                        })
                    }
                }
            }
        }

        // After the list is built, every adapter gets the waterfall id as its request id, plus the
        // activity and the banner size.
        adapters.forEach { adapter ->
            adapter.requestId = waterfallId
            adapter.setActivity(activity)
            adapter.bannerSize = size
        }
        return adapters
    }

    override fun pause() {
        // Adapters are paused before the base class, and in resume they are resumed after it, so
        // the two calls mirror each other.
        adapters?.forEach { it.pause() }
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        adapters?.forEach { it.resume(activity) }
    }

    override fun unloadInternal() {
        // The view reference is dropped before each adapter is unloaded.
        banner = null
        adapters?.forEach { it.unload() }
    }
}

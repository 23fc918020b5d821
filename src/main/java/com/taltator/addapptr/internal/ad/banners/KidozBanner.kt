/*
 * Loads a Kidoz banner that fills its container's width and reports its events to the mediation
 * layer. loadInternal accepts only the multi-size configuration and initialises the SDK through
 * KidozHelper. It then records a custom size and starts loading a KidozBannerView. The callback
 * shows the view and wires up click reporting only after the load succeeds. getCustomSize and
 * getBannerView read the fields that loadInternal sets, and unloadInternal clears the view.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RestrictTo
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleBannerHelper
import com.taltator.addapptr.internal.ad.networkhelpers.KidozHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.kidoz.sdk.api.ads.banner.BannerAdCallback
import com.kidoz.sdk.api.ads.banner.KidozBannerView
import com.kidoz.sdk.api.general.KidozError

@RestrictTo
internal class KidozBanner : BannerAd() {
    private var kidozBanner: KidozBannerView? = null
    /**
     * Set after a successful initialisation and null before it. getCustomSize returns it
     * unchanged.
     */
    private var bannerCustomSize: CustomSize? = null

    private fun createBannerAdCallback() = object : BannerAdCallback {
        override fun onAdShown() {}
        override fun onAdFailedToShow(kidozError: KidozError?) {}
        // The view is shown and given its click listener before the load is reported to the base
        // class.
        override fun onAdLoaded() {
            kidozBanner?.show()
            kidozBanner?.setOnClickListener {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdClosed() {}
        override fun onAdFailedToLoad(kidozError: KidozError?) {
            notifyListenerThatAdFailedToLoad(kidozError?.message)
        }

        override fun onAdImpression() {}
    }

    override fun getBannerView(): View? {
        return kidozBanner
    }

    override fun getCustomSize(): CustomSize? {
        return bannerCustomSize
    }

    override fun loadInternal(activity: Activity, adId: String, size: BannerSize, position: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String): Boolean {
        // Any fixed size is rejected after a warning, and the method returns false without a
        // failure notification.
        if (size != BannerSize.MultipleSizes) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN, Logger.formatMessage(
                        GoogleBannerHelper::class.java,
                        "Kidoz supports only config with multi-size banners. Check your network key configuration."
                    )
                )
            }
            return false
        }

        when(val result = KidozHelper.initialize(activity, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
            is ActionResult.Success -> {
                // Width follows the parent and height follows the content.
                bannerCustomSize = CustomSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

                kidozBanner = KidozBannerView(activity)
                kidozBanner?.setKidozBannerListener(createBannerAdCallback())
                // The layout is prepared here, but showing the banner waits until onAdLoaded.
                kidozBanner?.setLayoutWithoutShowing()
                kidozBanner?.load()
                return true
            }
        }
    }

    override fun unloadInternal() {
        // Destroys the SDK view before dropping the reference, so a later load creates a new view.
        kidozBanner?.destroy()
        kidozBanner = null
    }
}

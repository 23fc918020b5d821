/*
 * Loads one banner from the Bluestack SDK and reports the outcome only through the base class's
 * notifyListener calls. loadInternal parses the network key and makes sure the SDK is initialised.
 * It then configures an MNGAdsFactory and asks it for the banner that matches the requested size.
 * The factory's listeners later store the delivered view and pass on load, failure and click
 * events. getBannerView and unloadInternal share the factory and view fields, and unloadInternal
 * clears both so that a later load starts from nothing.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.annotation.RestrictTo
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.BluestackHelper
import com.taltator.addapptr.internal.module.Logger
import com.mngads.MNGAdsFactory
import com.mngads.listener.MNGBannerListener
import com.mngads.listener.MNGClickListener
import com.mngads.util.MNGAdSize
import com.mngads.util.MNGFrame

@RestrictTo
internal class BluestackBanner : BannerAd() {
    /**
     * Set only by the bannerDidLoad callback, so getBannerView returns null until the SDK has
     * delivered a banner, and again after unload.
     */
    private var loadedView: View? = null
    /**
     * Kept so unloadInternal can release the factory's memory. It is assigned before loadBanner is
     * called, so a factory whose load throws is still released on unload.
     */
    private var bluestackBannerAdsFactory: MNGAdsFactory? = null

    private fun createMngBannerListener() = object : MNGBannerListener {
        override fun bannerDidLoad(view: View, i: Int) {
            loadedView = view
            notifyListenerThatAdWasLoaded()
        }

        override fun bannerResize(mngFrame: MNGFrame) {
            // ignored
        }

        override fun bannerDidFail(e: Exception) {
            notifyListenerThatAdFailedToLoad(e.localizedMessage)
        }
    }

    private fun createMngClickListener(): MNGClickListener {
        // The pause for the ad is reported before the click itself.
        return MNGClickListener {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }
    }

    override fun getBannerView(): View? {
        return loadedView
    }

    override fun loadInternal(activity: Activity, adId: String, size: BannerSize, position: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String): Boolean {
        return try {
            // The key is expected as "publisher:adUnit" and only the first two parts are used.
            // "123:abc:x" still loads, while "123" fails at the check below.
            val params: Array<String> = adId.split(":").toTypedArray()
            if (params.size < 2) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                        Log.WARN,
                        Logger.formatMessage(
                            BluestackBanner::class.java,
                            "Not enough arguments for Bluestack config! Check your network key configuration."
                        )
                    )
                }
                notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
                return false
            }

            val publisherId = params[0]
            val adUnitId = params[1]

            // Initialisation needs the publisher part, so it can only run after the key has been
            // split.
            if (!BluestackHelper.initialize(activity, publisherId)) {
                notifyListenerThatAdFailedToLoad("Failed to initialise Bluestack SDK")
                return false
            }

            // For the key "123:abc" the placement becomes "/123/abc".
            val placementId = String.format("/%s/%s", publisherId, adUnitId)

            val bluestackBannerFactory = MNGAdsFactory(activity)
            bluestackBannerFactory.setPlacementId(placementId)
            bluestackBannerFactory.setBannerListener(createMngBannerListener())
            bluestackBannerFactory.setClickListener(createMngClickListener())
            // Turns off the factory's own banner refresh.
            bluestackBannerFactory.toggleRefresh(false)

            bluestackBannerAdsFactory = bluestackBannerFactory

            val mngPreference = BluestackHelper.createMngPreference(activity, targetingInformation)
            // Both 320-wide sizes share MNG_BANNER. Any size not listed, such as MultipleSizes,
            // fails before a request is made.
            when (size) {
                BannerSize.Banner320x50,
                BannerSize.Banner320x53 -> {
                    bluestackBannerFactory.loadBanner(MNGAdSize.MNG_BANNER, mngPreference)
                }
                BannerSize.Banner768x90 -> {
                    bluestackBannerFactory.loadBanner(MNGAdSize.MNG_LEADERBOARD, mngPreference)
                }
                BannerSize.Banner300x250 -> {
                    bluestackBannerFactory.loadBanner(MNGAdSize.MNG_MEDIUM_RECTANGLE, mngPreference)
                }
                BannerSize.Banner468x60 -> {
                    bluestackBannerFactory.loadBanner(MNGAdSize.MNG_FULL_BANNER, mngPreference)
                }
                BannerSize.Banner320x100 -> {
                    bluestackBannerFactory.loadBanner(MNGAdSize.MNG_LARGE_BANNER, mngPreference)
                }
                else -> {
                    notifyListenerThatAdFailedToLoad("unsupported size")
                    return false
                }
            }

            true
        } catch (e: Exception) {
            // Exceptions from parsing or from the SDK calls are reported as a load failure with
            // their message instead of being propagated, and the method returns false.
            notifyListenerThatAdFailedToLoad(e.message)
            false
        }
    }

    override fun unloadInternal() {
        // The factory releases its memory before its reference is dropped. A second unload finds
        // both fields null and does nothing.
        bluestackBannerAdsFactory?.releaseMemory()
        bluestackBannerAdsFactory = null
        loadedView = null
    }
}

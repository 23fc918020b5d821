/*
 * Loads an ironSource demand-only banner for one instance id and reports load, failure and click
 * events. loadInternal initialises the SDK and extracts the instance id, then refuses ids that are
 * already claimed. Only after that does it create the banner layout, attach the listener and start
 * the load. A companion-object set, shared by every IronSourceBanner, records claimed ids.
 * loadInternal adds to it and unloadInternal removes from it, so a second banner cannot load an id
 * until the first is unloaded.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.IronSourceHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError

class IronSourceBanner : BannerAd() {
    private companion object {
        /**
         * Shared by every instance of this class. An id enters it when a load is started and
         * leaves it only in unloadInternal.
         */
        val usedInstanceIds = mutableSetOf<String>()
    }

    private fun createListener() = object : ISDemandOnlyBannerListener {
        override fun onBannerAdLoaded(instanceId: String?) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onBannerAdLoadFailed(instanceId: String?, error: IronSourceError?) {
            notifyListenerThatAdFailedToLoad(error?.errorMessage)
        }

        override fun onBannerAdClicked(instanceId: String?) {
            // Here the click is reported before the pause.
            notifyListenerThatAdWasClicked()
            notifyListenerPauseForAd()
        }

        override fun onBannerAdShown(instanceId: String?) {
            // ignored
        }

        override fun onBannerAdLeftApplication(instanceId: String?) {
            // ignored
        }
    }

    private var loadedBanner: ISDemandOnlyBannerLayout? = null
    private var instanceId: String? = null

    override fun loadInternal(activity: Activity, adId: String, size: BannerSize, position: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String): Boolean {
        // An Error from the helper ends the load with its message, while a Success yields the
        // instance id.
        val instanceId = when (val result = IronSourceHelper.initAndExtractInstanceId(activity, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
            is ActionResult.Success -> result.value
        }

        // Rejects an id that another banner still holds, before any layout is created.
        if (usedInstanceIds.contains(instanceId)) {
            notifyListenerThatAdFailedToLoad("ironSource banner ad already in use for instanceId: $instanceId")
            return false
        }

        // Only the 320-wide sizes and 300x250 map to an ironSource size; every other size fails.
        val isbSize = when (size) {
            BannerSize.Banner320x50,
            BannerSize.Banner320x53 -> ISBannerSize.BANNER
            BannerSize.Banner300x250 -> ISBannerSize.RECTANGLE
            else -> {
                notifyListenerThatAdFailedToLoad("unsupported size")
                return false
            }
        }

        setBannerView(IronSource.createBannerForDemandOnly(activity, isbSize))
        getBannerView()?.setBannerDemandOnlyListener(createListener())

        // The id is stored and claimed before the SDK load starts, so unloadInternal can release
        // it even if the load later fails.
        this.instanceId = instanceId
        usedInstanceIds.add(instanceId)
        IronSource.loadISDemandOnlyBanner(activity, getBannerView(), instanceId)
        return true
    }

    fun setBannerView(bannerView: ISDemandOnlyBannerLayout?) {
        this.loadedBanner = bannerView
    }

    override fun getBannerView(): ISDemandOnlyBannerLayout? {
        return loadedBanner
    }

    override fun unloadInternal() {
        // Destroys the SDK banner and frees the id for other instances. When no id is stored,
        // nothing is destroyed.
        instanceId?.let {
            IronSource.destroyISDemandOnlyBanner(it)
            usedInstanceIds.remove(it)
        }
        instanceId = null
    }
}

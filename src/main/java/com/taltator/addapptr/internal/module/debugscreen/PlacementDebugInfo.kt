/*
 * Holds one placement's debug snapshot, which debugInfo renders as its loaded-ads section.
 */
package com.taltator.addapptr.internal.module.debugscreen

import com.taltator.addapptr.AdType
import com.taltator.addapptr.internal.ad.Ad

class PlacementDebugInfo(
    val placementName: String,
    val adType: AdType,
    val loadedAdNetworkName: String,
    val isLoadingNewAd: Boolean,
    val lastShownAdNetworkName: String?,
    val adsAttachedToLayout: List<Ad>?
)

package com.taltator.addapptr

/**
 * Container class for Ad Network optional parameters which can be set on AATKit initialization or during runtime.
 * @property appNexusOptions contains options you can set for AppNexus adapter.
 * @see [AppNexusOptions]
 * @property feedAdOptions contains options you can set for FeedAd adapter.
 * @see [FeedAdOptions]
 * @property adMobOptions contains options you can set for AdMob adapter.
 * @see [AdMobOptions]
 * @property dfpOptions contains options you can set for DFP adapter.
 * @see [DFPOptions]
 * @property superAwesomeOptions contains options you can set for SuperAwesome adapter.
 * @see [SuperAwesomeOptions]
 */
class AATKitAdNetworkOptions(
    var appNexusOptions: AppNexusOptions? = null,
    var feedAdOptions: FeedAdOptions? = null,
    var adMobOptions: AdMobOptions? = null,
    var dfpOptions: DFPOptions? = null,
    var superAwesomeOptions: SuperAwesomeOptions? = null
)

/*
 * Maps an ad network to the version string of its SDK, or returns null when no SDK is present for
 * it, the version cannot be read, or the network has none. Some branches ask the SDK at runtime
 * and others return a fixed string. Any Throwable raised while reading is logged at error level
 * and turns into null, so callers get either a string or null.
 */
package com.taltator.addapptr

import android.util.Log

import androidx.annotation.RestrictTo

import com.amazon.device.ads.AdRegistration
import com.applovin.sdk.AppLovinSdk
import com.appnexus.opensdk.SDKSettings
import com.criteo.publisher.Criteo
import com.google.android.gms.ads.MobileAds
import com.huawei.hms.ads.HwAds
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.module.Logger
import com.ironsource.mediationsdk.utils.IronSourceUtils
import com.ogury.sdk.Ogury
import com.smaato.sdk.core.SmaatoSdk

import java.util.Locale

import p2.u_2

import tv.teads.sdk.TeadsSDK

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal object AdNetworkUtils {
    fun getSDKVersionName(adNetwork: AdNetwork): String? {
        // This check comes first, so the SDK classes below are only touched for networks that
        // report an SDK.
        return if (!SupportedNetworks.hasSDKForNetwork(adNetwork)) {
            null
        } else try {
            when (adNetwork) {
                AdNetwork.ADMOB, AdNetwork.RTB2, AdNetwork.DFP, AdNetwork.DFPDIRECT -> {
                    val version = MobileAds.getVersion()
                    // Locale.US keeps the digits ASCII whatever the device locale is; for example,
                    // major 22, minor 6 and micro 0 give "22.6.0".
                    String.format(
                        Locale.US, "%d.%d.%d",
                        version.majorVersion, version.minorVersion, version.microVersion
                    )
                }
                AdNetwork.APPNEXUS -> SDKSettings.getSDKVersion()
                AdNetwork.APPLOVIN, AdNetwork.APPLOVINMAX -> AppLovinSdk.VERSION
                AdNetwork.BLUESTACK -> "4.1.4"
                AdNetwork.SMAATO -> SmaatoSdk.getVersion()
                AdNetwork.KIDOZ -> "9.1.2"
                AdNetwork.UNITY -> "4.10.0"
                AdNetwork.FEEDAD -> "1.6.0"
                AdNetwork.CRITEOSDK -> Criteo.getVersion()
                AdNetwork.VUNGLE2 -> "7.3.1"
                AdNetwork.YOC -> "4.1.2"
                AdNetwork.INMOBI -> InMobiSdk.getVersion()
                AdNetwork.TEADS -> TeadsSDK.getSdkVersion()
                AdNetwork.TAPPX -> "4.0.8"
                AdNetwork.IRONSOURCENEW -> IronSourceUtils.getSDKVersion()
                AdNetwork.SMARTAD, AdNetwork.SMARTADSERVERDIRECT -> "7.23.1"
                AdNetwork.PUBNATIVE -> "3.0.0"
                AdNetwork.SUPERAWESOME -> "9.3.2"
                AdNetwork.OGURY -> Ogury.getSdkVersion()
                AdNetwork.MINTEGRAL -> "16.6.34"
                AdNetwork.HUAWEI -> HwAds.getSDKVersion()
                AdNetwork.GRAVITERTB, AdNetwork.ADMOBBIDDING -> u_2.a.a()
                AdNetwork.FACEBOOK -> "6.17.0"
                AdNetwork.AMAZONHB -> {
                    // The third dash-separated part is taken, so a string like "a-b-c" gives "c";
                    // with fewer than three parts the result is null.
                    val amazon = AdRegistration.getVersion().split("-")
                    if (amazon.size >= 3) amazon[2] else null
                }
                AdNetwork.EMPTY -> null
            }
        } catch (e: Throwable) {
            // Checking isLoggable first skips building the message when error logging is off.
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(this, "Error checking network SDK version for $adNetwork"),
                    e
                )
            }
            null
        }
    }
}

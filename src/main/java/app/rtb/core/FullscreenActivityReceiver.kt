/*
 * Relays fullscreen ad activity broadcasts to the ad's delegate, ignoring them when the ad has no
 * receiver or the intent has no action. Clicks are reported through the ad's handler, and a finish
 * unregisters the receiver before it reports that the app resumed.
 */
package app.rtb.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.melnoto.sdk.RTBFullscreenAd

class FullscreenActivityReceiver(private val ad: RTBFullscreenAd): BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (ad.receiver == null || intent.action == null) { return }
        when (intent.action) {
            "RTB_FULLSCREEN_ACTIVITY_AD_CLICKED" -> {
                ad.handler.post { notifyAdClicked(ad) }
            }
            "RTB_FULLSCREEN_ACTIVITY_FINISH" -> {
                ad.unregisterBroadcastReceiver()
                ad.let { ad.delegate?.fullscreenAdDidResumeAfterAd(it, ad.sdkName) }
            }
        }
    }

    companion object {
        private fun notifyAdClicked(ad: RTBFullscreenAd) {
            ad.delegate?.fullscreenAdDidRecordClick(ad, ad.sdkName)
        }
    }
}

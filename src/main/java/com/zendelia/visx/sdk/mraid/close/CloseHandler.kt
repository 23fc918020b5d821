/*
 * Hides an ad and controls its close region, all through one VisxAdSDKManager. postCloseSetup
 * moves to the UI thread, switches the region off, marks the manager and its WebView HIDDEN,
 * shrinks the container to 0 x 0 and, for interstitials, reports the modal as closed.
 * setCloseButtonVisibility toggles the region, anchors it again and sizes it from the region's
 * scale.
 */
package com.zendelia.visx.sdk.mraid.close

import android.view.View
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mraid.properties.MraidProperties
import com.zendelia.visx.sdk.util.display.SizeManager

object CloseHandler {

    /**
     * Tag sent with the remote error event in setCloseButtonVisibility.
     */
    val TAG = CloseHandler::class.java.simpleName

    fun postCloseSetup(visxAdSDKManager: VisxAdSDKManager) {
        // View and WebView changes must run on the UI thread, so the close work is posted there.
        visxAdSDKManager.runOnUiThread {
            closeAdView(visxAdSDKManager, visxAdSDKManager)
        }
    }

    fun applyCloseRegionActive(visxAdSDKManager: VisxAdSDKManager, active: Boolean) {
        // Without a WebView the region is left untouched and only a warning is logged.
        if (visxAdSDKManager.webView != null)
            visxAdSDKManager.closeRegion?.setCloseRegionActive(active)
        else
            VISXLog.warn(msg = "VisxAdView is null when setCloseRegionActive() is called ")
    }

    private fun closeAdView(visxAdSDKManager: VisxAdSDKManager, thisRef: VisxAdSDKManager) {
        applyCloseRegionActive(visxAdSDKManager, false)
        // With no WebView the close does nothing beyond the region call above.
        if (thisRef.webView != null) {
            val hidden = MraidProperties.State.HIDDEN
            // The state is stored on the manager and also pushed into the WebView, so both report
            // HIDDEN.
            thisRef.state = hidden
            thisRef.webView?.setState(hidden)
            val container = thisRef.containerWrapper
            SizeManager.resize(container, 0, 0)
            if(thisRef.interstitial) {
                thisRef.notifyModalClosed()
            }
        }
    }

    internal fun setCloseButtonVisibility(visxAdSDKManager: VisxAdSDKManager, visible: Boolean) {
        val webView = visxAdSDKManager.webView

        // Set before setCloseButtonVisible: on false the region ends GONE and the button
        // INVISIBLE.
        visxAdSDKManager.closeRegion?.visibility = if(visible) View.VISIBLE else View.GONE
        visxAdSDKManager.closeRegion?.setCloseButtonVisible(visible)
        // This replaces the region's layoutParams with a new 24 x 24 object, so the size lines
        // below must follow it; calling it afterwards would bring back 24 x 24.
        visxAdSDKManager.closeRegion?.updateLayoutParams()

        if (webView != null) {
            val closeRegion = visxAdSDKManager.closeRegion
            if (closeRegion != null) {
                // For example, scale 1.5 gives 75 px a side. The resize needs a WebView, but the
                // visibility changes above run either way.
                val size = (50 * closeRegion.scale).toInt()
                closeRegion.layoutParams.height = size
                closeRegion.layoutParams.width = size
            }
        } else
            VISXLog.registerEvent(
                    type = LogType.REMOTE_ERROR,
                    tag = TAG,
                    message = "CloseButtonFailed : " + "VisxAdView is null.",
                    level = VisxLogLevel.ERROR,
                    methodName = "setCloseButtonVisibility",
                    visxAdSDKManager = visxAdSDKManager)
    }
}

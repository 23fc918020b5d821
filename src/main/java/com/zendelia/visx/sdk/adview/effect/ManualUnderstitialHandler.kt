/*
 * Moves the ad's web view up or down inside its container so that the creative follows the part of
 * the container that is visible on screen. UpdateViewTask runs on a Timer thread. On each run it
 * reads the web view's exposure and the container's clipped and window positions, picks an offset,
 * and writes it to the handler's currentOffsetY. setY is called only when that offset has changed.
 * The companion function scans the site's remote-config "placement" items for the Boolean key
 * "inline.disableExposureUnderstitial".
 */
package com.zendelia.visx.sdk.adview.effect

import android.graphics.Rect
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.remote_config.RemoteConfigHandler
import com.zendelia.visx.sdk.remote_config.validator.ConfigValidatorUtil
import com.zendelia.visx.sdk.util.display.DisplayUtil
import java.util.Timer
import java.util.TimerTask

internal class ManualUnderstitialHandler {
    companion object {
        const val TAG = "ManualUnderstitialHandler"

        /**
         * Nothing happens when the RemoteConfigHandler instance or its item list is null. Each
         * matching item, by key and type, triggers one validateValue call.
         */
        fun validateExposureConfig(manager: VisxAdSDKManager) {
            RemoteConfigHandler.getInstance()?.getValidatedItems(manager.findSite(), "placement")?.let {
                for (item in it) {
                    if (item.key == "inline.disableExposureUnderstitial" && item.type == "Boolean") {
                        ConfigValidatorUtil.validateValue()
                    }
                }
            }
        }
    }

    /**
     * Holds the last Y written to the web view and starts at 0. The task compares against it so
     * that setY is skipped when the position would not move.
     */
    var currentOffsetY = 0f
    var timer: Timer? = null

    /**
     * Uses exact float equality, so any difference, however small, counts as a change.
     */
    fun isOffsetChanged(newY: Float): Boolean = currentOffsetY != newY

    internal class UpdateViewTask(private val handler: ManualUnderstitialHandler, private val manager: VisxAdSDKManager) : TimerTask() {
        override fun run() {
            // An exposure of 0, or a missing web view (read as 0.0), leaves the offset as it is.
            if ((manager.getWebView()?.getExposureChange() ?: 0.0) > 0.0) {
                // When fully exposed, the web view goes back to offset 0, at the top of the
                // container.
                if (manager.getWebView()?.getExposureChange() == 100.0) {
                    if (handler.isOffsetChanged(0f)) {
                        handler.currentOffsetY = 0f
                        manager.getWebView()?.setY(handler.currentOffsetY)
                    }
                } else {
                    // getLocalVisibleRect fills the rect in the container's own coordinates. A top
                    // above 0 means the upper part of the container is clipped.
                    val globalRect = Rect()
                    manager.getAdViewContainer()?.getLocalVisibleRect(globalRect)
                    val localAdViewTop = globalRect.top.toFloat()
                    val localAdViewBottom = globalRect.bottom.toFloat()

                    val location = IntArray(2)
                    manager.getAdViewContainer()?.getLocationInWindow(location)
                    // location[1] is the container's top y in window coordinates. It is compared
                    // with the bottom of the visible rect to see whether the container has reached
                    // the visible area.
                    val globalAdViewTop = location[1]

                    // Check for upward scroll
                    if (localAdViewTop > 0) {
                        // For example, a clipped top of 120 px moves the web view down by 120 px,
                        // so its top lines up with the first visible row.
                        if (handler.isOffsetChanged(localAdViewTop)) {
                            handler.currentOffsetY = localAdViewTop
                            manager.getWebView()?.setY(handler.currentOffsetY)
                        }
                    }
                    // Check for downward scroll
                    else if (globalAdViewTop <= DisplayUtil.getVisibleRect(manager.getAdViewContainer()).bottom) {
                        // For example, a web view height of 600 and a visible bottom of 250 give
                        // an offset of -350, so the web view's bottom meets the visible bottom
                        // edge.
                        val tempOffset = -((manager.getWebView()?.getHeight() ?: 0) - localAdViewBottom)
                        if (handler.isOffsetChanged(tempOffset)) {
                            handler.currentOffsetY = tempOffset
                            manager.getWebView()?.setY(handler.currentOffsetY)
                        }
                    }
                }
            }
        }
    }
}

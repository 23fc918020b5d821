/*
 * Moves an MRAID ad between its default and expanded states. expand first undoes any resize. Then,
 * on the UI thread, it enlarges the ad container, activates the close region, marks both the ad
 * view and the manager EXPANDED, and opens the container in a modal Activity keyed by ad unit id.
 * close stops the ad view's viewable-state thread, and collapse then runs on the UI thread to
 * reset both states to DEFAULT, deactivate the close region and notify that the modal closed.
 * Missing views are reported to remote logging rather than thrown.
 */
package com.zendelia.visx.sdk.mraid

import android.view.View
import android.view.ViewGroup
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.modal.VisxExpandAdModalActivity
import com.zendelia.visx.sdk.adview.webview.VisxAdView
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mraid.close.CloseHandler
import com.zendelia.visx.sdk.mraid.properties.MraidProperties

internal object ExpandHandler {

    private const val LOG_TAG = "ExpandHandler"

    internal fun expand(
        manager: VisxAdSDKManager,
        visxAdView: VisxAdView?,
        resizeHandler: ResizeHandler?
    ) {
        // A resized ad is restored first, so the expanded layout starts from the unresized one.
        resizeHandler?.let {
            if (it.isResized) {
                it.unResize()
            }
        }

        // If the manager has no activity, the layout change is skipped without any log.
        manager.activity?.runOnUiThread {
            applyExpandedLayout(manager, visxAdView)
        }
    }

    internal fun collapse(
        manager: VisxAdSDKManager
    ) {
        // The web view may be null here, but the manager's own state is still reset to DEFAULT.
        val mraidWebView = manager.webView
        if (mraidWebView != null) {
            mraidWebView.state = MraidProperties.State.DEFAULT
        }

        manager.state = MraidProperties.State.DEFAULT

        CloseHandler.applyCloseRegionActive(manager, false)

        manager.notifyModalClosed()
    }

    private fun logExpandError(
        manager: VisxAdSDKManager,
        errorMessage: String
    ) {
        VISXLog.logToDestinations(
            LogType.REMOTE_LOGGING,
            LOG_TAG,
            "MraidExpandFailed Error: $errorMessage",
            VisxLogLevel.NOTICE,
            "initExpand",
            manager
        )
    }

    internal fun close(manager: VisxAdSDKManager) {
        val visxAdView = manager.webView
        if (visxAdView != null) {
            // The thread is asked to stop both by flag and by interrupt. It is then dropped, so a
            // later check finds no thread.
            if (visxAdView.viewableStateThread != null && visxAdView.viewableStateThread?.isAlive == true) {
                visxAdView.viewableStateThread?.stopRequested = true
                visxAdView.viewableStateThread?.interrupt()
                visxAdView.viewableStateThread = null
            }

            manager.activity?.runOnUiThread {
                collapse(manager)
            }
        } else {
            logExpandError(manager, "VisxAdSDKManager and/or VisxAdView are null")
        }
    }

    private fun applyExpandedLayout(
        manager: VisxAdSDKManager,
        visxAdView: VisxAdView?
    ) {
        val visxAdContainer: View? = manager.adViewContainer
        if (visxAdContainer != null && visxAdView != null) {
            // WRAP_CONTENT lets the container size to its content. If layoutParams is null, the
            // size is left as it was.
            visxAdContainer.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            visxAdContainer.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            visxAdContainer.bringToFront()
            visxAdView.isClickable = true
            visxAdView.isLongClickable = true

            manager.orientationHandler?.apply {
                applyOrientation()
                // Set only after applyOrientation has run on the same handler.
                keepCurrentScreenOrientation = true
            }

            // The close region is activated before the state becomes EXPANDED; collapse
            // deactivates it again.
            CloseHandler.applyCloseRegionActive(manager, true)

            visxAdView.state = MraidProperties.State.EXPANDED

            manager.state = MraidProperties.State.EXPANDED

            // Register the container for this ad unit and open it in the modal Activity
            VisxAdSDKManager.containers[manager.adUnitId] = visxAdContainer
            VisxExpandAdModalActivity.start(manager.context, manager.adUnitId)

            manager.actionTracker.onAdLeftApplication()
            manager.internalActionTracker.onAdLeftApplication()
            VISXLog.logToDestinations(
                LogType.REMOTE_LOGGING,
                LOG_TAG,
                "MraidExpandSuccess",
                VisxLogLevel.DEBUG,
                "initExpand",
                manager
            )
        } else {
            logExpandError(manager, "VisxAdContainer and/or VisxAdView are null")
        }
    }
}

package com.zendelia.visx.sdk.adview.container

import android.provider.Settings
import android.util.Size
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mraid.properties.MraidProperties
import com.zendelia.visx.sdk.util.Util
import com.zendelia.visx.sdk.util.display.SizeManager

/**
 * The class that handles interaction between the AdView and the Manager.
 * It reacts on display size changes, close expanded ad, rotations, etc.
 */
class VisxAdViewContainerCallbackImpl(private val manager: VisxAdSDKManager): VisxAdViewContainer.Callback {

    companion object {
        val TAG: String = VisxAdViewContainerCallbackImpl::class.java.simpleName
    }

    /**
     * Container: The Interstitial is already consumed.
     */
    override fun interstitialConsumed() {
        VISXLog.logToDestinations(
            LogType.CONSOLE_REMOTE_LOGGING,
            TAG,
            "InterstitialAlreadyCalled",
            VisxLogLevel.WARNING,
            ::interstitialConsumed.name,
            manager
        )
    }

    /**
     * Container: The Expanded ad is closed.
     */
    override fun onCloseExpandedAd() {
        // State and WebView are updated together, and only when a WebView exists, so they never
        // disagree.
        val state = MraidProperties.State.DEFAULT
        if (manager.webView != null) {
            manager.state = state
            manager.webView?.setState(state)
        }
        // Resume tracking is skipped for interstitials.
        if (!manager.isInterstitial) {
            manager.actionTracker.onAdResumeApplication()
            manager.internalActionTracker.onAdResumeApplication()
        }
    }

    /**
     * Container: The container was closed (its size dropped to zero).
     */
    override fun onClosed() {
        // Throws a NullPointerException if the manager has no WebView at this point.
        Util.hideKeyboard(manager.context, manager.webView!!)
    }

    /**
     * Container: The onDestroy is executed.
     */
    override fun onDestroy() {
        // Only interstitials are marked HIDDEN before stopping; banners keep their current state
        // and are just stopped.
        if (manager.isInterstitial) {
            val state = MraidProperties.State.HIDDEN
            if (manager.webView != null) {
                manager.state = state
                manager.webView?.setState(state)
            }
        }
        // Runs whether or not a WebView exists.
        manager.stop()
    }

    /**
     * Container: The orientation is set to a specific value.
     */
    override fun onRotate(orientation: String?) {
        if (manager.webView != null) {
            val eval1 = "mraid.setCurrentAppOrientation("
            val eval2 = "'"
            // "0" when auto-rotation is enabled, "1" when the orientation is locked
            val rotate = if (Settings.System.getInt(manager.context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1) "0" else "1"
            // Builds mraid.setCurrentAppOrientation('landscape', '0'), with 'none' when the
            // orientation is null.
            manager.webView?.evaluateJs(eval1 + eval2 + (orientation?: "none") + eval2 + ", " + eval2 + rotate + eval2 + ");")
        }

        // Runs even when there is no WebView, so size handling follows every reported rotation.
        SizeManager.handleRotation(manager)
    }

    /**
     * Container: Sets the initialized size.
     */
    override fun onSizeInitialized(val1: Int, val2: Int) {
        // The size must be stored before handleSizeInitialized runs, as that call receives only
        // the manager.
        manager.size = Size(val1, val2)
        SizeManager.handleSizeInitialized(manager)
    }

}

/*
 * Watches a weakly held ad view on a background thread, waking every 100 ms. Each poll refreshes
 * viewability measurements while the view is visible and tells the view when its on-screen state
 * flips. The loop stops on interrupt, on a stop request, once the view is collected, or when a
 * RuntimeException escapes a poll. An interrupted sleep also sends an MRAID zero-exposure call
 * through the manager's web view.
 */
package com.zendelia.visx.sdk.adview

import android.graphics.Rect
import android.util.Log
import android.view.View
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.viewability.ViewabilityManager
import com.zendelia.visx.sdk.adview.webview.VisxAdView
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import java.lang.ref.WeakReference

class ViewableStateThread(view: VisxAdView, visxAdSDKManager: WeakReference<VisxAdSDKManager>) : Thread() {
    private val viewRef: WeakReference<VisxAdView>
    val managerRef: WeakReference<VisxAdSDKManager> = visxAdSDKManager
    /**
     * Last reported state. Because it starts at false, a view that never reaches the screen is
     * never told anything.
     */
    private var isViewable: Boolean
    @Volatile
    private var stopRequested = false
    private val viewabilityManager: ViewabilityManager = ViewabilityManager()

    override fun interrupt() {
        super.interrupt()
    }

    override fun run() {
        val r = Rect()
        while (!isInterrupted && !stopRequested) {
            if (viewRef.get() == null) {
                break
            }
            try {
                if (viewRef.get()?.visibility == View.VISIBLE) {
                    viewabilityManager.updateViewability(viewRef.get()!!)
                }
                // True when any part of the view is on screen, and r is reused across polls. The
                // result is null if the view was collected after the check above.
                val newIsViewable = viewRef.get()?.getGlobalVisibleRect(r)
                if (newIsViewable != isViewable) {
                    isViewable = newIsViewable!!
                    // Called only on a change: for example once with true when the view scrolls
                    // in, then once with false when it scrolls out.
                    viewRef.get()?.setViewable(isViewable)
                }
            } catch (e: RuntimeException) {
                VISXLog.log(
                    LogType.CONSOLE_REMOTE_ERROR,
                    LOG_TAG, "ViewableStateViolation : " + Log.getStackTraceString(e),
                    VisxLogLevel.WARNING,
                    "run", managerRef.get()!!
                )
                break
            }
            try {
                sleep(100)
            } catch (e: InterruptedException) {
                // Report zero exposure to the ad once polling is interrupted
                managerRef.get()?.webView?.evaluateJs("mraid.exposureChange(0, null, null);")
                VISXLog.log(
                    LogType.CONSOLE,
                    LOG_TAG, "ViewableStateViolation : " + Log.getStackTraceString(e),
                    VisxLogLevel.DEBUG, "run",
                    managerRef.get()!!
                )
                break
            }
        }
    }

    @Synchronized
    override fun start() {
        // Clears the flag so the loop can run. A Thread can still be started only once, and a
        // second start throws IllegalThreadStateException.
        stopRequested = false
        super.start()
    }

    interface ViewableChangeListener {
        fun onViewableChange(isViewable: Boolean)
    }

    companion object {
        private val LOG_TAG: String = "ViewableStateThread"
    }

    init {
        viewRef = WeakReference<VisxAdView>(view)
        isViewable = false
    }
}

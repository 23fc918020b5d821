/*
 * Hosts an ad's views and forwards its lifecycle, rotation and size events to a Callback that must
 * be supplied through setCallback before any of them fire. Placing a VisxAdView swaps out all
 * current children, while other views are stacked alongside. Size changes are read from layout: a
 * collapse to 0x0 signals closing, and the first growth from 0x0 reports the initial size once.
 */
package com.zendelia.visx.sdk.adview.container

import android.content.res.Configuration
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.effect.UnderstitialHandler
import com.zendelia.visx.sdk.adview.webview.VisxAdView

/**
 * Container that wraps around the WebView used for loading ads. It listens to configuration changes.
 * It reports the first non-zero size through [Callback.onSizeInitialized], which registers only the first change
 * to the forever initialised variable, hence it's only executed once.
 */
class VisxAdViewContainer (manager: VisxAdSDKManager) : RelativeLayout(manager.context) {

    /**
     * Uninitialised until setCallback runs; any forwarding method, size change or configuration
     * change before then throws.
     */
    private lateinit var callback: Callback
    var modalViewCallback: ModalViewCallback? = null
    /**
     * Set before the callback is invoked, so a throwing onSizeInitialized still blocks any later
     * report.
     */
    private var sizeInitialized = false
    var understitialHandler: UnderstitialHandler? = null

    init {
        ensureTransparentBackground()
    }

    private fun ensureTransparentBackground() {
        if (background == null)
            setBackgroundColor(Color.TRANSPARENT)
    }

    fun addCustomView (view: View?) {
        if (view != null) {
            // A VisxAdView clears all existing children first, so at most one of them is held this
            // way; a null view is ignored.
            if (view is VisxAdView) {
                removeAllViews()
                addView(view)
            } else {
                addView(view)
            }
        }
    }

    fun interstitialConsumed() {
        callback.interstitialConsumed()
    }

    fun onCloseExpandedAd() {
        callback.onCloseExpandedAd()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation: Int = newConfig.orientation
        // Any other orientation value is not forwarded.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT) {
            val orientationString = if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
            callback.onRotate(orientationString)
        }
    }

    fun onDestroy() {
        callback.onDestroy()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Both dimensions must drop to zero from non-zero, e.g. 320x50 to 0x0 calls onClosed, but
        // 320x50 to 0x50 does not.
        if (w == 0 && h == 0 && oldw != 0 && oldh != 0) callback.onClosed()

        // For example 0x0 to 320x50 qualifies, while 0x0 to 320x0 does not.
        if (oldw == 0 && oldh == 0 && w != 0 && h != 0 && !sizeInitialized) {
            sizeInitialized = true
            val initializedCallback = callback

            // Exceptions and Errors from the callback are logged, not rethrown into the layout
            // pass.
            try {
                initializedCallback.onSizeInitialized(w, h)
            } catch (e: RuntimeException) {
                Log.e("VISX_SDK --->", "VIS.X SDK failed : RuntimeException.", e)
            } catch (e: Exception) {
                Log.e("VISX_SDK --->", "VIS.X SDK failed : Caught Exception.", e)
            } catch (e: Error) {
                Log.e("VISX_SDK --->", "VIS.X SDK failed : Uncaught Error.", e)
            }
        }
    }

    fun setCallback(cb: Callback) {
        callback = cb
    }

    interface Callback {
        fun interstitialConsumed()
        fun onCloseExpandedAd()
        fun onClosed()
        fun onDestroy()
        fun onRotate(orientation: String?)
        fun onSizeInitialized(val1: Int, val2: Int)
    }

    interface ModalViewCallback {
        fun onClosed()
    }

}

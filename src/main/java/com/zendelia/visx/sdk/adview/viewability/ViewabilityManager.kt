/*
 * Measures how much of an ad WebView is on screen and pushes each change into the ad's JavaScript
 * as an MRAID exposureChange call. updateViewability is the single entry point. It computes a
 * visible-area percentage and stores an uncapped and a capped copy. Only when the capped value
 * differs from the last reported one does it notify the view's exposure listeners and queue the
 * JavaScript call. lastReportedExposure is the state kept between calls, so repeated calls while
 * the view is unchanged send nothing.
 */
package com.zendelia.visx.sdk.adview.viewability

import android.graphics.Point
import android.graphics.Rect
import com.zendelia.visx.sdk.adview.effect.AnchorViewUtil
import com.zendelia.visx.sdk.adview.webview.VisxAdView
import com.zendelia.visx.sdk.util.display.DisplayUtil

internal class ViewabilityManager {
    /**
     * Starts as NaN so that the first real measurement always counts as a change, because NaN is
     * unequal to every value, including 0.0.
     */
    var lastReportedExposure: Double = java.lang.Double.NaN

    /**
     * The visible-area percentage before capping. It is only written when the view has a global
     * visible rect, so it keeps its previous value once the view goes fully off screen.
     */
    var rawExposure: Double = 0.0
    /**
     * Never above 100, and set to 0.0 when nothing is visible. This is the value that is compared
     * with lastReportedExposure and sent to JavaScript.
     */
    var exposedPercentage: Double = 0.0

    /**
     * Updates the viewability of @ADWebView by calculating the pixel
     * counts of the Webview canvas.
     *
     * @param webView [VisxAdView]
     */
    fun updateViewability(webView: VisxAdView) {
        val containerBounds = Rect()
        val visiblePercentage: Double
        if (webView.getGlobalVisibleRect(containerBounds)) {
            val v: Double =
                (containerBounds.height() * containerBounds.width()).toDouble()
            val d: Double = (webView.getHeight() * webView.getWidth()).toDouble()
            // For example, a visible region of 100x50 px on a 100x200 px view gives 5000 / 20000 *
            // 100 = 25.0. A zero-area view makes the divisor 0, which yields NaN or infinity;
            // infinity is capped to 100 below and NaN is filtered out before reporting.
            visiblePercentage = v / d * 100
            exposedPercentage = visiblePercentage
            rawExposure = exposedPercentage
            if (exposedPercentage >= 100.0) exposedPercentage = 100.0
        } else {
            exposedPercentage = 0.0
        }
        // A NaN percentage is never reported. Any other value is reported only when it differs
        // exactly from the last one reported.
        if (!java.lang.Double.isNaN(exposedPercentage) && hasExposureChanged()) {
            lastReportedExposure = exposedPercentage
            // Exposure listeners on the view are notified first, and the JavaScript call is then
            // queued on the view's thread.
            webView.setExposedPercentage(lastReportedExposure)
            val rect = Rect()
            // The local visible rect supplies the x, width and height of the visible part in the
            // view's own pixels, which are converted to dp below.
            webView.getLocalVisibleRect(rect)
            when (lastReportedExposure) {
                // When the view is fully hidden, no visible rectangle is passed to JavaScript.
                0.0 -> {
                    webView.evaluateJs(
                        ("mraid.exposureChange("
                                + exposedPercentage
                                + ", null, null);")
                    )
                }

                else -> {
                    val ce = IntArray(2)
                    val le = IntArray(2)
                    val scrollContainerView =
                        AnchorViewUtil.findScrollContainer(webView)

                    webView.getLocationOnScreen(ce)
                    // When no scroll container is found, le stays [0, 0], so the offset equals the
                    // view's raw screen position.
                    scrollContainerView?.getLocationOnScreen(le)
                    val deltaX = ce[0] - le[0]
                    val deltaY = ce[1] - le[1]
                    // For example, a view at screen y 300 inside a container at screen y 500 gives
                    // deltaY = -200, so the negative branch sends y as 0.
                    val positions = Point(deltaX, deltaY)
                    // If y position is shifted above then we have to re-calculate it's coordinates
                    // because mraid coordinate system starts below rootViewRect
                    if (DisplayUtil.pxToDp(positions.y, webView.getContext()) < 0) {
                        webView.evaluateJs(
                            ("mraid.exposureChange("
                                    + exposedPercentage
                                    + ", {'x':"
                                    + DisplayUtil.pxToDp(
                                        rect.left,
                                        webView.getContext()
                                    )
                                    + ", 'y':"
                                    + 0
                                    + ", 'width':"
                                    + DisplayUtil.pxToDp(
                                        rect.width(),
                                        webView.getContext()
                                    )
                                    + ", 'height':"
                                    + DisplayUtil.pxToDp(
                                        rect.height(),
                                        webView.getContext()
                                    )
                                    + "}, null);")
                        )
                    } else {
                        webView.evaluateJs(
                            ("mraid.exposureChange("
                                    + exposedPercentage
                                    + ", {'x':"
                                    + DisplayUtil.pxToDp(
                                        rect.left,
                                        webView.getContext()
                                    )
                                    + ", 'y':"
                                    + DisplayUtil.pxToDp(
                                        positions.y,
                                        webView.getContext()
                                    )
                                    + ", 'width':"
                                    + DisplayUtil.pxToDp(
                                        rect.width(),
                                        webView.getContext()
                                    )
                                    + ", 'height':"
                                    + DisplayUtil.pxToDp(
                                        rect.height(),
                                        webView.getContext()
                                    )
                                    + "}, null);")
                        )
                    }
                }
            }
        }
    }

    /**
     * Checks whether the exposure of the ADWebView is changed.
     *
     * @return `true` if the exposure of the ADWebView is changed.
     */
    fun hasExposureChanged(): Boolean {
        // Uses exact double equality, so even a tiny difference such as 33.3333 against 33.3334
        // counts as a change and triggers a report.
        return exposedPercentage != lastReportedExposure
    }
}

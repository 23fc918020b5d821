/*
 * Applies a placement effect requested from the ad's JavaScript: it checks the four size strings,
 * stores the viewport size on the manager, rejects sizes above the bridge maximums, applies the
 * effect and then takes an understitial, sticky or default path. State kept in this object across
 * calls, and so shared by every manager, lets it report a size change only when the viewport
 * differs from the last one and warn when both size and effect repeat. Each call ends with a
 * success event to the webview, an error when a size string is malformed, or neither when a
 * maximum is exceeded.
 */
package com.zendelia.visx.sdk.javascriptbridge

import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.effect.Effect
import com.zendelia.visx.sdk.adview.effect.ManualUnderstitialHandler
import com.zendelia.visx.sdk.adview.effect.StickyHandler
import com.zendelia.visx.sdk.adview.effect.StickyProperties
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.util.Convert.parseSize
import com.zendelia.visx.sdk.util.display.ReDraw
import org.json.JSONObject

internal object VisxBridgeHandler {
    private const val logTag = "VisxBridgeHandler"
    /**
     * The last viewport size and effect seen by any call; the -1 values make the first call count
     * as a size change unless a parsed size is -1.
     */
    private var lastWidth = -1
    private var lastHeight = -1
    private var lastEffect = "none"

    @JvmStatic
    fun setPlacementEffect(visxAdManager: VisxAdSDKManager, effect: String, webViewWidth: String, webViewHeight: String, viewportWidth: String, viewportHeight: String){
        Effect.validatePlacementConfig(visxAdManager)
        // The effect name is JSON-quoted so quotes or backslashes in it stay inside the JavaScript
        // string literal. This runs before the size checks, so the script is notified even when
        // the call later fails.
        visxAdManager.webView?.evaluateJs("mraid.initPlacementEffect(${JSONObject.quote(effect)});")
        var finishedWithError = false
        // Each size must be an optionally signed run of digits: "320" and "-5" pass, while "12.5",
        // " 50" or an empty string set finishedWithError instead.
        if (webViewWidth.isNotEmpty() && webViewWidth.matches(Regex("-?[0-9]\\d*|0"))) {
            if (webViewHeight.isNotEmpty() && webViewHeight.matches(Regex("-?[0-9]\\d*|0"))) {
                if (viewportWidth.isNotEmpty() && viewportWidth.matches(Regex("-?[0-9]\\d*|0"))) {
                    if (viewportHeight.isNotEmpty() && viewportHeight.matches(Regex("-?[0-9]\\d*|0"))) {
                        // The viewport size is stored on the manager before the maximum check, so
                        // it stays set even when the call returns early.
                        visxAdManager.viewHeight = viewportHeight.parseSize()
                        visxAdManager.viewWidth = viewportWidth.parseSize()
                        val viewH = webViewHeight.parseSize()
                        // viewW and viewH both come from the webview size; the understitial branch
                        // and the default branch both use them.
                        val viewW = webViewWidth.parseSize()
                        // Returns when either the height or the width is too large.
                        if ((visxAdManager.viewHeight > visxAdManager.bridge.maxHeight || viewH > visxAdManager.bridge.maxHeight)
                            || (visxAdManager.viewWidth > visxAdManager.bridge.maxWidth || viewW > visxAdManager.bridge.maxWidth)) {
                            // This early return skips the effect, the size-change tracking and
                            // both the success and error events.
                            VISXLog.logToDestinations(
                                LogType.REMOTE_LOGGING,
                                logTag,
                                "VisxMaxSizeViolation",
                                VisxLogLevel.NOTICE,
                                "visxSetPlacementEffect",
                                visxAdManager
                            )
                            return
                        }
                        // applyEffect runs before the branch below for every effect that passes
                        // the size checks.
                        visxAdManager.applyEffect(effect)
                        when (effect) {
                            "understitial", "understitial-mini", "understitialMini" -> {
                                // Understitial variants replace the stored viewport size with the
                                // webview size before redrawing.
                                visxAdManager.viewWidth = viewW
                                visxAdManager.viewHeight = viewH
                                ReDraw.redraw(visxAdManager, isUnderstitial = true, isSticky = false)
                                // With both an anchor view and a container the anchored
                                // understitial is set up; with only a container a manual handler
                                // is used instead.
                                if (visxAdManager.anchorView != null && visxAdManager.adViewContainer != null) {
                                    visxAdManager.setupUnderstitial()
                                } else if (visxAdManager.adViewContainer != null) {
                                    VISXLog.v(
                                        VisxAdSDKManager.tag,
                                        "setUniversalAd() -> anchorView is null, initializing Manual Understitial Effect"
                                    )
                                    // When actualEffect is "understitial-mini" the manual handler
                                    // is created if absent and updated; any other value cancels
                                    // the timer of an existing handler.
                                    if (visxAdManager.actualEffect == "understitial-mini") {
                                        if (visxAdManager.actualEffect == "understitial-mini") {
                                            if (visxAdManager.manualUnderstitial == null) {
                                                visxAdManager.manualUnderstitial =
                                                    ManualUnderstitialHandler()
                                            }
                                            if (visxAdManager.manualUnderstitial != null) {
                                                visxAdManager.manualUnderstitial!!.updateView(visxAdManager)
                                            }
                                        }
                                    } else {
                                        if (visxAdManager.manualUnderstitial != null) visxAdManager.manualUnderstitial!!.timer?.cancel()
                                    }
                                } else {
                                    VISXLog.e(
                                        VisxAdSDKManager.tag,
                                        "setUniversalAd() -> visxAdViewContainer is null"
                                    )
                                }
                            }
                            "sticky" -> {
                                // The sticky handler is created only when the manager has none,
                                // and otherwise reused.
                                if (visxAdManager.stickyHandler == null) visxAdManager.stickyHandler =
                                    StickyHandler(visxAdManager)
                                if (visxAdManager.stickyHandler != null) {
                                    // When sticky is already active, the handler's properties are
                                    // set to the bottom position.
                                    if (visxAdManager.stickyActive) {
                                        val properties: StickyProperties =
                                            visxAdManager.stickyHandler!!.getProperties()
                                        properties.position = "bottom"
                                    }
                                    // Sticky setup happens only when sticky is active or
                                    // inline-to-sticky is set, and never for an interstitial; the
                                    // brand markup and advertising label are cleared before
                                    // postSetup, and missing views are logged instead.
                                    if ((visxAdManager.stickyActive || visxAdManager.inlineToSticky) && !visxAdManager.interstitial) {
                                        visxAdManager.actionTracker.stickyAdOpened(visxAdManager)
                                        visxAdManager.releaseCompanion()

                                        if (visxAdManager.stickyHandler?.adView != null && visxAdManager.stickyHandler!!.adViewContainer != null && visxAdManager.stickyHandler!!.containerWrapper != null) {
                                            visxAdManager.setBrandMarkup("")
                                            visxAdManager.setAdvertisingLabel("")
                                            visxAdManager.stickyHandler!!.postSetup()
                                        } else {
                                            visxAdManager.stickyHandler!!.logFailure(
                                                "Some or all parameters for initializing Inline to Sticky are null",
                                                "initInlineToSticky"
                                            )
                                        }
                                    }
                                }
                            }
                            else -> {
                                // Other effects redraw with isSticky true and keep the viewport
                                // size, because it is assigned after the webview size.
                                visxAdManager.viewWidth = viewW
                                visxAdManager.viewHeight = viewH
                                visxAdManager.viewWidth = viewportWidth.parseSize()
                                visxAdManager.viewHeight = viewportHeight.parseSize()
                                ReDraw.redraw(
                                    visxAdManager,
                                    isUnderstitial = false,
                                    isSticky = true
                                )
                                // The webview is moved back to y = 0 only while the bridge is
                                // active; otherwise a warning is logged.
                                if (visxAdManager.bridge.isActive) {
                                    visxAdManager.webView?.let {
                                        it.y = 0f
                                    } ?: run {
                                        VISXLog.w("VISX_SDK --->", "Reset Ad Position - visxAdView is NULL")
                                    }
                                } else {
                                    VISXLog.w("VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.resetAdPosition() is null")
                                }
                            }
                        }
                        // The viewport is compared with the size from the previous call; a change
                        // updates the stored size and notifies both action trackers.
                        val sizeChanged =
                            if (viewportWidth.parseSize() != lastWidth || viewportHeight.parseSize() != lastHeight) {
                                lastWidth = viewportWidth.parseSize()
                                lastHeight = viewportHeight.parseSize()
                                true
                            } else {
                                false
                            }
                        // lastEffect changes only when the size is unchanged: calling with
                        // (sticky, 320x50) three times gives a size change, then lastEffect =
                        // "sticky", then the repeat warning.
                        if (sizeChanged) {
                            visxAdManager.actionTracker.onAdSizeChanged(
                                viewportWidth.parseSize(),
                                viewportHeight.parseSize()
                            )
                            visxAdManager.internalActionTracker.onAdSizeChanged(
                                viewportWidth.parseSize(),
                                viewportHeight.parseSize()
                            )
                        } else if (effect == lastEffect) {
                            visxAdManager.webView?.sendWarning(
                                "Size and placement effect same as previous",
                                "mraid.visxSetPlacementEffect()"
                            )
                        } else {
                            lastEffect = effect
                        }
                    } else {
                        finishedWithError = true
                    }
                } else {
                    finishedWithError = true
                }
            } else {
                finishedWithError = true
            }
        } else {
            finishedWithError = true
        }
        // Any malformed size string reaches this error; a passing call still sends success even
        // after a repeat warning.
        if (finishedWithError) {
            VISXLog.e(logTag, "visxSetPlacementEffect Some or all of the parameters have null value")
            visxAdManager.webView?.sendError("Some parameter data is null", "visxSetPlacementEffect")
        } else {
            visxAdManager.webView?.fireEvent("success", hashMapOf("action" to "visxSetPlacementEffect"))
        }
    }

}

/*
 * Routes an ad WebView's navigation, resource loads, page completion, errors and renderer crashes
 * back into the VisxAdSDKManager it was built with. Navigation attempts go through
 * processUrlLoading, which opens landing pages and reports the click to both action trackers. The
 * first onPageFinished runs the one-time MRAID setup: it injects the init script, sets the state,
 * fires ready, sizes the ad, picks an anchor rectangle for the default position and starts the
 * Open Measurement session. shouldInterceptRequest serves the bundled mraid.js from assets and
 * answers the favicon request locally. Failures are funnelled through logWebViewFailure to remote
 * logging.
 */
package com.zendelia.visx.sdk.adview.webview

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.effect.AnchorViewUtil
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mraid.BrowserHandler
import com.zendelia.visx.sdk.mraid.properties.MraidProperties
import com.zendelia.visx.sdk.remote_config.RemoteConfigHandler
import com.zendelia.visx.sdk.util.Util
import com.zendelia.visx.sdk.util.display.SizeManager

import java.net.HttpURLConnection

class CustomWebViewClient(private val sdkManager: VisxAdSDKManager) : WebViewClient() {
    /**
     * Set on the first onPageFinished and never reset, so later page-finished callbacks on the
     * same client do nothing.
     */
    private var pageFinished = false
    /**
     * Captured once at construction, so this client keeps that view even if sdkManager.adView
     * changes later; when it is null, page setup and the landing-page stop are skipped.
     */
    private val adView: VisxAdView? = sdkManager.adView

    /**
     * Returns false only for a null or empty URL, letting the WebView load it itself; every other
     * URL returns true, so the WebView never navigates in place. Trackers fire only when
     * Util.openLandingPage reports success.
     */
    private fun processUrlLoading(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            VISXLog.logToDestinations(LogType.CONSOLE_REMOTE_LOGGING, logTag, "URL null or empty", VisxLogLevel.DEBUG, "processUrlLoading()", sdkManager)
            return false
        }
        if (Util.openLandingPage(sdkManager, url, false)) {
            // notify trackers
            if (sdkManager.interstitial) {
                // For interstitials the close is reported before the click, left-application and
                // landing-page events, each to both trackers.
                sdkManager.actionTracker.onAdClosed()
                sdkManager.internalActionTracker.onAdClosed()
            }
            sdkManager.actionTracker.onAdClicked()
            sdkManager.internalActionTracker.onAdClicked()
            sdkManager.actionTracker.onAdLeftApplication()
            sdkManager.internalActionTracker.onAdLeftApplication()
            sdkManager.actionTracker.onLandingPageOpened(true)
            sdkManager.internalActionTracker.onLandingPageOpened(true)
        }
        return true
    }

    /**
     * Both overloads delegate to processUrlLoading, so the older string callback and the newer
     * request callback behave the same.
     */
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return processUrlLoading(url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return processUrlLoading(request.url.toString())
    }

    /**
     * Every resource the ad page loads is compared by exact string match against the bridge's
     * landing-page list; a match stops the ad view, reports a click on both trackers plus a close
     * on the internal tracker, and opens the URL in a browser.
     */
    override fun onLoadResource(view: WebView, url: String) {
        VISXLog.logInfo("$logTag onLoadResource: $url")
        super.onLoadResource(view, url)
        val bridge = sdkManager.bridge
        if (bridge == null || bridge.landingPageURLs == null) {
            return
        }
        if (sdkManager.bridge!!.landingPageURLs != null) {
            if (sdkManager.bridge!!.landingPageURLs?.contains(url)!!) {
                var loadURL = url
                if (!loadURL.startsWith("http://") && !loadURL.startsWith("https://")) {
                    loadURL = "http://$loadURL"
                }
                adView?.stopLoading()
                sdkManager.actionTracker.onAdClicked()
                sdkManager.internalActionTracker.onAdClicked()
                sdkManager.internalActionTracker.onAdClosed()
                BrowserHandler.openUrl(sdkManager, loadURL, false)
            }
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        // The guard makes the setup below run once per client, even when the WebView reports
        // several finished pages.
        if (!pageFinished && adView != null) {
            pageFinished = true
            super.onPageFinished(view, url)
            // The init script runs first, then the state is set to DEFAULT, and only then is the
            // ready event fired, so the ready event follows the state change.
            adView.evaluateJs(sdkManager.buildInitJavaScript())
            adView.setState(MraidProperties.State.DEFAULT)
            adView.evaluateJs("mraid.fireEvent('ready');")
            adView.getAbsoluteScreenSize()
            sdkManager.state = MraidProperties.State.DEFAULT
            sdkManager.internalActionTracker
                .onAdLoadingFinished(sdkManager, "HTML Ad loaded in the VisxAdViewContainer.")

            SizeManager.applyAdSize(sdkManager)

            // The view is made visible only after the ad size has been applied.
            adView.visibility = WebView.VISIBLE
            sdkManager.registerMediaVolumeObserver()
            // If no anchor view is set yet and the ad is not an interstitial, look it up in the view hierarchy.
            if (sdkManager.anchorView == null && !sdkManager.interstitial) {
                // The presence check searches from adContainer, while the value assigned is
                // searched from its parent; a warning is logged remotely when no scroll container
                // is found.
                if (AnchorViewUtil.findScrollContainer(sdkManager.adContainer) != null) {
                    sdkManager.anchorView =
                        AnchorViewUtil.findScrollContainer(sdkManager.adContainer.parent as ViewGroup)
                } else {
                    VISXLog.logToDestinations(LogType.REMOTE_LOGGING, VisxAdSDKManager.TAG,
                        "AnchorViewNotFound : Understitial effect cannot be applied. There is no AnchorView in the view hierarchy as a parent view",
                        VisxLogLevel.WARNING, "autoDetectAnchorView", sdkManager)
                }
            }

            // Default position: bounds of the anchor view if there is one, otherwise of the root view.
            val context = sdkManager.context
            val anchorView = sdkManager.anchorView
            // For example, an anchor at screen position (0, 200) that is 1080 by 600 gives Rect(0,
            // 200, 1080, 800).
            val anchorRect: Rect =
                if (anchorView != null) {
                    val anchorCoord = IntArray(2)
                    anchorView.getLocationOnScreen(anchorCoord)
                    Rect(
                        anchorCoord[0],
                        anchorCoord[1],
                        anchorCoord[0] + anchorView.width,
                        anchorCoord[1] + anchorView.height
                    )
                } else {
                    // This fallback casts the manager's context to Activity, so a non-Activity
                    // context throws a ClassCastException here.
                    val parentView = (context as Activity).findViewById<View>(android.R.id.content).rootView
                    val anchorCoord = IntArray(2)
                    parentView.getLocationOnScreen(anchorCoord)
                    Rect(
                        anchorCoord[0],
                        anchorCoord[1],
                        anchorCoord[0] + parentView.width,
                        anchorCoord[1] + parentView.height
                    )
                }

            adView.setDefaultPosition(anchorRect)
            // Open Measurement session for the loaded HTML ad
            sdkManager.startOMSDKSession()
            // Placement items are looked up by ad unit id only when both a container wrapper and a
            // RemoteConfigHandler instance exist.
            val containerWrapper = sdkManager.containerWrapper
            if (containerWrapper != null) {
                val remoteConfigHandler = RemoteConfigHandler.instance
                if (remoteConfigHandler != null) {
                    val items = remoteConfigHandler.getValidatedItems(containerWrapper.manager.adUnitId, "placement")
                    if (items != null && items.isNotEmpty()) {
                        for (parameter in items) {
                            when (parameter.type) {
                                "String" -> when (parameter.name) {
                                    "inline.messageAbove" -> {}
                                    "inline.messageBelow" -> {}
                                }
                            }
                        }
                    }
                }
            }
            VISXLog.logToDestinations(LogType.CONSOLE_REMOTE_LOGGING, logTag, "WebViewDidFinishLoading", VisxLogLevel.DEBUG, "onPageFinished", sdkManager)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        logWebViewFailure("Error: $description error code: $errorCode", "onReceivedError")
    }

    /**
     * On API 23 and later this overload reports the error description and code from
     * WebResourceError.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        logWebViewFailure("Error M: ${error.description} error code: ${error.errorCode}", "onReceivedError")
    }

    /**
     * Requests for mraid.js under the ad server host are answered from the app's "visx/mraid.js"
     * asset; if opening the asset throws, the failure is logged and the request falls through to
     * the default network handling.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        if (request.url != null) {
            val uriString = request.url.toString()
            if (uriString.startsWith("https://mobile-sdk-android.adserver.example") && uriString.endsWith("mraid.js")) {
                try {
                    return WebResourceResponse("application/javascript",
                            "utf-8",
                        sdkManager.context.resources?.assets?.open("visx/mraid.js")
                    )
                } catch (e: Exception) {
                    logWebViewFailure("Resource loading for request: ${request.url} failed with message: ${Log.getStackTraceString(e)}",
                        "shouldInterceptRequest")
                }
            } else if (uriString == "https://mobile-sdk-android.adserver.example/favicon.ico") {
                // The favicon is answered locally with an empty 204 response, so no network
                // request is made for it.
                return WebResourceResponse(null, null, HttpURLConnection.HTTP_NO_CONTENT, "No Content", null, null)
            }
        }
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * Returns true only when the dead renderer belonged to this client's ad view, after clearing
     * the container and logging two warnings. For any other WebView it logs errors with the ad
     * unit and identifier, then returns false, which on Android lets the app process be
     * terminated.
     */
    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        var crashedSafeguard = false
        if (adView == view) {
            // Returning true lets the app keep running after the ad's renderer is gone.
            crashedSafeguard = true

            sdkManager.containerWrapper?.removeAllViews()
            val error = "Web content rendering process killed: WebView removed from view hierarchy: ${view.hashCode()}" +
                    " detail: $detail"
            logWebViewFailure(error, "onRenderProcessGone")

            VISXLog.logToDestinations(LogType.CONSOLE_REMOTE_LOGGING, logTag,
                "AdRenderingFailedWithException : $error", VisxLogLevel.WARNING,
                "onRenderProcessGone", sdkManager)
        } else {
            val error = "Web content rendering process killed: WebView caused app crash${view.hashCode()}" +
                    " detail: $detail"
            VISXLog.logToDestinations(LogType.REMOTE_ERROR, logTag,
                "AdViewCrashed : " + error + " AdUnitID: ${sdkManager.adUnitId} AdvertiserID: ${sdkManager.identifier}",
                VisxLogLevel.ERROR, "onRenderProcessGone", sdkManager)

            VISXLog.logToDestinations(LogType.CONSOLE_REMOTE_ERROR, logTag,
                "WebViewHasFailed : $error", VisxLogLevel.WARNING, "onRenderProcessGone", sdkManager)
        }
        return crashedSafeguard
    }

    /**
     * Every WebView failure is sent to remote logging at WARNING level with a "WebViewHasFailed"
     * prefix and the name of the calling callback.
     */
    private fun logWebViewFailure(error: String, functionName: String) {
        VISXLog.logToDestinations(LogType.REMOTE_LOGGING, logTag, "WebViewHasFailed : $error",
            VisxLogLevel.WARNING, functionName, sdkManager)
    }

    companion object {
        /**
         * Shared tag for all log calls, taken from the class's simple name.
         */
        private val logTag: String = CustomWebViewClient::class.java.simpleName
    }
}

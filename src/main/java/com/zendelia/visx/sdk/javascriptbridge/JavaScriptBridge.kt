package com.zendelia.visx.sdk.javascriptbridge

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Point
import android.util.Log
import android.util.Size
import android.webkit.JavascriptInterface
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.effect.CompanionHandler
import com.zendelia.visx.sdk.adview.effect.ReactiveScrollingHandler
import com.zendelia.visx.sdk.adview.effect.StickyHandler
import com.zendelia.visx.sdk.adview.modal.VisxLandingPageModal
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mraid.BrowserHandler
import com.zendelia.visx.sdk.mraid.ExpandHandler
import com.zendelia.visx.sdk.mraid.PlayVideoHandler
import com.zendelia.visx.sdk.mraid.ResizeHandler
import com.zendelia.visx.sdk.mraid.UnloadHandler
import com.zendelia.visx.sdk.mraid.calendar.CalendarHandler
import com.zendelia.visx.sdk.mraid.close.CloseHandler
import com.zendelia.visx.sdk.mraid.nativefeature.NativeFeatureUtil
import com.zendelia.visx.sdk.mraid.orientation.OrientationHandler
import com.zendelia.visx.sdk.mraid.properties.EnhancedMraidProperties
import com.zendelia.visx.sdk.mraid.properties.MraidProperties
import com.zendelia.visx.sdk.mraid.storepicture.StorePictureHandler
import com.zendelia.visx.sdk.util.Convert
import com.zendelia.visx.sdk.util.CreativeSizeModifier
import com.zendelia.visx.sdk.util.JSONEnv
import com.zendelia.visx.sdk.util.LocationHelper
import com.zendelia.visx.sdk.util.display.DisplayUtil
import com.zendelia.visx.sdk.util.display.ReDraw
import com.zendelia.visx.sdk.util.display.SizeManager
import com.zendelia.visx.sdk.util.media.MediaVolumeHelper
import app.logging.VisxWarnLog

class JavaScriptBridge(private val manager : VisxAdSDKManager): JavaScriptBridgeInterface {
    private var maxWidth = 0
    private var maxHeight = 0
    private var useCustomCloseButton = false
    private var alertData: EnhancedMraidProperties.AlertData? = null
    private var landingPageUrls: List<String>? = null
    private var active = true
    private var resizeHandler: ResizeHandler? = null
    var companionHandler: CompanionHandler? = null

    companion object {
        @JvmField
        val logTag: String = "JavaScriptBridge"
        /**
         * Close the ad view or modal
         * @param visxAdManager Used to get both modal and ad view for closing
         */
        internal fun resetPlacementAndNotify(visxAdManager: VisxAdSDKManager) {
            // The size reset needs both views and runs on the UI thread, because
            // JavascriptInterface calls arrive on a background thread.
            if (visxAdManager.webView != null && visxAdManager.adViewContainer != null) {
                visxAdManager.runOnUiThread { resetPlacementSize(visxAdManager) }
            }
            // Universal ads also get a success event with action visxClosePlacement, so the
            // creative learns the placement was closed.
            if (visxAdManager.isUniversalAd) {
                val webView = visxAdManager.webView
                if (webView != null) {
                    val jsEventData: MutableMap<String, String> = HashMap()
                    jsEventData["action"] = "visxClosePlacement"
                    webView.fireEvent("success", jsEventData)
                }
            }
        }

        private fun resetPlacementSize(visxAdManager: VisxAdSDKManager) { //Close modal
            // -2 is the wrap-content layout value, so the container shrinks to fit its content.
            // The web view itself is set to 0 by 0.
            SizeManager.setSize(visxAdManager.adViewContainer, -2, -2)
            SizeManager.setSize(visxAdManager.webView, 0, 0)
            visxAdManager.notifyModalClosed()
        }

        private fun resetWrapperSize(javaScriptBridge: JavaScriptBridge) {
            SizeManager.setSize(javaScriptBridge.manager.containerWrapper, 0, 0)
        }

        private fun updateCloseButtonRegion(javaScriptBridge: JavaScriptBridge) {
            val visxAdManager = javaScriptBridge.manager
            val closeEventRegion = visxAdManager.closeRegion
            val webView = visxAdManager.webView
            // The close region is placed relative to the web view's id and scaled by the screen
            // density. The close button's visibility is updated even when placement fails.
            if (closeEventRegion != null && webView != null) {
                val webViewId = webView.id
                val density = visxAdManager.density
                closeEventRegion.anchorId = webViewId
                closeEventRegion.scale = density
                closeEventRegion.updateLayoutParams()
            } else {
                VISXLog.logToDestinations(LogType.REMOTE_ERROR, CloseHandler.TAG, "CloseButtonFailed : " + "CloseEventRegion and/or VisxAdView is null. Close button position not set", VisxLogLevel.ERROR, "setCloseButtonPosition", visxAdManager)
            }
            // The default close button is shown only when the creative has not asked for a custom
            // close through setExpandProperties.
            val showCloseButton = !javaScriptBridge.useCustomCloseButton
            CloseHandler.setCloseButtonVisibility(javaScriptBridge.manager, showCloseButton)
        }
    }

    fun getLandingPageURLs(): List<String>? = landingPageUrls

    fun getMaxHeight() = maxHeight

    fun getMaxWidth() = maxWidth

    /**
     * Is javascript bridge active
     * @return true if bridge is active, false is not
     */
    fun isActive() = active

    /**
     * Close the ad view or modal
     */
    @JavascriptInterface
    override fun close() {
        // Closing needs an active bridge, a web view and a container wrapper. The companion is
        // released after any close attempt that passes this check, including one on an already
        // hidden ad.
        if (active && manager.webView != null && manager.containerWrapper != null) {
            val resizeHandler = resizeHandler
            if (manager.state == MraidProperties.State.HIDDEN) {
                manager.webView?.sendWarning("Ad already closed", "mraid.close()")
            } else {
                // Interstitial close callbacks are fired before the state-specific close runs, so
                // listeners hear about it while the ad is still showing.
                if (manager.isInterstitial) {
                    manager.actionTracker.onInterstitialWillBeClosed()
                    manager.internalActionTracker.onInterstitialWillBeClosed()
                    manager.internalActionTracker.onAdClosed()
                }
                // How a close works depends on the MRAID state. An expanded ad collapses, a
                // resized ad undoes its resize through the handler made by setResizeProperties,
                // and a default ad is paused and torn down. In a state with no matching branch,
                // only the companion is released.
                if (manager.state == MraidProperties.State.EXPANDED) {
                    ExpandHandler.close(manager)
                } else if (manager.state == MraidProperties.State.RESIZED) {
                    if (resizeHandler != null) {
                        resizeHandler.close()
                    } else {
                        VisxWarnLog.warn(VISXLog, "ResizeHandler is null", "msg", "VISX_SDK --->", "ResizeHandler is null")
                    }
                } else if (manager.state == MraidProperties.State.DEFAULT) {
                    manager.pause()
                    CloseHandler.postCloseSetup(manager)
                }
            }
            manager.releaseCompanion()
        } else {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR some or all properties for mraid.close() are not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.close() are not valid")
        }
    }

    /**
     * Create a calendar event
     * @param description - description of the event
     * @param location - where is the event
     * @param summary - event summary
     * @param start - start date of the event
     * @param end - end date of the event
     * @param format - format of the event date
     * @param recurrence - is event recurring
     * @param reminder - reminder of the event
     * @param allDay - is all day or not
     * @param transparency - event transparency
     */
    @JavascriptInterface
    override fun createCalendarEvent(description: String?, location: String?, summary: String?, start: String?, end: String?, format: String?, recurrence: String?, reminder: String?, allDay: String?, transparency: String?) {
        if (active && manager.webView != null) {
            CalendarHandler(manager, description ?: "", location ?: "", summary ?: "", start ?: "", end ?: "", format ?: "", recurrence ?: "", reminder ?: "", allDay ?: "", transparency ?: "")
        } else {
            VISXLog.logToDestinations(LogType.REMOTE_LOGGING, logTag, "MraidCreateCalenderFailed : JavaScriptBridge is not active OR some or all properties for mraid.createCalendarEvent() are not valid", VisxLogLevel.INFO, "createCalendarEvent", manager)
        }
    }

    /**
     * Add deactivation to alert data. This will make it false and no shown.
     */
    fun deactivateAlertData() {
        alertData = null
    }

    /**
     * Deactivate the JavaScriptBridge. This will prevent the use of most of the functions
     */
    fun destroy() {
        // After this, most bridge calls only log and return, and getters return "".
        active = false
    }

    /**
     * Expand the view of the ad
     */
    @JavascriptInterface
    override fun expand() {
        if (!active) {
            VISXLog.logToDestinations(LogType.REMOTE_LOGGING, logTag, "MraidExpandFailed Error: JavaScriptBridge is not active", VisxLogLevel.NOTICE, "expand", manager)
            return
        }
        val webView = manager.webView
        val resizeHandler = resizeHandler
        // Expansion is refused for interstitial, universal and sticky ads and for ads that are
        // already expanded or hidden. The branches below only choose the log and warning; when
        // several flags are set, universal is reported first.
        val isNotExpandable = manager.isInterstitial || manager.isUniversalAd || manager.stickyActive || manager.state == MraidProperties.State.EXPANDED || manager.state == MraidProperties.State.HIDDEN
        if (!isNotExpandable) {
            // The companion is released before expanding, so it is not left showing beside the
            // expanded ad.
            manager.releaseCompanion()
            ExpandHandler.expand(manager, webView, resizeHandler)
        } else if (manager.isUniversalAd) {
            ExpandHandler.logExpandError(manager, "Cannot expand due to Ad is universal")
            manager.webView?.sendWarning("Expand is not supported for " + "Universal Creative", "mraid.expand()")
        } else if (manager.isInterstitial) {
            ExpandHandler.logExpandError(manager, "Cannot expand due to Ad is interstitial")
            manager.webView?.sendWarning("Expand is not supported for " + "Interstitial Creative", "mraid.expand()")
        } else if (manager.stickyActive) {
            ExpandHandler.logExpandError(manager, "Cannot expand due to Ad is sticky")
            manager.webView?.sendWarning("Expand is not supported for " + "Sticky creative", "mraid.expand()")
        } else {
            ExpandHandler.logExpandError(manager, "Cannot expand due to: Ad is already expanded or ad is closed")
        }
    }

    /**
     * Get the absolute size of the screen
     * @param value - screen value for width or height
     * @return screen height or width
     */
    @JavascriptInterface
    override fun getAbsoluteScreenSize(value: String?): String? {
        // The value passed in is returned unchanged while active, and "" once inactive.
        var value = value
        if (!active) {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR some or all properties for mraid.getAbsoluteScreenSize() are not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.getAbsoluteScreenSize() are not valid")
            value = ""
        }
        return value
    }

    /**
     * Get the current application orientation
     * @return application orientation
     */
    @JavascriptInterface
    fun getCurrentAppOrientation(): String {
        return if (active) {
            "{\"orientation\":\"" + OrientationHandler.getOrientationName(manager.context) + "\", \"locked\": false}"
        } else {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR visxAdManager for mraid.getCurrentAppOrientation() is null", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.getCurrentAppOrientation() is null")
            ""
        }
    }

    /**
     * Get the current position and size of the ad view
     * @return position and size of the ad view
     */
    @JavascriptInterface
    override fun getCurrentPosition(): String {
        if (!active || manager.webView == null || manager.adViewContainer == null) {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR some or all properties for mraid.getCurrentPosition() are not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.getCurrentPosition() are not valid")
            return ""
        }
        val x = DisplayUtil.getAdPosition(manager).x
        val y = DisplayUtil.getAdPosition(manager).y
        // Set cached exposure to negative value
        manager.webView?.viewableStateThread?.viewabilityManager?.lastReportedExposure = -1.0
        // The container's pixel size is converted to dp, and a missing container counts as 0.
        val width = DisplayUtil.pxToDp(manager.adViewContainer?.width ?: 0, manager.context)
        val height = DisplayUtil.pxToDp(manager.adViewContainer?.height ?: 0, manager.context)
        val size = Size(width, height)
        val sizeOfAdViewWidth = size.width
        // Set cached exposure to negative value
        manager.webView?.viewableStateThread?.viewabilityManager?.lastReportedExposure = -1.0
        val sizeOfAdViewWidthAtY = DisplayUtil.pxToDp(manager.adViewContainer?.width ?: 0, manager.context)
        val sizeOfAdViewHeightAtY = DisplayUtil.pxToDp(manager.adViewContainer?.height ?: 0, manager.context)
        val sizeY = Size(sizeOfAdViewWidthAtY, sizeOfAdViewHeightAtY)
        val sizeOfAdViewHeight = sizeY.height
        return "{ \"x\" : $x , \"y\" : $y , \"width\" : $sizeOfAdViewWidth , \"height\" : $sizeOfAdViewHeight }"
    }

    /**
     * Get the last known device location
     * @return location data, or -1 if no valid location is known
     */
    @JavascriptInterface
    fun getLocation(): String {
        return if (active) {
            // -999.9 in either coordinate is treated as "no fix". The creative then gets the bare
            // string "-1" instead of a JSON object.
            if (LocationHelper.locationAvailable && LocationHelper.latitude != -999.9 && LocationHelper.longitude != -999.9) {
                "{\"lat\":" + LocationHelper.latitude + ", \"lon\": " + LocationHelper.longitude + ", \"type\": \"" + LocationHelper.locationType + "\", \"accuracy\": " + LocationHelper.accuracy + ", \"lastfix\": " + LocationHelper.lastFix + ", \"ipservice\": -1}"
            } else {
                "-1"
            }
        } else {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active for mraid.getLocation()", "msg", "VISX_SDK --->", "JavaScriptBridge is not active for mraid.getLocation()")
            ""
        }
    }

    /**
     * Get the maximum size a ad view can be
     * @return a maximum size
     */
    @JavascriptInterface
    override fun getMaxSize(): String {
        return if (active && manager.sdkStarted) {
            // When the SDK has started, the view size is reassigned from the manager's scale and
            // aspectRatio, and the ad size is updated before the maximum is reported. These same
            // px values, converted to dp, become the limits that visxSetPlacementDimension checks
            // against.
            manager.viewWidth = manager.scale
            manager.viewHeight = manager.aspectRatio
            SizeManager.updateAdSize(manager)
            maxWidth = DisplayUtil.pxToDp(manager.scale, manager.context)
            maxHeight = DisplayUtil.pxToDp(manager.aspectRatio, manager.context)
            manager.jsonEnv.put(JSONEnv.Category.PLACEMENT, "actualSizeModifier", CreativeSizeModifier.API_RAW.name)
            "{\"width\":" + maxWidth + ", \"height\": " + maxHeight + "}"
        } else if (active) {
            val displaySize = DisplayUtil.getDisplaySize(manager)
            maxWidth = DisplayUtil.pxToDp(displaySize.width, manager.context)
            // maxWidth and maxHeight are kept for the violation check in
            // visxSetPlacementDimension.
            maxHeight = if (manager.maxSizeHeight == -1) DisplayUtil.pxToDp(displaySize.height, manager.context) else manager.maxSizeHeight
            "{\"width\":" + maxWidth + ", \"height\": " + maxHeight + "}"
        } else {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR some or all properties for mraid.getMaxSize() are not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.getMaxSize() are not valid")
            ""
        }
    }

    /**
     * Get the screen size of the phone
     * @return screen size data
     */
    @JavascriptInterface
    @SuppressLint("NewApi")
    override fun getScreenSize(): String {
        val activity = manager.activity
        if (active && activity != null) {
            val display = DisplayUtil.getDisplay(activity)
            val size = Point()
            display?.getRealSize(size)
            val width = DisplayUtil.pxToDp(size.x, manager.context)
            val height = DisplayUtil.pxToDp(size.y, manager.context)
            // This calls Point.set(x, y), so the dp values replace the raw pixel size in the same
            // Point before it is formatted. If no display is found, both values stay 0.
            size[width] = height
            return "{\"width\":" + size.x + ", \"height\": " + size.y + "}"
        }
        VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR some or all properties for mraid.getScreenSize() are not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.getScreenSize() are not valid")
        return ""
    }

    /**
     * Initialize volume change monitor
     */
    @JavascriptInterface
    fun initAudioVolumeChange() {
        val webView = if (active) manager.webView else null
        if (webView != null) {
            val context = webView.context
            val volume = MediaVolumeHelper.getDeviceVolume(context, manager)
            webView.evaluateJs("mraid.audioVolumeChange($volume);")
        } else {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active for mraid.initAudioVolumeChangeEvent()", "msg", "VISX_SDK --->", "JavaScriptBridge is not active for mraid.initAudioVolumeChangeEvent()")
        }
    }

    /**
     * Display a message in the VisxLog
     * @param message - message to display
     */
    @JavascriptInterface
    fun logMessage(message: String?) {
        if (active) {
            VISXLog.logVerbose(logTag, "HAGANQ = $message")
        } else {
            VISXLog.logVerbose(logTag, "JavaScriptBridge is not active for mraid.logMessage()")
        }
    }

    /**
     * Open a url in the system browser
     * @param url - url to be used to open in the clickable Ad
     */
    @JavascriptInterface
    fun open(url: String?) {
        if (active) {
            openInBrowser(url)
        } else {
            VISXLog.logToDestinations(LogType.CONSOLE_REMOTE_LOGGING, logTag, "MraidOpenFailed  Additional info:  JavaScriptBridge is not active", VisxLogLevel.DEBUG, "open()", manager)
        }
    }

    /**
     * Open a ad view in a new view
     * @param url url to be used to open in the clickable Ad
     */
    @JavascriptInterface
    override fun openInAppView(url: String?) {
        var url = url
        url = url ?: ""
        // A null url becomes "", so a missing url is rejected here just like an empty one, and no
        // click is tracked.
        if (!active || url.isEmpty()) {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR some or all properties for mraid.openInAppView() are not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.openInAppView() are not valid")
            return
        }
        manager.actionTracker.onAdClicked()
        manager.internalActionTracker.onAdClicked()
        if (url.startsWith("https://") || url.startsWith("//")) {
            if (url.startsWith("//")) {
                url = "https:$url"
            }
        } else {
            val message = "Provided url does not start with https:// or // -> $url"
            VISXLog.logWarning(message)
            return
        }
        // An interstitial is reset and closed before the landing page opens.
        if (manager.isInterstitial) {
            manager.actionTracker.onInterstitialWillBeClosed()
            manager.internalActionTracker.onInterstitialWillBeClosed()
            resetPlacementAndNotify(manager)
        }

        val context = manager.context
        try {
            val intent = Intent(context, VisxLandingPageModal::class.java)
            intent.putExtra("url_key", url)
            // NEW_TASK is set because the context may not be an Activity. If the start fails, the
            // error is only logged and the landing-page callbacks below still fire.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }catch (e : Exception) {
            Log.d("VISX_SDK --->", "VisxLandingPageModal start failed. ",  e)
        }
        manager.actionTracker.onLandingPageOpened(false)
        manager.internalActionTracker.onLandingPageOpened(false)
        // After the landing page opens, the wrapper collapses to 0 by 0 on the UI thread.
        manager.activity?.runOnUiThread { resetWrapperSize(this@JavaScriptBridge) }
    }

    /**
     * Open the ad view in a system browser
     * @param url the url that will be used to open in the clickable ad
     */
    @JavascriptInterface
    override fun openInBrowser(url: String?) {
        if (!active || url.isNullOrEmpty()) {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR some or all properties for mraid.openInBrowser() are not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.openInBrowser() are not valid")
            return
        }
        manager.actionTracker.onAdClicked()
        manager.internalActionTracker.onAdClicked()
        manager.internalActionTracker.onAdClosed()
        // When exit-alert data is set, the user must confirm through a dialog before leaving the
        // app. Otherwise the url opens directly.
        val data = alertData
        if (data != null) {
            BrowserHandler.showAlertDialog(manager, data, url, true)
        } else {
            BrowserHandler.openUrl(manager, url, true)
        }
    }

    /**
     * Play the video in the ad
     * @param url url to be used to play the video on
     */
    @JavascriptInterface
    override fun playVideo(url: String?) {
        if (active) {
            PlayVideoHandler.playVideo(manager, url)
        } else {
            VISXLog.logToDestinations(LogType.REMOTE_LOGGING, logTag, "MraidPlayVideoFailed : JavaScriptBridge is not active OR visxAdManager for mraid.playVideo() is null", VisxLogLevel.INFO, "createCalendarEvent", manager)
        }
    }

    /**
     * Resize the view of the ad
     */
    @JavascriptInterface
    override fun resize() {
        if (!active || manager.isInterstitial || manager.isUniversalAd || manager.stickyActive) {
            VISXLog.logToDestinations(LogType.REMOTE_LOGGING, logTag, "MraidResizeFailed Error: Resize is not possible, Ad is Interstitial, Universal or Sticky", VisxLogLevel.NOTICE, "resize", manager)
            manager.webView?.sendWarning("Resize is not possible, Ad is Interstitial, Universal or Sticky", "mraid.resize()")
            return
        }
        // A resize needs a handler made by setResizeProperties. Without one, the call is only
        // logged.
        if (resizeHandler != null) {
            resizeHandler!!.resize()
        } else {
            VISXLog.logToDestinations(LogType.REMOTE_LOGGING, logTag, "MraidResizeFailed Error: ResizeHandler not initialized. First use mraid.setResizeProperties, then call mraid.resize()", VisxLogLevel.NOTICE, "resize", manager)
        }
    }

    /**
     * Set the position of the close button
     * @param position where should the close button be
     */
    @JavascriptInterface
    override fun setCloseButtonPosition(position: String?) {
        if (active && manager.activity != null) {
            manager.activity?.runOnUiThread { updateCloseButtonRegion(this@JavaScriptBridge) }
        } else {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR some or all properties for mraid.setCloseButtonPosition() are not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.setCloseButtonPosition() are not valid")
        }
    }

    /**
     * Set the data used for the exit alert for the application
     * @param exitAlert  - show exit alert data
     * @param message - message for the exit alert
     * @param message2 - message for the exit alert
     * @param cancelBtn - cancel button text
     * @param acceptBtn - accept button text
     */
    @JavascriptInterface
    override fun setExitApplicationAlertData(exitAlert: String?, message: String?, message2: String?, cancelBtn: String?, acceptBtn: String?) {
        if (active) {
            // Only "true" or "1" turn the exit alert on; any other value, including null, clears
            // it. Null texts become empty strings.
            alertData = if (exitAlert == "true" || exitAlert == "1") {
                EnhancedMraidProperties.AlertData(message ?: "", message2 ?: "", acceptBtn ?: "", cancelBtn ?: "")
            } else {
                null
            }
        } else {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR visxAdManager for mraid.setExitApplicationAlertData() is not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.setExitApplicationAlertData() is not valid")
        }
    }

    /**
     * Set the properties of the ad view when expanding
     * @param width - width of the expanding ad
     * @param height - height of the expanding ad
     * @param useCustomCloseButton - use custom close button
     */
    @JavascriptInterface
    override fun setExpandProperties(width: String?, height: String?, useCustomCloseButton: String?) {
        if (active) {
            // Width and height go through Convert.toInt without any format check here. Custom
            // close is on only for "true" or "1".
            manager.expandProperties = MraidProperties.ExpandProperties(Convert.toInt(width), Convert.toInt(height), useCustomCloseButton == "true" || useCustomCloseButton == "1")
            this.useCustomCloseButton = manager.expandProperties?.useCustomClose ?: false
            if (useCustomCloseButton == null || useCustomCloseButton.isEmpty()) {
                VISXLog.logToDestinations(LogType.REMOTE_LOGGING, logTag, "MraidCustomCloseFailed", VisxLogLevel.DEBUG, "setExpandProperties", manager)
            }
        } else {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR some or all properties for mraid.setExpandProperties() are not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.setExpandProperties() are not valid")
        }
    }

    /**
     * Set all the landing page urls associated with a ad
     * @param landingPageUrls - landing page urls, separated by |
     */
    @JavascriptInterface
    fun setLandingPageURLs(landingPageUrls: String?) {
        if (active && landingPageUrls != null && landingPageUrls.isNotEmpty()) {
            // The urls are split on a literal "|", with a limit of 0 meaning no cap. An empty or
            // null input keeps the previous list. For example, "a|b" gives [a, b].
            val urls = Regex("\\|").split(landingPageUrls, 0).toTypedArray()
            this.landingPageUrls = listOf(*urls)
        }
    }

    /**
     * Set the orientation properties for a ad
     * @param orientation - "true" or "1" to allow orientation changes
     * @param customProperties - orientation to force
     */
    @JavascriptInterface
    override fun setOrientationProperties(orientation: String?, customProperties: String?) {
        if (!active || manager.orientationHandler == null) {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR some or all properties for mraid.setOrientationProperties() are not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.setOrientationProperties() are not valid")
            return
        }
        // Only "true" or "1" lock the orientation. The new orientation is applied right away only
        // when the handler is in forced mode.
        val locked = orientation == "true" || orientation == "1"
        if (manager.orientationHandler != null) {
            manager.orientationHandler!!.orientationLocked = locked
            manager.orientationHandler!!.orientation = customProperties
            if (manager.orientationHandler!!.forced) {
                manager.orientationHandler!!.applyOrientation()
            }
        }
    }

    /**
     * Set all the resize properties for a ad view
     * @param width - width of the ad
     * @param height - height of the ad
     * @param customClosePosition - custom close position
     * @param offsetX - horizontal offset of the ad
     * @param offsetY - vertical offset of the ad
     * @param allowOffscreen - allow offscreen
     */
    @JavascriptInterface
    override fun setResizeProperties(width: String?, height: String?, customClosePosition: String?, offsetX: String?, offsetY: String?, allowOffscreen: String?) {
        var width = width
        var height = height
        var offsetX = offsetX
        var offsetY = offsetY
        width = if (width != null) width else "0"
        height = height ?: "0"
        offsetX = if (offsetX != null) offsetX else "0"
        offsetY = if (offsetY != null) offsetY else "0"
        // Every numeric argument must be an optionally signed integer string. Nulls have already
        // become "0", so a missing argument passes as zero, but an empty string or "10.5" rejects
        // the whole call and keeps any earlier resize properties.
        if (!active || width.isEmpty() || !width.matches("-?[0-9]\\d*|0".toRegex()) || height.isEmpty() || !height.matches("-?[0-9]\\d*|0".toRegex()) || offsetX.isEmpty() || !offsetX.matches("-?[0-9]\\d*|0".toRegex()) || offsetY.isEmpty() || !offsetY.matches("-?[0-9]\\d*|0".toRegex())) {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR some or all properties for mraid.setResizeProperties() are not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.setResizeProperties() are not valid")
            return
        }
        val resizeProperties = MraidProperties.ResizeProperties(Convert.toInt(width), Convert.toInt(height), Convert.toInt(offsetX), Convert.toInt(offsetY))
        // The ResizeHandler is created on the first valid call and reused afterwards, so resize()
        // only works after at least one successful setResizeProperties(). Later calls just replace
        // its properties.
        if (resizeHandler == null) {
            resizeHandler = ResizeHandler(manager, resizeProperties)
        } else {
            resizeHandler!!.resizeProperties = resizeProperties
        }
    }

    /**
     * Save a picture of the ad
     * @param url - url that the picture is located on
     */
    @JavascriptInterface
    override fun storePicture(url: String?) {
        if (active) {
            // The one-argument form forwards with no prompt texts.
            storePicture(url, null, null, null)
        } else {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active for mraid.storePicture()", "msg", "VISX_SDK --->", "JavaScriptBridge is not active for mraid.storePicture()")
        }
    }

    /**
     * Unload a ad
     */
    @JavascriptInterface
    fun unload() {
        if (active) {
            UnloadHandler.unload(manager)
        } else {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR visxAdManager for mraid.unload() is null", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.unload() is null")
        }
    }

    /**
     * JS method, not supported
     */
    @JavascriptInterface
    override fun useCustomClose() {
        // Custom close through this call is not supported, so the creative gets an error.
        if (active) {
            manager.webView?.sendError("useCustomClose() is not supported by VIS.X SDK", "useCustomClose")
        }
    }

    /**
     * Clear a placement refreshing it
     */
    @JavascriptInterface
    fun visxClearPlacement() {
        // This deprecated call warns the creative even when the bridge is inactive, then forwards
        // to unload().
        manager.webView?.sendWarning("visxClearPlacement is deprecated use mraid.unload()", "mraid.visxClearPlacement()")
        if (active) {
            unload()
        } else {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR visxAdManager for mraid.visxClearPlacement() is null", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.visxClearPlacement() is null")
        }
    }

    /**
     * Close a placement
     */
    @JavascriptInterface
    fun visxClosePlacement() {
        // This deprecated call warns the creative even when the bridge is inactive, then forwards
        // to close().
        manager.webView?.sendWarning("visxClosePlacement is deprecated use mraid.close()", "mraid.visxClosePlacement()")
        if (active) {
            close()
        } else {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR visxAdManager for mraid.visxClosePlacement() is null", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.visxClosePlacement() is null")
        }
    }

    /**
     * Sticky is closed with this method
     */
    @JavascriptInterface
    fun visxCloseSticky() {
        // There is no active check here, so the sticky can be cleared after destroy().
        manager.stickyHandler?.clearStickyEffect()
    }

    /**
     * JS method
     */
    @JavascriptInterface
    fun visxEnableOnScrollEvent() {
        if (active) {
            ReactiveScrollingHandler.init(manager)
        } else {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR some or all properties for mraid.visxEnableOnScrollEvent() are not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.visxEnableOnScrollEvent() are not valid")
        }
    }

    /**
     * Hide the Branded Takeover Sticky
     * @param animation - animation for sticky hide
     * @param direction - animation direction of sticky
     */
    @JavascriptInterface
    fun visxHideBrandedTakeoverSticky(animation: String?, direction: String?) {
        if (!active) {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active for mraid.visxHideBrandedTakeoverSticky()", "msg", "VISX_SDK --->", "JavaScriptBridge is not active for mraid.visxHideBrandedTakeoverSticky()")
            return
        }
        // The branded takeover sticky is never shown or hidden while the ad is resized, expanded
        // or hidden, or while it is interstitial or already sticky.
        if (manager.state == MraidProperties.State.RESIZED ||
                manager.state == MraidProperties.State.EXPANDED ||
                manager.state == MraidProperties.State.HIDDEN ||
                manager.isInterstitial ||
                manager.stickyActive) {
            // Not hide or reveal sticky if rules not met
            return
        }

        if (companionHandler != null && companionHandler!!.active) {
            companionHandler!!.hideWithAnimation(direction ?: "")
        }
    }

    /**
     * JS method
     */
    @JavascriptInterface
    fun visxOnAdViewable() {
        if (active) {
            manager.actionTracker.onAdViewable()
        } else {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active for mraid.visxOnAdViewable()", "msg", "VISX_SDK --->", "JavaScriptBridge is not active for mraid.visxOnAdViewable()")
        }
    }

    /**
     * Refresh the placement
     */
    @JavascriptInterface
    fun visxRefreshPlacement() {
        if (!active) {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR visxAdManager for mraid.visxRefreshPlacement() is null", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.visxRefreshPlacement() is null")
            return
        }
        // Refreshing is refused for mediation ad views; the creative is told with a warning.
        if (manager.mediationAdView) {
            VisxWarnLog.warn(VISXLog, "visxRefreshPlacement not supported in mediation", "msg", "VISX_SDK --->", "visxRefreshPlacement not supported in mediation")
            manager.webView?.sendWarning("visxRefreshPlacement not supported in mediation", "mraid.visxRefreshPlacement()")
            return
        }
        manager.releaseCompanion()
        // A sticky effect is cleared only when the current effect is "sticky". An empty effect
        // name counts as "none".
        if (manager.stickyHandler != null) {
            val effect = manager.actualEffect
            val actualEffect = effect.ifEmpty { "none" }
            if (actualEffect == "sticky") {
                manager.stickyHandler?.clearStickyEffect()
            }
        }
        manager.viewWidth = manager.retryCount
        manager.viewHeight = manager.pixelScale
        manager.actionTracker.onAdSizeChanged(manager.retryCount, manager.pixelScale)
        // The effect is reset to "none" before the ad reloads, so the refreshed creative starts
        // without the previous effect.
        manager.applyEffect("none")
        manager.refreshAd()
        companionHandler?.active = true
    }

    /**
     * JS method
     * @param width the width of the ad view
     * @param height the height of the ad view
     * @param screenWidth the width of the viewport
     * @param screenHeight the height of the viewport
     */
    @JavascriptInterface
    fun visxSetPlacementDimension(width: String?, height: String?, screenWidth: String?, screenHeight: String?) {
        if (!active || manager.webView == null) {
            VISXLog.logVerbose(logTag, "JavaScriptBridge is not active OR some or all properties for mraid.visxSetPlacementDimension() are not valid")
            return
        }

        var newWidth = width ?: "0"
        var newHeight = height ?: "0"
        var newScreenWidth = screenWidth ?: "0"
        var newScreenHeight = screenHeight ?: "0"

        // Each value must be an optionally negative run of digits. For example, "-12" and "300"
        // pass, while "1.5", "12px" and "" fail. A null argument was already turned into "0", so
        // only malformed or empty strings are rejected here.
        if (newWidth.isEmpty() ||
                !newWidth.matches("-?[0-9]\\d*|0".toRegex()) ||
                newHeight.isEmpty() ||
                !newHeight.matches("-?[0-9]\\d*|0".toRegex()) ||
                newScreenWidth.isEmpty() ||
                !newScreenWidth.matches("-?[0-9]\\d*|0".toRegex()) ||
                newScreenHeight.isEmpty() ||
                !newScreenHeight.matches("-?[0-9]\\d*|0".toRegex())) {
            Log.e(VisxBridgeHandler.TAG, "visxSetPlacementDimension Some or all of the parameters have null value")
            manager.webView?.sendError("Some parameter data is null", "visxSetPlacementDimension")
            return
        }

        manager.viewWidth = Convert.toInt(newWidth)
        manager.viewHeight = Convert.toInt(newHeight)

        // determine if max size was violated based on setPlacementDimension call
        manager.viewHeight = Convert.toInt(newScreenHeight)
        manager.viewWidth = Convert.toInt(newScreenWidth)

        // The height limit counts as exceeded when either the creative height or the screen height
        // passed in is above maxHeight. maxHeight keeps whatever the last getMaxSize() call set,
        // and stays 0 until that call. For example, with maxHeight 250, a creative height of 300
        // sets uh even if the screen height is 200.
        val uh = maxHeight < Convert.toInt(newHeight) || maxHeight < manager.viewHeight
        val uw = maxWidth < Convert.toInt(newWidth) || maxWidth < manager.viewWidth

        // The violation is logged when either the height or the width is over its limit.
        if (uh || uw) {
            VISXLog.logToDestinations(LogType.REMOTE_LOGGING, VisxBridgeHandler.TAG, "VisxMaxSizeViolation", VisxLogLevel.NOTICE, "visxSetPlacementDimension", manager)
        }

        // The bridge was already checked as active at the top of this method, so only the web view
        // check matters here. The ad is moved back to the top.
        if (isActive()) {
            if (manager.webView != null) {
                manager.webView?.setY(0F)
            } else {
                VisxWarnLog.warn(VISXLog, "Reset Ad Position - visxAdView is NULL", "msg", "VISX_SDK --->", "Reset Ad Position - visxAdView is NULL")
            }
        } else {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR visxAdManager for mraid.resetAdPosition() is null", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.resetAdPosition() is null")
        }

        manager.webView?.let {
            val jsEventData: MutableMap<String, String> = HashMap()
            jsEventData["action"] = "visxSetPlacementDimension"
            it.fireEvent("success", jsEventData)
        }

        // The view is redrawn before the size-change callbacks fire.
        ReDraw.redraw(manager, false, false)
        var sizeChanged = true
        val newViewportWidth = Convert.toInt(newScreenWidth)
        val newViewportHeight = Convert.toInt(newScreenHeight)
        // The viewport size is compared with the last values stored on VisxBridgeHandler, which
        // are shared across all bridges. A repeated call with the same screen width and height
        // fires no size-changed callbacks and only sends a warning to the creative. A new size is
        // stored first, so the next identical call counts as unchanged.
        if (newViewportWidth == VisxBridgeHandler.lastWidth && newViewportHeight == VisxBridgeHandler.lastHeight) {
            sizeChanged = false
        } else {
            VisxBridgeHandler.lastWidth = newViewportWidth
            VisxBridgeHandler.lastHeight = newViewportHeight
        }
        // send size changed message to the SDK
        if (sizeChanged) {
            manager.actionTracker.onAdSizeChanged(Convert.toInt(newScreenWidth), Convert.toInt(newScreenHeight))
            manager.internalActionTracker.onAdSizeChanged(Convert.toInt(newScreenWidth), Convert.toInt(newScreenHeight))
        } else {
            manager.webView?.sendWarning("Size values same as previous", "mraid.visxSetPlacementDimension()")
        }
    }

    /**
     * JS method. Sets the ad effect
     * @param effect The effect set in Ad Manager
     * @param duration The duration of the effect
     * @param animation The animation effect
     * @param valueOne The X position
     * @param valueTwo The Y position
     */
    @JavascriptInterface
    fun visxSetPlacementEffect(effect: String?, duration: String?, animation: String?, valueOne: String?, valueTwo: String?) {
        if (!active || manager.webView == null) {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR some or all properties for mraid.visxSetPlacementEffect() are not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.visxSetPlacementEffect() are not valid")
            return
        }
        VisxBridgeHandler.setPlacementEffect(manager, effect ?: "0", duration ?: "0", animation ?: "0", valueOne ?: "0", valueTwo ?: "0")
    }

    /**
     * Set the properties needed for a sticky ad
     * @param timeout when the sticky should disappear
     * @param width width of the sticky ad
     * @param height height of the sticky ad
     * @param position position of the sticky ad
     * @param stickyMode mode of the sticky ad
     */
    @JavascriptInterface
    fun visxSetStickyProperties(timeout: String?, width: String?, height: String?, position: String?, stickyMode: String?) {
        // There is no active check here. Position defaults to "bottom" and mode to "auto".
        manager.stickyHandler?.setStickyProperties(Convert.toInt(timeout), Convert.toInt(width), Convert.toInt(height), position ?: "bottom", stickyMode ?: "auto")
    }

    /**
     * JS method. Sets the text message for Advertising Label
     * @param value The message to show above the ad
     */
    @JavascriptInterface
    fun visxShowAdvertisementMessageAbove(value: String?) {
        if (active) {
            // A null label is refused, but an empty string is passed through and clears the label.
            if (value != null) {
                manager.setAdvertisingLabel(value)
            } else {
                VisxWarnLog.warn(VISXLog, "mraid.visxShowAdvertisementMessageAbove is empty or null", "msg", "VISX_SDK --->", "mraid.visxShowAdvertisementMessageAbove is empty or null")
            }
        } else {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR visxAdManager for mraid.visxShowAdvertisementMessageAbove() is null", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.visxShowAdvertisementMessageAbove() is null")
        }
    }

    /**
     * JS method. Sets the text message for Brand Markup
     * @param value The message to show below the ad
     */
    @JavascriptInterface
    fun visxShowAdvertisementMessageBelow(value: String?) {
        if (active) {
            // A null brand markup becomes "", which clears it.
            manager.setBrandMarkup(value ?: "")
        } else {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR visxAdManager for mraid.visxShowAdvertisementMessageBelow() is null", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.visxShowAdvertisementMessageBelow() is null")
        }
    }

    /**
     * Show a Branded Takeover Sticky
     * @param imageUrl URL to download the image to show below the sticky
     * @param markup URL for action with the image of the branded takeover sticky
     * @param impression URL to implement the view value
     * @param animation The animation for showing the sticky
     * @param direction The animation direction
     */
    @JavascriptInterface
    fun visxShowBrandedTakeoverSticky(imageUrl: String?, markup: String?, impression: String?, animation: String?, direction: String?) {
        if (!active) {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active for mraid.visxShowBrandedTakeoverSticky()", "msg", "VISX_SDK --->", "JavaScriptBridge is not active for mraid.visxShowBrandedTakeoverSticky()")
            return
        }

        if (manager.state == MraidProperties.State.RESIZED ||
                manager.state == MraidProperties.State.EXPANDED ||
                manager.state == MraidProperties.State.HIDDEN ||
                manager.isInterstitial ||
                manager.stickyActive) {
            // Not hide or reveal sticky if rules not met
            return
        }

        // The companion is created once, from the first call's urls. Later calls reuse it and
        // ignore any new urls.
        if (companionHandler == null) {
            companionHandler = CompanionHandler(manager, imageUrl ?: "", markup ?: "", impression ?: "")
        }

        // The companion shows only while it is active. visxRefreshPlacement sets it back to
        // active.
        if (companionHandler != null && companionHandler!!.active) {
            companionHandler!!.show(animation ?: "", direction ?: "")
        }
    }

    /**
     * JS method
     */
    @JavascriptInterface
    fun visxToSticky() {
        // A StickyHandler is created and stored on the manager if none exists, even when the
        // checks below then return early.
        val h = manager.stickyHandler ?: StickyHandler(manager).apply { manager.stickyHandler = this }
        if (h.manager.stickyActive) {
            h.properties.position = "bottom"
        }
        // The conversion goes ahead only for a non-interstitial ad that is already sticky or
        // allows inline-to-sticky.
        if (!(h.manager.stickyActive || h.manager.inlineToSticky) || h.manager.isInterstitial) {
            return
        }
        h.manager.actionTracker.stickyAdOpened(h.manager)
        h.manager.releaseCompanion()
        // The opened callback and companion release have already happened even if setup fails here
        // on missing views.
        if (h.adView == null || h.adViewContainer == null || h.containerWrapper == null) {
            h.logFailure("Some or all parameters for initializing Inline to Sticky are null", "initInlineToSticky")
            return
        }
        // The advertising label and brand markup are cleared before the sticky setup runs.
        h.manager.setBrandMarkup("")
        h.manager.setAdvertisingLabel("")
        h.postSetup()
    }

    /**
     * JS method. Called when video is finished
     */
    @JavascriptInterface
    fun visxVideoFinished() {
        // The video callbacks all require an audio focus handler. Cancel and mute give up audio
        // focus, while unmute asks for it again.
        if (!active || manager.audioFocusHandler == null) {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoFinished() are not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoFinished() are not valid")
            return
        }
        manager.actionTracker.onVideoFinished()
        manager.internalActionTracker.onVideoFinished()
        VISXLog.logToDestinations(LogType.REMOTE_LOGGING, logTag, "MraidPlayVideoFinished", VisxLogLevel.DEBUG, "visxVideoFinished", manager)
        VISXLog.logToDestinations(LogType.REMOTE_LOGGING, logTag, "AdLoadingFinished", VisxLogLevel.DEBUG, "visxVideoFinished", manager)
    }

    /**
     * JS method. Called when video is canceled
     */
    @JavascriptInterface
    fun visxVideoWasCanceled() {
        if (!active || manager.audioFocusHandler == null) {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasCanceled() are not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasCanceled() are not valid")
            return
        }
        VISXLog.logToDestinations(LogType.REMOTE_LOGGING, logTag, "VisxVideoCanceled", VisxLogLevel.DEBUG, "visxVideoWasCanceled", manager)
        val handler = manager.audioFocusHandler
        handler?.abandonFocus()
    }

    /**
     * JS method. Called when volume is muted
     */
    @JavascriptInterface
    fun visxVideoWasMuted() {
        if (!active || manager.audioFocusHandler == null) {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasMuted() are not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasMuted() are not valid")
            return
        }
        VISXLog.logToDestinations(LogType.REMOTE_LOGGING, logTag, "VisxVideoMuted", VisxLogLevel.DEBUG, "visxVideoWasMuted", manager)
        val handler = manager.audioFocusHandler
        handler?.abandonFocus()
    }

    /**
     * JS method. Called when volume is unmuted
     */
    @JavascriptInterface
    fun visxVideoWasUnmuted() {
        if (!active || manager.audioFocusHandler == null) {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasUnmuted() are not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasUnmuted() are not valid")
            return
        }
        VISXLog.logToDestinations(LogType.REMOTE_LOGGING, logTag, "VisxVideoUnmuted", VisxLogLevel.DEBUG, "visxVideoWasUnmuted", manager)
        val handler = manager.audioFocusHandler
        handler?.requestFocus()
    }

    @JavascriptInterface
    override fun storePicture(url: String?, message: String?, positiveLabel: String?, negativeLabel: String?) {
        if (!active || manager.webView == null) {
            VisxWarnLog.warn(VISXLog, "JavaScriptBridge is not active OR some or all properties for mraid.storePicture() are not valid", "msg", "VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.storePicture() are not valid")
            return
        }
        StorePictureHandler(manager, url, message, positiveLabel, negativeLabel, NativeFeatureUtil.getSupportedFeatures(manager.context))
    }

}

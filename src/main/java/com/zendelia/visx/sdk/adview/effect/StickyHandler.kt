/*
 * Moves an inline ad container out of its wrapper into a full-width RelativeLayout added to the
 * window's decor view, pins it to the top or bottom and centers it, then moves it back when the
 * close button is clicked or scrolling brings the wrapper back into place. Construction copies the
 * views and pixel sizes from the manager, builds StickyProperties and the close button, and
 * listens to anchor scrolls only for inline-to-sticky ads. redrawUiWithStickyValues starts the
 * effect on the UI thread using stickyWidth and stickyHeight, which setStickyProperties replaces
 * if it ran earlier. stickyActive is shared by the setup, the scroll check and the close path, and
 * it decides which of them may act.
 */
package com.zendelia.visx.sdk.adview.effect

import android.content.res.Configuration
import android.graphics.Rect
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.iab.omid.library.yoc.adsession.FriendlyObstructionPurpose
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.container.VisxAdViewContainer
import com.zendelia.visx.sdk.adview.container.VisxContainerWrapperView
import com.zendelia.visx.sdk.adview.webview.VisxAdView
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mraid.close.CloseEventRegion
import com.zendelia.visx.sdk.util.display.DisplayUtil
import com.zendelia.visx.sdk.util.display.SizeManager
import com.zendelia.visx.sdk.util.omsdk.OMSDKUtil
import kotlin.math.abs
import kotlin.math.ceil

// Moves the inline ad into a sticky overlay and back
class StickyHandler(val sdkManager: VisxAdSDKManager) {
    /**
     * Copied from the manager once in initFromManager and never reassigned afterwards; every
     * method null-checks them before moving views.
     */
    var containerWrapper: VisxContainerWrapperView? = null
    var adViewContainer: VisxAdViewContainer? = null
    var adView: VisxAdView? = null

    /**
     * Assigned by createProperties during init, so it is always initialized once the constructor
     * returns.
     */
    lateinit var properties: StickyProperties

    fun createProperties() {
        // The initial width and height are the manager's scale and aspectRatio values;
        // setStickyProperties later replaces them with pixel sizes.
        properties = StickyProperties(sdkManager.scale, sdkManager.aspectRatio)
    }

    lateinit var closeButton: Button
    /**
     * Compared against "top" and "bottom" in checkStickyVisibility and positionStickyAd;
     * positionStickyAd also consults properties.position.
     */
    var position: String = "auto"
    var effectRunning = false
    /**
     * True only between a complete setupStickyContainer and a clear; it guards clearStickyEffect
     * and both stop checks.
     */
    var stickyActive = false
    /**
     * Pixel sizes used for the sticky container and the ad; they start as the manager's dp size
     * converted in initFromManager.
     */
    var stickyHeight = 0
    var stickyWidth = 0

    // This mirror will be placed above the actual size of the AdViewContainer (webview)
    var stickyLayout: RelativeLayout? = null
    /**
     * The window decor view, set in setupStickyContainer; positionAdContainerCenterHorizontal
     * centers the ad against its width.
     */
    var rootView: ViewGroup? = null

    // Receives the scroll events from AnchorView in order to evaluate the sticky condition
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

    /**
     * initFromManager must run before setupCloseButton because the close button is created with
     * the adView it copies.
     */
    init {
        initFromManager()
        createProperties()
        setupCloseButton()
        if (sdkManager.isInlineToSticky()) {
            addScrollListener()
        }
    }

    private fun initFromManager() {
        with(sdkManager) {
            this@StickyHandler.adView = webView
            this@StickyHandler.adViewContainer = adViewContainer
            this@StickyHandler.containerWrapper = containerWrapper
            stickyHeight = DisplayUtil.dpToPx(viewHeight, context)
            stickyWidth = DisplayUtil.dpToPx(viewWidth, context)
        }
    }

    /**
     * If any of the three views is null, nothing happens and nothing is logged.
     */
    fun redrawUiWithStickyValues() {
        if (adView != null && containerWrapper != null && adViewContainer != null) {
            sdkManager.runOnUiThread {
                setupStickyContainer()
            }
        }
    }

    /**
     * Does nothing if no listener was registered, which is the case for ads that are not
     * inline-to-sticky.
     */
    fun removeScrollListener() {
        scrollListener?.let {
            sdkManager.anchorView?.viewTreeObserver?.removeOnScrollChangedListener(it)
        }
    }

    private fun setupCloseButton() {
        // A click reports the coming close to the action tracker before the views are moved back.
        closeButton = CloseEventRegion.createCloseButton(sdkManager, adView).apply {
            setOnClickListener {
                sdkManager.actionTracker.stickyAdWillBeClosed(sdkManager)

                clearStickyEffect()
                effectRunning = false
            }
        }
    }

    /**
     * Registers a scroll listener on the anchor view that evaluates the sticky state.
     */
    private fun addScrollListener() {
        // Runs on every scroll change in the anchor view's tree, so the stop conditions are
        // re-evaluated continuously while scrolling.
        scrollListener = ViewTreeObserver.OnScrollChangedListener {
            checkStickyVisibility()
        }
        sdkManager.anchorView?.viewTreeObserver?.addOnScrollChangedListener(scrollListener)
    }

    private fun clearStickyEffect() {
        // Without an active sticky state or any of these views, the ad is left where it is and
        // only a remote failure is logged.
        if (stickyActive && stickyLayout != null && containerWrapper != null && adViewContainer != null) {
            // If there is no activity the block never runs and stickyActive stays true.
            sdkManager.getActivity()?.runOnUiThread {
                stickyLayout?.removeView(adViewContainer)
                stickyLayout?.visibility = View.GONE
                stickyLayout?.invalidate()

                // A view that still has a parent cannot be added to another ViewGroup, so it is
                // detached from wherever it is first.
                if (adViewContainer?.parent != null) {
                    (adViewContainer?.parent as ViewGroup).removeView(adViewContainer)
                }

                (adViewContainer as ViewGroup).removeView(closeButton)
                containerWrapper?.addView(adViewContainer)
                // The wrapper goes back to wrap-content and the container to the manager's
                // original dp size converted to px, not the sticky size.
                SizeManager.setViewSize(containerWrapper,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                SizeManager.setViewSize(adViewContainer,
                    DisplayUtil.dpToPx(sdkManager.viewWidth, sdkManager.context),
                    DisplayUtil.dpToPx(sdkManager.viewHeight, sdkManager.context))

                // Undoes the y offset that positionStickyAd set inside the mirror.
                adViewContainer?.y = 0f

                containerWrapper?.requestLayout()
                containerWrapper?.invalidate()

                stickyActive = false

                sdkManager.actionTracker.stickyAdClosed(sdkManager)
            }
        } else {
            logFailure("VisxAdSDMManager, AnchorViewMirror, VisxContainerWrapperView and/or VisxAdViewContainer null", "clearStickyEffect")
        }
    }

    /* Sets the properties for the sticky. Overwrites the default values. */
    fun setStickyProperties(theshold: Int, width: Int, height: Int, position: String, stickyMode: String) {
        val displaySize: Size
        // Negative thresholds are ignored, while 0 is accepted.
        if (theshold >= 0) {
            properties.threshold = theshold
        }
        // Any other position string leaves the previous value in place.
        when (position) {
            "auto", "bottom", "top" ->  properties.position = position
        }
        properties.stickyMode = stickyMode

        // When either size is 0 or negative, nothing is resized and only an info line is logged.
        if (width > 0 && height > 0) {
            displaySize = DisplayUtil.getDisplaySize(sdkManager)
            // sticky as width x height aspect ratio always based off screen width
            var stickyWidthPixel =
                DisplayUtil.pxToDp(DisplayUtil.getScreenWidth(sdkManager.getActivity()!!), sdkManager.context)
            // Both values are in dp despite their names; the width is the full screen width.
            var stickyHeightPixel = DisplayUtil.pxToDp(displaySize.getHeight(), sdkManager.context)

            // When the screen is taller than wide, the height follows the width x height ratio
            if (stickyHeightPixel > stickyWidthPixel) {
                // Example: a 360 dp wide and 640 dp tall screen with a 320x50 ratio gives ceil(360
                // / 320 * 50) = ceil(56.25) = 57 dp; on a landscape screen the full display height
                // is kept.
                stickyHeightPixel =
                    ceil(stickyWidthPixel.toDouble() / width.toDouble() * height).toInt()
            }

            // update the size values (now in px)
            properties.width = DisplayUtil.dpToPx(stickyWidthPixel, sdkManager.context)
            properties.height = DisplayUtil.dpToPx(stickyHeightPixel, sdkManager.context)
            // From here on the sticky setup uses these pixel sizes instead of the ones read in
            // initFromManager.
            stickyWidth = properties.width
            stickyHeight = properties.height

        } else {
            VISXLog.info("visSetToStickyProperties width and/or height are 0")
        }
    }

    private fun setupStickyContainer() {
        // get the Activity
        val mActivity = sdkManager.getActivity()
        // set the Window Container as the root
        this.rootView = mActivity?.window?.decorView as ViewGroup

        // this layout will work as an empty mirror-view of the sticky ad
        // used to calculate and maintain the ad scroll position
        val context = sdkManager.context
        // A new mirror layout is created on every call and added to the decor view below.
        stickyLayout = RelativeLayout(context)

        var anchorViewHeight: Int
        // Without an anchor view, the root height minus the system navigation bar height for the
        // current orientation is used, for example 2000 - 126 = 1874 px, with 0 subtracted when
        // the dimension resource does not exist.
        if (sdkManager.anchorView != null) {
            anchorViewHeight = sdkManager.anchorView!!.height
        } else {
            val rootHeight: Int = if (rootView != null) rootView!!.height else 0
            val resources = context.resources
            val orientation = resources.configuration.orientation
            val resourceId: Int = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                resources.getIdentifier(
                    "navigation_bar_height",
                    "dimen",
                    "android"
                )
            } else {
                resources.getIdentifier(
                    "navigation_bar_height_landscape",
                    "dimen",
                    "android"
                )
            }
            val navHeight =
                if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
            anchorViewHeight = rootHeight - navHeight
        }
        stickyLayout!!.layoutParams =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, anchorViewHeight)
        rootView?.addView(stickyLayout)
        stickyLayout?.apply {
            val location = intArrayOf(0, 0)
            // Aligns the mirror's top with the anchor's window position, or with the root's if
            // there is no anchor.
            sdkManager.anchorView?.getLocationInWindow(location) ?: this@StickyHandler.rootView?.getLocationInWindow(location)
            y = location[1].toFloat()
        }

        // Register the mirror as friendly obstruction
        OMSDKUtil.addFriendlyObstruction(
            stickyLayout,
            sdkManager.omSession,
            FriendlyObstructionPurpose.OTHER,
            "Transparent Anchor View Mirror for StickyAd"
        )

        // Positioning waits for a layout pass because it reads measured and laid-out sizes; the
        // listener removes itself, so it runs once per setup.
        stickyLayout?.viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    stickyLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    positionStickyAd(this@StickyHandler)
                }
            }
        )

        if (containerWrapper != null && adViewContainer != null && adView != null && stickyLayout != null) {
            containerWrapper?.apply {
                // Remove the ad view container from the wrapper,
                // it is placed as a whole over the sticky mirror
                removeView(adViewContainer)
                // The wrapper shrinks to stickyWidth x 1 px, which keeps a place in the page while
                // the ad lives in the mirror.
                SizeManager.setViewSize(containerWrapper, stickyWidth, 1)
            }
            if (adViewContainer?.parent != null) {
                (adViewContainer?.parent as ViewGroup).removeView(adViewContainer)
            }
            stickyLayout?.addView(adViewContainer)
            // The close button is detached from any previous parent so it can be re-added to the
            // container each time.
            if (closeButton.parent != null) {
                (closeButton.parent as ViewGroup).removeView(closeButton)
            }
            adViewContainer?.addView(closeButton)

            // Both the container and the web view get the sticky size, so the ad content fills the
            // sticky area.
            SizeManager.setViewSize(adViewContainer, stickyWidth, stickyHeight)
            SizeManager.setViewSize(adView, stickyWidth, stickyHeight)

            // notify the ad that it is sticky now
            adView?.evaluateJs("mraid.fireEvent('visxToSticky');")
            stickyActive = true
        } else {
            logFailure("VisxAdViewContainer, AnchorViewMirror, VisxContainerWrapperView and/or VisxAdView null", "setupVisxAdViewContainer")
        }

        // Scroll the anchor view by one pixel
        sdkManager.anchorView?.apply {
            // If the anchor accepts the scroll, the change fires the tree's scroll listeners,
            // including the one that runs checkStickyVisibility.
            scrollTo(0, scrollY + 1)
        } ?: logFailure("VisxAdSDMManager and/or AnchorView null", "updateCurrentScrollHeight")
    }

    /*
    * This function is called after every scroll change and ends the sticky effect when needed
    */
    private fun checkStickyVisibility() {
        val anchorViewVisibleRect = Rect()
        // The hit rect is overwritten by getLocalVisibleRect on the next line, and the let block
        // runs whenever containerWrapper is non-null, whether that call returns true or false.
        sdkManager.anchorView?.getHitRect(anchorViewVisibleRect)
        containerWrapper?.getLocalVisibleRect(anchorViewVisibleRect)?.let {
            // Get the bounds from webview (sticky)
            val visLayoutLocation = IntArray(2)
            val stickyLayoutLocation = IntArray(2)

            // Both positions are screen coordinates, so the wrapper and the sticky container can
            // be compared directly.
            containerWrapper?.getLocationOnScreen(visLayoutLocation)
            adViewContainer?.getLocationOnScreen(stickyLayoutLocation)

            val visViewContainerRect = Rect()
            visViewContainerRect.left = visLayoutLocation[0]
            visViewContainerRect.top = visLayoutLocation[1]
            visViewContainerRect.right = visViewContainerRect.left + (containerWrapper?.width ?: 0)
            visViewContainerRect.bottom = visViewContainerRect.top + (containerWrapper?.height ?: 0)


            val stickyViewRect = Rect()
            stickyViewRect.left = stickyLayoutLocation[0]
            stickyViewRect.top = stickyLayoutLocation[1]
            stickyViewRect.right = stickyViewRect.left + (adViewContainer?.width ?: 0)
            stickyViewRect.bottom = stickyViewRect.top + (adViewContainer?.height ?: 0)


            var isEffectStopped = false
            // STICKY TOP Positioning
            // Stops the effect once the wrapper is at least the ad's height away from the top
            if (stickyActive && position == "top") {
                // The wrapper's top y on screen; it grows as the wrapper scrolls down away from
                // the top.
                val stickyBorderY = visLayoutLocation[1].toFloat()

                val resources = sdkManager.context.resources
                val orientation = resources.configuration.orientation
                val resourceId: Int = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    resources.getIdentifier(
                        "navigation_bar_height",
                        "dimen",
                        "android"
                    )
                } else {
                    resources.getIdentifier(
                        "navigation_bar_height_landscape",
                        "dimen",
                        "android"
                    )
                }
                val navHeight =
                    (if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0).toFloat()

                // Example: density 2.75, no navigation bar resource (0), wrapper top 180 and
                // container height 150 give 180 >= 150, so the effect stops.
                val screenHeight = sdkManager.density * navHeight + stickyBorderY

                if (screenHeight >= adViewContainer!!.height) {
                    isEffectStopped = true
                }
            }

            // STICKY BOTTOM Positioning
            // If the sticky ad and the wrapper do not overlap, the effect stops once the wrapper
            // is inside the mirror again and close to (or above) the sticky ad
            val overlaps = stickyViewRect.left <= visViewContainerRect.right
                    && stickyViewRect.right >= visViewContainerRect.left
                    && stickyViewRect.top <= visViewContainerRect.bottom
                    && stickyViewRect.bottom >= visViewContainerRect.top
            // Touching edges count as overlapping, so the bottom check runs only when the two
            // rectangles are fully apart.
            if (!overlaps && stickyActive && position == "bottom") {
                val wrapperTop = visLayoutLocation[1]
                val displayHeight = DisplayUtil.getDisplaySize(sdkManager).height
                // The effect stops only if the wrapper top is within one container height below
                // the display height, still above the mirror's bottom edge, and close enough to
                // the sticky container according to checkBottomDistance.
                if (wrapperTop <= adViewContainer?.height!! + displayHeight
                    && stickyLayout?.height!! > wrapperTop
                    && checkBottomDistance(wrapperTop, stickyLayoutLocation[1])
                ) {
                    isEffectStopped = true
                }
            }

            if (isEffectStopped) {
                clearStickyEffect()
                effectRunning = false
                // Cleared here as well, so later scroll events skip the checks even if
                // clearStickyEffect could not post its block.
                stickyActive = false
            }
        }
    }

    private fun checkBottomDistance(wrapperTop: Int, stickyTop: Int): Boolean {
        // Within 10 px either way counts as close, for example 1605 vs 1600; a wrapper above the
        // sticky top also counts unless its top is exactly 0.
        return abs(wrapperTop - stickyTop) <= 10 || (wrapperTop != 0 && wrapperTop < stickyTop)
    }

    /**
     * Failures are sent to remote logging at NOTICE level, tagged with the method name that
     * failed.
     */
    private fun logFailure(message: String, method: String) {
        VISXLog.logToDestinations(
            LogType.REMOTE_LOGGING, TAG,
            "StickyEffectFailed : $message",
            VisxLogLevel.NOTICE, method, sdkManager
        )
    }

    companion object {
        const val TAG = "StickyHandler"

        /**
         * Sets X and Y position of the Sticky Ad.
         * Y is at the bottom or at the top, X is centered horizontally.
         */
        @JvmStatic
        fun positionStickyAd(mHandler: StickyHandler) {
            if (mHandler.stickyLayout != null && mHandler.adViewContainer != null) {

                VISXLog.logToDestinations(LogType.REMOTE_LOGGING, TAG,
                    "StickyEffectSucces",
                    VisxLogLevel.DEBUG, "positionStickyAd", mHandler.sdkManager
                )
                // Bottom placement is used if either position field says bottom, or if
                // properties.position is auto and the mode is manual; every other case goes to the
                // top.
                if (mHandler.properties.position == "bottom" || mHandler.position == "bottom" || (mHandler.properties.position == "auto" && mHandler.properties.stickyMode == "manual")) {
                    // on a RecyclerView the mirror height is used, otherwise the screen height
                    if (mHandler.sdkManager.anchorView is RecyclerView) {
                        // y is relative to the mirror; for example, a 1874 px mirror and a 150 px
                        // sticky height give 1724.
                        mHandler.adViewContainer?.y =
                            ((mHandler.stickyLayout?.measuredHeight ?: 0) - mHandler.stickyHeight).toFloat()
                    } else {
                        // Outside a RecyclerView the display height is used, for example 2200 -
                        // 150 = 2050.
                        val dm = DisplayUtil.getDisplaySize(mHandler.sdkManager)
                        mHandler.adViewContainer?.y =
                            (dm.height - mHandler.stickyHeight).toFloat()
                    }
                } else {
                    // sticky at the top
                    mHandler.adViewContainer?.y = 0f
                }
                // standard x position auto centerHorizontally
                positionAdContainerCenterHorizontal(mHandler)
            } else {
                mHandler.logFailure("AnchorViewMirror and/or VisxAdViewContainer null", "positionStickyAd")
            }
        }

        /**
         * Centers the AdView x position horizontally (MRAID Sticky)
         */
        private fun positionAdContainerCenterHorizontal(mHandler: StickyHandler) {
            if (mHandler.rootView != null && mHandler.adViewContainer != null) {
                // Integer division, for example (1080 - 1000) / 2 = 40; a container wider than the
                // root gives a negative x.
                val x =
                    (mHandler.rootView!!.width - (mHandler.adViewContainer?.width ?: 0)) / 2
                mHandler.adViewContainer?.x = x.toFloat()
            } else {
                mHandler.logFailure("VisxAdSDMManager and/or VisxAdViewContainer null", "positionAdContainerCenterHorizontal")
            }
        }
    }
}

/*
 * Builds and animates a sticky companion overlay. On first show it lays a transparent container
 * over the anchor view, or over the window content when there is no anchor, inside the activity's
 * decor view. Inside that container sits a sized layout holding a WebView with the ad HTML and a
 * close button. The content slides in only after a global layout pass has run. The listener for
 * that pass fills containerHeight and slideDistance and sets isPositioned; show uses isPositioned
 * to choose between first-time setup and re-animating, and both show and hide animations read the
 * two measured values. Construction throws when remote config disables the takeover, and hide only
 * changes visibility, leaving the views attached.
 */
package com.zendelia.visx.sdk.adview.effect

import android.animation.Animator
import android.annotation.SuppressLint
import android.graphics.Color
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.iab.omid.library.yoc.adsession.FriendlyObstructionPurpose
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mraid.close.CloseEventRegion
import com.zendelia.visx.sdk.mraid.properties.MraidProperties
import com.zendelia.visx.sdk.remote_config.RemoteConfigHandler
import com.zendelia.visx.sdk.remote_config.validator.ConfigValidatorUtil
import com.zendelia.visx.sdk.util.Convert
import com.zendelia.visx.sdk.util.display.DisplayUtil
import com.zendelia.visx.sdk.util.omsdk.OMSDKUtil
import kotlin.math.roundToInt

/**
 * html is the markup loaded into the WebView; width and height are size strings turned into pixels
 * by parseSize and the manager's density.
 */
class CompanionHandler(manager: VisxAdSDKManager, val html: String, width: String, height: String) {

    val companionAdManager: VisxAdSDKManager = manager

    /**
     * Written by the layout listener and 0 until the first layout pass, so the content's y in
     * showWithAnimation depends on that pass having run.
     */
    private var containerHeight = 0

    /**
     * Pixel size of the content layout; a size that fails to parse or is not positive yields 0,
     * e.g. a parsed height of 250 at density 2.0 gives 500f.
     */
    private val scaledHeight: Float = parseSize(height) * companionAdManager.density
    private val scaledWidth: Float = parseSize(width) * companionAdManager.density

    // Slide animation
    private var slideDistance = 0.0f

    private var webView: WebView? = null
    private var container: RelativeLayout? = null
    private var contentLayout: RelativeLayout? = null
    /**
     * Set by the layout listener after the first pass; show checks it to choose between building
     * the views and re-animating existing ones.
     */
    private var isPositioned = false
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var layoutObserver: ViewTreeObserver? = null
    lateinit var closeButton: Button
    /**
     * Limits the listener's show animation to its first run; in the resized or expanded branch the
     * listener stays registered, and this flag keeps later passes from showing.
     */
    private var isPendingShow = true

    /**
     * Cleared by the close button only when the manager's web view is non-null.
     */
    var active = true

    init {
        checkRemoteConfig()
    }

    /**
     * Reads the placement items validated for this ad unit; a missing handler or a null or empty
     * list lets construction continue.
     */
    private fun checkRemoteConfig() {
        RemoteConfigHandler.instance?.let { handler ->
            val items = handler.getValidatedItems(companionAdManager.adUnitId, "placement")
            if (!items.isNullOrEmpty()) {
                for (item in items) {
                    if (item.type == "Boolean" && item.name == "inline.disableBrandedTakeover") {
                        if (ConfigValidatorUtil.instance.getBooleanOverride() == true) {
                            // When the inline.disableBrandedTakeover override is true,
                            // construction throws, so no handler instance is created.
                            throw NullPointerException()
                        }
                    }
                }
            }
        }
    }

    /**
     * All work is posted to the activity's UI thread, so a null activity means nothing happens;
     * the first call builds the layout, later ones re-animate with direction.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun show(animation: String, direction: String) {

        if (!isPositioned) {
            companionAdManager.activity?.runOnUiThread {
                initAndShow(animation, direction)
            }
        } else if (contentLayout != null) {
            companionAdManager.activity?.runOnUiThread {
                showWithAnimation(direction)
            }
        } else {
            // Reached when positioned but contentLayout is null; only a remote log entry results.
            VISXLog.instance.logToDestinations(
                LogType.REMOTE_LOGGING,
                TAG,
                "BrandedTakeoverFailed : Branded takeover not initialized",
                VisxLogLevel.NOTICE, "showBrandedTakeoverSticky", companionAdManager
            )
        }
    }

    private fun initAndShow(animation: String, direction: String) {
        initLayout(direction)
    }

    /**
     * effect is the direction from show; the layout listener captures it for the first show
     * animation.
     */
    private fun initLayout(effect: String) {
        // WebView and content layout are reused if present, but a new container is created on
        // every call.
        if (webView == null) {
            webView = WebView(companionAdManager.context)
            val wLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            webView?.layoutParams = wLayoutParams
        }
        webView?.id = 51
        webView?.setBackgroundColor(Color.TRANSPARENT)
        webView?.settings?.javaScriptEnabled = true

        if (contentLayout == null) {
            contentLayout = RelativeLayout(companionAdManager.context)
        }

        // Both start invisible; each show animation's start callback makes them visible, so
        // nothing appears before the content is positioned.
        webView?.visibility = View.INVISIBLE
        contentLayout?.visibility = View.INVISIBLE

        // Content gets the scaled size rounded, e.g. 500.4f becomes 500 px.
        val contentLayoutParams = LinearLayout.LayoutParams(scaledWidth.roundToInt(), scaledHeight.roundToInt())
        val webViewParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        contentLayout?.layoutParams = contentLayoutParams
        webView?.layoutParams = webViewParams

        // Requires a non-null activity with a window for the cast; the container is added to this
        // decor view.
        val decorView =
            companionAdManager.activity?.window?.decorView as ViewGroup
        container = RelativeLayout(companionAdManager.context)
        val ari = IntArray(2)

        val anchorHeight: Int
        val anchorView = companionAdManager.anchorView
        // With an anchor, its height and window position are used; otherwise the decor view height
        // minus the system bar height and the decor view's position.
        if (anchorView != null) {
            anchorHeight = anchorView.height
            companionAdManager.anchorView?.getLocationInWindow(ari)
        } else {
            anchorHeight = decorView.height - DisplayUtil.getSystemBarHeight(companionAdManager.context)
            decorView.getLocationInWindow(ari)
        }

        // TODO check if stickyEnabled has to be taken into account for recyclerview
        val offset: Int = if (companionAdManager.anchorView is RecyclerView) {
            // A RecyclerView anchor keeps its full height, while other anchors also lose the
            // system bar height; stickyEnabled is added in both cases, e.g. 800 - 60 + 0 = 740.
            anchorHeight + companionAdManager.stickyEnabled
        } else {
            anchorHeight - DisplayUtil.getSystemBarHeight(companionAdManager.context) + companionAdManager.stickyEnabled
        }

        container?.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, offset
        )

        // Full-width container with height offset, moved to the anchor's window y so it covers the
        // anchor's area.
        decorView.addView(container)
        container?.y  = ari[1].toFloat()

        // Registered with the OM SDK session as a friendly obstruction with purpose OTHER.
        OMSDKUtil.addFriendlyObstruction(
            container, companionAdManager.adSession, FriendlyObstructionPurpose.OTHER,
            "Transparent Anchor View Mirror for CompanionAd"
        )

        layoutObserver = container?.viewTreeObserver

        // Runs on each global layout of the container's tree until showWithAnimation removes it.
        // slideDistance is container height minus content height for RecyclerView anchors, and
        // display height minus content height otherwise, minus understitialLocked in both cases,
        // e.g. 2000 - 500 - 0 = 1500.
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            containerHeight = if (container != null) container!!.measuredHeight else 0

            slideDistance =
                (if (companionAdManager.anchorView is RecyclerView) {
                    (if (container != null) container!!.measuredHeight else 0) - scaledHeight
                } else {
                    DisplayUtil.getDisplaySize(companionAdManager).height - scaledHeight
                }) - companionAdManager.understitialLocked

            // Dismisses the view also for changes caused by resize and expand behaviour
            if (companionAdManager.state == MraidProperties.State.RESIZED
                || companionAdManager.state == MraidProperties.State.EXPANDED
            ) {
                // In resized or expanded state the content is hidden instead; isPositioned still
                // becomes true below, so a later show re-animates.
                Log.i("VISX_SDK --->", "CompanionHandler dismissed, state resize or expand")
                hideWithAnimation("rising-up")
            } else {
                if (isPendingShow) {
                    showWithAnimation(effect)
                }
            }
            isPositioned = true
            isPendingShow = false
        }

        // Registered before the children are added, so the layout pass that follows the additions
        // reaches the listener.
        layoutObserver?.addOnGlobalLayoutListener(layoutListener)

        loadHtml()

        // The close button is added to the content after the WebView, so it draws above it; it is
        // created only here, in setupCloseButton.
        contentLayout?.addView(webView)
        container?.addView(contentLayout)
        setupCloseButton()
        contentLayout?.addView(closeButton)
    }

    private fun loadHtml() {
        // Base64 without padding, passed with the "base64" encoding, keeps characters like # or %
        // in the markup from being read as URL syntax by loadData; the load is posted to the
        // WebView's queue.
        val encodedHtml = Base64.encodeToString(html.toByteArray(Charsets.UTF_8), Base64.NO_PADDING)
        webView?.post {
            webView?.loadData(
                encodedHtml, "text/html; charset=utf-8",
                "base64"
            )
        }
    }

    /**
     * Places the content at the bottom of the container and animates it over 500 ms by effect.
     * Every branch makes the content, the WebView and the close button visible when the animation
     * starts; afterwards it logs success and fires visxStickyIsDisplayed in the manager's web
     * view.
     */
    private fun showWithAnimation(effect: String?) {
        // Remove the global layout listener once the view has been positioned correctly.
        if (layoutObserver?.isAlive == true && layoutListener != null) {
            layoutObserver?.removeOnGlobalLayoutListener(layoutListener)
            layoutListener = null
            layoutObserver = null
        }
        // Bottom-aligns the content, e.g. 1200 - 500 = 700.
        contentLayout?.y = containerHeight - scaledHeight
        contentLayout?.x = 0f
        if (effect == "left-to-right") {
            // Setting x sets translationX, so animating translationX to 0 slides the content in
            // from one width left of its layout position.
            contentLayout?.x = -contentLayout?.width!!.toFloat()
            contentLayout?.animate()?.translationX(0f)?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    contentLayout?.visibility = View.VISIBLE
                    webView?.visibility = View.VISIBLE
                    closeButton.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })?.duration = 500
        } else if (effect == "right-to-left") {
            // Mirror of the case above: the content starts one width to the right of its layout
            // position.
            contentLayout?.x = contentLayout?.width!!.toFloat()
            contentLayout?.animate()?.translationX(0f)?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    contentLayout?.visibility = View.VISIBLE
                    webView?.visibility = View.VISIBLE
                    closeButton.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })?.duration = 500
        } else {
            // Any other effect, null included, starts one content height below the bottom-aligned
            // spot and animates translationY to slideDistance.
            contentLayout?.y = containerHeight - scaledHeight + contentLayout?.height!!
            contentLayout?.animate()?.translationY(slideDistance)?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    contentLayout?.visibility = View.VISIBLE
                    webView?.visibility = View.VISIBLE
                    closeButton.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })?.duration = 500
        }
        VISXLog.instance.logToDestinations(
            LogType.REMOTE_LOGGING,
            TAG,
            "BrandedTakeoverSuccess",
            VisxLogLevel.DEBUG, "showBrandedTakeoverSticky", companionAdManager
        )
        // The event goes to the manager's web view, not to this class's WebView.
        companionAdManager.webView?.evaluateJs("mraid.fireEvent('visxStickyIsDisplayed');")
    }

    /**
     * closeButton is lateinit and assigned only here, so hide and the animation callbacks rely on
     * initLayout having run.
     */
    private fun setupCloseButton() {
        closeButton = CloseEventRegion.createCloseButton(companionAdManager, webView)
        // A tap slides the content away; the closed event and clearing active both need the
        // manager's web view to be non-null.
        closeButton.setOnClickListener {
            hideWithAnimation("rising-up")
            companionAdManager.webView?.let {
                it.evaluateJs("mraid.fireEvent('visxStickyIsClosed');")
                active = false
            }
        }
    }

    /**
     * Does nothing if contentLayout is null. left-to-right moves the content one width right and
     * right-to-left one width left, leaving it visible. rising-up moves it down to slideDistance
     * plus its height and hides the three views when the animation ends. Any other effect does
     * nothing.
     */
    private fun hideWithAnimation(effect: String?) {
        if (contentLayout != null) {
            if (effect == "left-to-right" ||
                effect == "right-to-left"
            ) {
                contentLayout!!.animate().translationX(
                    (
                        if (effect == "left-to-right") contentLayout?.width!!
                        else -contentLayout?.width!!
                        )
                        .toFloat()
                ).duration = 500
            } else if (effect == "rising-up") {
                contentLayout!!.animate()
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}

                        override fun onAnimationEnd(animation: Animator) {
                            contentLayout?.visibility = View.INVISIBLE
                            webView?.visibility = View.INVISIBLE
                            closeButton.visibility = View.INVISIBLE
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    }).translationY(slideDistance + contentLayout?.height!!).duration = 500
            }
        }
    }

    /**
     * Sets all four views to GONE on the UI thread without animation; they stay in the decor view.
     */
    fun hide() {
        companionAdManager.activity?.runOnUiThread {
            contentLayout?.visibility = View.GONE
            webView?.visibility = View.GONE
            closeButton.visibility = View.GONE
            container?.visibility = View.GONE
        }
    }

    companion object {
        private val TAG = CompanionHandler::class.java.simpleName
        /**
         * Returns the converted size, or 0 for a non-positive value or a NumberFormatException,
         * which is logged as a warning; e.g. a value converting to -5 gives 0.
         */
        private fun parseSize(sizeStr: String): Int {
            try {
                val size = Convert.convert(sizeStr)
                return if (size <= 0) {
                    0
                } else {
                    size
                }
            } catch (e: NumberFormatException) {
                VISXLog.instance.warn("Value for CompanionHandler size is not number")
            }
            return 0
        }
    }
}

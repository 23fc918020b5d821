package com.zendelia.visx.sdk.adview.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.ViewableStateThread
import com.zendelia.visx.sdk.adview.viewability.ExposureChangeObservable
import com.zendelia.visx.sdk.javascriptbridge.JavaScriptBridge
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogEvent
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mraid.properties.MraidProperties
import com.zendelia.visx.sdk.util.display.DisplayUtil
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import org.json.JSONObject

/**
 * The [VisxAdView] extends the [WebView] functionality by informing about viewability changes
 * and display size changes.
 *
 * @see ViewableStateThread
 */
@SuppressLint("ViewConstructor")
class VisxAdView(context: Context, bridge: JavaScriptBridge?, visxAdSDKManager: VisxAdSDKManager) :
    WebView(context), ViewableStateThread.ViewableChangeListener {

    @Volatile
    var animating: Boolean = false
    /**
     * Held weakly so this view does not keep the SDK manager alive after it is released elsewhere.
     */
    private val sdkManager: WeakReference<VisxAdSDKManager> =
        WeakReference(visxAdSDKManager)

    /**
     * At most one worker runs per view; it is replaced on each visibility change and dropped on
     * detach.
     */
    var viewableStateThread: ViewableStateThread? =
        null

    /**
     * Notifies registered listeners about exposure changes.
     * @see [ExposureChangeObservable]
     */
    val exposureChangeObservable: ExposureChangeObservable =
        ExposureChangeObservable()

    private val density: Float = context.getResources().getDisplayMetrics().density

    /**
     *
     * Detaches the ThreadViewableState whenever @VisxADView is detached
     * from the window @see [View.onDetachedFromWindow]
     *
     */
    override fun onDetachedFromWindow() {

        if (viewableStateThread != null) {
            // A thread that already finished is left referenced; only a live thread is stopped and
            // cleared.
            if (viewableStateThread!!.isAlive()) {
                viewableStateThread!!.stopRequested = true
                // Interrupting wakes the thread from any wait so it can see stopRequested and exit
                // promptly.
                viewableStateThread!!.interrupt()
                viewableStateThread = null
            }
        }
        super.onDetachedFromWindow()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Whenever the viewability of the @VisxAdView changes the listener gets
     * notified about it.
     *
     * @param viewable [Boolean]
     */
    override fun onViewableChange(viewable: Boolean) {
        setViewable(viewable)
    }

    init {
        setVerticalScrollBarEnabled(false)
        setHorizontalScrollBarEnabled(false)
        getSettings().setJavaScriptEnabled(true)
        getSettings().setMediaPlaybackRequiresUserGesture(false)

        if (bridge != null) {
            // Pages in this view reach the bridge under the JavaScript name mraid_bridge.
            addJavascriptInterface(bridge, "mraid_bridge")
        } else {
            VISXLog.logToDestinations(
                LogType.REMOTE_LOGGING, TAG, VisxLogEvent.WEB_VIEW_JS_BRIDGE_NOT_FOUND.message,
                VisxLogLevel.WARNING, "constructor", visxAdSDKManager
            )
        }
        // Starts hidden; the first change to VISIBLE is what starts the viewability thread.
        setVisibility(INVISIBLE)
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * When the size of the WebView changes, a sizeChange event with the new width and
     * height in dp is fired in JavaScript, unless an animation is running.
     * @param h Current new Height of the WebView.
     * @param oldh Previous Height of the WebView.
     * @param oldw Previous Width of the WebView.
     * @param w Current new Width of the WebView.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The first layout, when the old size is zero, fires no sizeChange; during an animation it
        // is left to onAnimationEnd.
        if((oldw != 0) && (oldh != 0)) {
            if (animating) {
                return
            }
            // Example: at density 2.0 a 640x100 px view reports width 320 and height 50.
            evaluateJs(
                "mraid.fireEvent('sizeChange', {'width':" + (w/ density).roundToInt() + ", 'height':" + (h/ density).roundToInt() + "});"
            )
        }
    }

    /**
     * Stops a running viewability worker thread. When the view becomes visible it
     * checks the viewability of the ad in a newly created worker thread, otherwise
     * the ad is set to non-viewable.
     *
     * @param changedView [View]
     * @param visibility Int
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (viewableStateThread != null) {
            if (viewableStateThread!!.isAlive()) {
                // Unlike on detach, the old thread is not interrupted here; it only sees
                // stopRequested when it next checks it.
                viewableStateThread!!.stopRequested = true
                viewableStateThread = null
            }
        }

        if (visibility == VISIBLE) {
            viewableStateThread =
                ViewableStateThread(this, sdkManager).also {
                    it.start()
                }
        } else {
            setViewable(false)
        }
    }

    /**
     * Set default position to ensure that the close button can be
     * clickable and the [VisxAdView] is not covered by over margins.
     *
     * @param rootViewRect - [Rect]
     */
    fun setDefaultPosition(rootViewRect: Rect) {
        // Waits for a layout with a non-zero size, reports the position once, then removes itself.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                var adViewLocation = IntArray(2)
                this@VisxAdView.getLocationOnScreen(adViewLocation)
                if (width != 0 && height != 0) {
                    val x = adViewLocation[0]
                    val y = adViewLocation[1]
                    val rootViewY: Int = rootViewRect.top
                    val rootViewX = rootViewRect.left
                    // Position relative to the root view, so MRAID coordinates start at the root's
                    // top-left corner.
                    val xPos =
                        DisplayUtil.pxToDp(
                            x - rootViewX, context
                        )
                    val  yPos=
                            DisplayUtil.pxToDp(
                                y - rootViewY, context
                            )

                    val width =
                        DisplayUtil.pxToDp(this@VisxAdView.width,  context)
                    val height =
                        DisplayUtil.pxToDp(this@VisxAdView.height,  context)
                    val json = "{ \"x\" : $xPos , \"y\" : $yPos , \"width\" : $width , \"height\" : $height }"

                    evaluateJs("non_mraid.setDefaultPosition('" + json + "');")
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        })
    }

    /**
     * Here is the exposure percentage value set whenever it is changed.
     * The [ExposureChangeObservable] notifies all registered listeners that the
     * exposureChange state has changed.
     *
     * @param exposure - Double
     * @see ViewabilityManager.updateViewability
     */
    fun setExposedPercentage(exposure: Double) {
        // Listeners are told only when the value differs from the last one stored on the
        // observable.
        if (exposure != exposureChangeObservable.exposure) {
            exposureChangeObservable.exposure = exposure

            for(listener in exposureChangeObservable.listeners) {
                listener.onExposureChanged(exposure)
            }
        }
    }

    /**
     * @param  focus - [String]
     */
    fun setFocusedElementType(focus: kotlin.String) {
        // The parsed result is not stored or used.
        Focus.fromString(focus)
    }

    /**
     * @param  state - [MraidProperties.State]
     */
    fun setState(state: MraidProperties.State) {
        evaluateJs("mraid.setState('" + state + "');")
    }

    /**
     * Sets whether this @ADWebView is viewable or not.
     *
     * @param  viewable Defines whether the [VisxAdView] is
     * currently viewable or not.
     */
    fun setViewable(viewable: Boolean) {
        // Guarded so the call does nothing on pages that define no non_mraid object.
        evaluateJs("if(typeof non_mraid !== 'undefined') \tnon_mraid.setViewable(" + viewable + ");")
    }

    /**
     * Evaluates the given javascript in the WebView on the UI thread.
     *
     * @param javaScript - [String] javascript expression to be evaluated by the
     * Webview.
     */
    fun evaluateJs(javaScript: String) {
        // Posted to the view's message queue so callers on any thread (such as the viewability
        // thread) run the script on the UI thread.
        post {
            loadUrl("javascript:$javaScript")
        }
    }

    /**
     * Fires the given MRAID event in JavaScript with the given event data as JSON.
     *
     * @param eventType - [String]
     * @param jsonObject - [HashMap]
     */
    fun fireEvent(eventType: kotlin.String, jsonObject: HashMap<kotlin.String?, kotlin.String?>) {
        val jsonObject = JSONObject(jsonObject as MutableMap<kotlin.String?, kotlin.String?>)
        val value = jsonObject.toString()
        evaluateJs("mraid.fireEvent('$eventType', $value);")
    }

    override fun loadUrl(url: kotlin.String) {
        super.loadUrl(url)
    }

    /**
     * Send error back to JavaScript
     */
    fun sendError(error: kotlin.String, action: kotlin.String) {
        val jsonObject = HashMap<kotlin.String?, kotlin.String?>()
        jsonObject["message"] = error
        jsonObject["action"] = action
        fireEvent("error", jsonObject)
    }

    /**
     * Send warning back to JavaScript
     * @param warning
     * @param action
     */
    fun sendWarning(warning: kotlin.String, action: kotlin.String) {
        val jsonObject = HashMap<kotlin.String?, kotlin.String?>()
        jsonObject["message"] = warning
        jsonObject["action"] = action
        fireEvent("warning", jsonObject)
    }



    fun getAbsoluteScreenSize() {
        evaluateJs("mraid.getAbsoluteScreenSize()")
    }


    fun getExposureChange(): Double {
        // Falls back to 0.0 when no viewability thread or manager exists.
        return if (viewableStateThread?.viewabilityManager?.rawExposure  != null) {
            viewableStateThread?.viewabilityManager!!.rawExposure
        } else {
            0.0
        }
    }

    override fun onAnimationStart() {
        super.onAnimationStart()
        animating = true
    }

    override fun onAnimationEnd() {
        super.onAnimationEnd()
        // Sends the final size that onSizeChanged held back while the animation ran.
        animating = false
        val newWidth = getWidth()
        val newHeight = getHeight()
        evaluateJs(
            "mraid.fireEvent('sizeChange', {'width':" + (newWidth / density).roundToInt() + ", 'height':" + (newHeight / density).roundToInt() + "});"
        )
    }

    companion object {
        private const val TAG: kotlin.String = "VisxAdView"
    }

    enum class Focus {
        INPUT,
        SELECT;

        companion object {
            fun fromString(focus: kotlin.String): Focus? {
                // Matching is by substring and case-sensitive; "input" is checked first, so a
                // string with both gives INPUT.
                return if (focus.contains("input")) {
                    INPUT
                } else if (focus.contains("select")) {
                    SELECT
                } else {
                    null
                }
            }
        }
    }
}

package com.zendelia.visx.sdk.adview.container

import android.graphics.Color
import android.util.Base64
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel

/**
 * The view that wraps around the AdView and Advertising/Branding Label.
 */
class VisxContainerWrapperView(private val manager: VisxAdSDKManager) : LinearLayout(manager.context) {

    companion object {
        val TAG: String = VisxContainerWrapperView::class.java.simpleName
    }

    private var advertisingLabelWebView: WebView? = null
    internal var advertisingLabelHeight: Int = 0
    private var brandMarkupWebView: WebView? = null
    internal var brandMarkupHeight: Int = 0

    init {
        orientation = VERTICAL
        this.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Returns the already created WebView for the Advertising Label,
     * or creates a new one if necessary.
     *
     * @return the WebView
     */
    private fun getAdvertisingLabelWebView(): WebView? {
        if (advertisingLabelWebView == null) {
            // Each read of webView creates a new WebView, so the created instance is cached here
            // and reused on later calls.
            advertisingLabelWebView = webView
        }
        // Removing before adding keeps the label a single child; adding a view that already has a
        // parent would throw.
        removeView(advertisingLabelWebView) //remove view so it can be added at the correct position
        addView(advertisingLabelWebView, 0) // the Advertising Label is directly above the Ad View
        return advertisingLabelWebView
    }

    /**
     * Returns the already created WebView for the Branding Markup,
     * or creates a new one if necessary.
     *
     * @return the WebView
     */
    private fun getBrandMarkupWebView(): WebView? {
        if (brandMarkupWebView == null) {
            brandMarkupWebView = webView
        }
        removeView(brandMarkupWebView) //remove view so it can be added at the correct position
        // childCount is read after the removal, so the markup always lands last, below the ad
        // view.
        addView(brandMarkupWebView, childCount) // the Markup is directly below the Ad View
        return brandMarkupWebView
    }

    /**
     * Builds a fresh full-width, content-height WebView on every access, never a shared one.
     */
    private val webView: WebView
        get() {
            return WebView(context).apply {
                this.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
        }

    /**
     * Extension to set the Webview to be transparent
     */
    private fun WebView?.setBackgroundTransparent() {
       this?.setBackgroundColor(Color.TRANSPARENT)
    }

    private fun loadAdvertisingLabelHtml(advertisingLabelWebView: WebView?, data: String) {
        // The data is Base64 encoded, so the markup's own characters need no URL escaping.
        advertisingLabelWebView?.loadData(data, "text/html", "base64")
    }

    private fun loadBrandMarkupHtml(brandMarkupWebView: WebView?, data: String) {
        brandMarkupWebView?.loadData(data, "text/html", "base64")
    }

    /**
     * Stores the laid-out height of the Advertising Label once its layout is done.
     */
    private fun measureAdLabelHeight(adLabelWebView: WebView?) = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Unregistered on the first layout pass, so the height is stored once per listener
            // registration.
            adLabelWebView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            // Reads 0 if the WebView is gone.
            advertisingLabelHeight = adLabelWebView?.height ?: 0
        }
    }

    /**
     * Stores the laid-out height of the Branding Markup once its layout is done.
     */
    private fun measureBrandedMarkupHeight(brandedMarkupWebView: WebView?) = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            brandedMarkupWebView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            brandMarkupHeight = brandedMarkupWebView?.height ?: 0
        }
    }

    /**
     * Display an Adverstising Label
     *
     * @param advertisingLabel Advertising Label markup to display
     */
    internal fun displayAdvertisingLabel(advertisingLabel: String) {
        val mAdLabelWebView = getAdvertisingLabelWebView()
        // The literal "undefined" is treated like an empty label.
        if (advertisingLabel.isNotEmpty() && advertisingLabel != "undefined") {
            mAdLabelWebView?.visibility = VISIBLE
            // The fixed id lets other views locate the label inside the layout.
            mAdLabelWebView?.id = 10001
            val data = Base64.encodeToString(advertisingLabel.toByteArray(Charsets.UTF_8), Base64.NO_PADDING)
            // Loading is posted to the WebView's message queue, so it runs after the view has been
            // attached.
            mAdLabelWebView?.post { loadAdvertisingLabelHtml(mAdLabelWebView, data) }
            mAdLabelWebView.setBackgroundTransparent()
            VISXLog.logToDestinations(LogType.REMOTE_LOGGING, TAG, "VisxMessageAboveSuccess", VisxLogLevel.INFO, ::displayAdvertisingLabel.name, manager)
            mAdLabelWebView?.viewTreeObserver?.apply {
                // A dead ViewTreeObserver throws on addOnGlobalLayoutListener, so it is checked
                // first.
                if (isAlive) {
                    addOnGlobalLayoutListener(measureAdLabelHeight(mAdLabelWebView))
                }
            }
        } else if (advertisingLabel.isEmpty() || advertisingLabel == "undefined") {
            if (advertisingLabelWebView != null) {
                removeView(advertisingLabelWebView)
                VISXLog.logToDestinations(LogType.REMOTE_LOGGING, TAG, "VisxMessageAboveFailed : WebView for AdLabel removed. Reason: AdLabel string null, empty or undefined", VisxLogLevel.NOTICE, ::displayBrandingMarkup.name, manager)
            } else {
                VISXLog.logToDestinations(LogType.REMOTE_LOGGING, TAG, "VisxMessageAboveFailed : WebView for AdLabel null", VisxLogLevel.NOTICE, ::displayBrandingMarkup.name, manager)
            }
            // The removed label's height is reset, and the reported size adds only the markup
            // height that remains.
            advertisingLabelHeight = 0
            manager.actionTracker.onAdSizeChanged(manager.viewWidth, manager.viewHeight + brandMarkupHeight)
        } else {
            mAdLabelWebView?.visibility = GONE
            advertisingLabelWebView = null
            VISXLog.logToDestinations(LogType.REMOTE_LOGGING, TAG, "VisxMessageAboveFailed : WebView for AdLabel not created. Reason: AdLabel string null, empty or undefined", VisxLogLevel.NOTICE, ::displayBrandingMarkup.name, manager)
        }
    }

    internal fun displayBrandingMarkup(brandMarkupHTML: String) {
        // Like the label, the markup WebView is created or reattached before the content check, so
        // an empty value still adds it briefly before removing it.
        val mBrandMarkupWebView = getBrandMarkupWebView()
        if (brandMarkupHTML.isNotEmpty() && brandMarkupHTML != "undefined") {
            mBrandMarkupWebView?.visibility = VISIBLE
            mBrandMarkupWebView?.id = 10002
            // Encoded with NO_PADDING and loaded using the "base64" encoding, just like the label.
            val data = Base64.encodeToString(brandMarkupHTML.toByteArray(Charsets.UTF_8), Base64.NO_PADDING)
            mBrandMarkupWebView?.post { loadBrandMarkupHtml(mBrandMarkupWebView, data) }
            mBrandMarkupWebView.setBackgroundTransparent()
            VISXLog.logToDestinations(LogType.REMOTE_LOGGING, TAG, "VisxMessageBelowSuccess", VisxLogLevel.DEBUG, ::displayBrandingMarkup.name, manager)
            mBrandMarkupWebView?.viewTreeObserver?.apply {
                if (isAlive)
                    addOnGlobalLayoutListener(measureBrandedMarkupHeight(mBrandMarkupWebView))
            }
        } else if (brandMarkupHTML.isEmpty() || brandMarkupHTML == "undefined") {
            if (brandMarkupWebView != null) {
                removeView(brandMarkupWebView)
                VISXLog.logToDestinations(LogType.REMOTE_LOGGING, TAG, "VisxMessageBelowFailed : WebView for Branding markup removed. Reason: BrandingMarkup string null, empty or undefined", VisxLogLevel.NOTICE, ::displayAdvertisingLabel.name, manager)

            } else {
                VISXLog.logToDestinations(LogType.REMOTE_LOGGING, TAG, "VisxMessageBelowFailed : WebView for Branding markup null", VisxLogLevel.NOTICE, ::displayAdvertisingLabel.name, manager)

            }
            // Mirrors the label path: it clears the markup height and reports the view height plus
            // the label height.
            brandMarkupHeight = 0
            manager.actionTracker.onAdSizeChanged(manager.viewWidth, manager.viewHeight + advertisingLabelHeight)
        } else {
            mBrandMarkupWebView?.visibility = GONE
            brandMarkupWebView = null
            VISXLog.logToDestinations(LogType.REMOTE_LOGGING, TAG, "VisxMessageBelowFailed : WebView for Branding markup not created. Reason: BrandingMarkup string null, empty or undefined", VisxLogLevel.NOTICE, ::displayAdvertisingLabel.name, manager)
        }
    }
}

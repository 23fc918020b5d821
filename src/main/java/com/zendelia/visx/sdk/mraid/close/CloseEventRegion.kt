/*
 * A transparent RelativeLayout that holds a centred ImageButton with the grey close icon, kept
 * INVISIBLE until setCloseButtonVisible(true) shows both the region and the button and raises them
 * above their siblings. updateLayoutParams pins the region to the top-right corner of the view
 * whose id is in anchorId. setOnClickListener gives the same listener to the region and to the
 * button, so a tap on either one reaches it. The companion builds a separate plain Button with the
 * same drawable and anchors it to the ad WebView.
 */
package com.zendelia.visx.sdk.mraid.close

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import com.zendelia.visx.sdk.R
import com.zendelia.visx.sdk.VisxAdSDKManager

/**
 * Visual part of a close button for mraid ads.
 */
class CloseEventRegion internal constructor(context: Context) : RelativeLayout(context) {

    /**
     * The inner image; initViews makes it start INVISIBLE, and only setCloseButtonVisible changes
     * its visibility.
     */
    val closeButton = ImageButton(context)
    /**
     * Id used by updateLayoutParams for ALIGN_RIGHT and ALIGN_TOP, so it must be set before that
     * call.
     */
    var anchorId: Int = 0
    /**
     * Read by CloseHandler.setCloseButtonVisibility, which sizes the region to 50 * scale pixels;
     * left at the default 0f, that size is 0.
     */
    var scale: Float = 0f

    companion object {

        /**
         * Creates a close button for the ad's WebView.
         *
         * @param visxAdSDKManager Visx ad SDK manager of the ad.
         * @param adWebView Ad's Mraid WebView.
         * @return Close button, laid out at the WebView's top right corner when its parent is a [RelativeLayout].
         */
        internal fun createCloseButton(visxAdSDKManager: VisxAdSDKManager, adWebView: WebView? = null): Button {
            val buttonWidthAndHeight = 24
            val closeButton = Button(visxAdSDKManager.context)
            closeButton.text = ""
            closeButton.background = visxAdSDKManager.context.getDrawable(R.drawable.ic_grey_close)
            if(adWebView != null && adWebView.parent is RelativeLayout) {
                // Turns 24 dp into pixels, e.g. density 2.0 gives 48 px; without a RelativeLayout
                // parent the button keeps no layout params at all.
                val width = (buttonWidthAndHeight * visxAdSDKManager.density).toInt()
                val height = (buttonWidthAndHeight * visxAdSDKManager.density).toInt()
                val params = RelativeLayout.LayoutParams(width, height)
                params.addRule(RelativeLayout.ALIGN_TOP, adWebView.id)
                params.addRule(RelativeLayout.ALIGN_RIGHT, adWebView.id)
                closeButton.layoutParams = params
            }
            return closeButton
        }
    }

    init {
        initViews()
    }

    fun updateLayoutParams() {
        // These 24 x 24 values are raw pixels, not scaled by density; CloseHandler overwrites
        // width and height right after this call.
        val anchorView = RelativeLayout.LayoutParams(24, 24)
        anchorView.addRule(RelativeLayout.ALIGN_RIGHT, anchorId)
        anchorView.addRule(RelativeLayout.ALIGN_TOP, anchorId)
        layoutParams = anchorView
    }

    fun initViews() {
        closeButton.setBackgroundColor(Color.TRANSPARENT)
        setBackgroundColor(Color.TRANSPARENT)
        closeButton.setImageResource(R.drawable.ic_grey_close)
        closeButton.visibility = View.INVISIBLE

        val lp = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // -1 is RelativeLayout.TRUE, so the image is centred inside the region.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
        closeButton.layoutParams = lp
        addView(closeButton)
    }

    fun setCloseButtonVisible(visible: Boolean) {
        if (visible) {
            // The region is made VISIBLE first because a GONE parent would keep the child hidden;
            // hiding touches only the button and leaves the region as it is.
            setCloseRegionActive(true)
            closeButton.visibility = View.VISIBLE
            // Draws the region above sibling views such as the ad WebView.
            bringToFront()
        } else
            closeButton.visibility = View.INVISIBLE
    }

    fun setCloseRegionActive(active: Boolean) {
        visibility = if (active) View.VISIBLE else View.GONE
    }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        // Both views get the listener, so taps on the region's padding and on the image act the
        // same.
        super.setOnClickListener(listener)
        closeButton.setOnClickListener(listener)
    }
}

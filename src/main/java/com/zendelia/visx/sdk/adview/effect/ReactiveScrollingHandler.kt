/*
 * Connects an anchor view's scrolling to the creative by type. ScrollView and NestedScrollView go
 * through initScrollView, which sends a first call and registers a ViewTreeObserver listener that
 * calls onScrollChanged. A RecyclerView gets a first call and an InitRecyclerViewListener. Any
 * other anchor type, or a missing anchor or web view, only produces a failure log. Each successful
 * init adds one more listener, and none are removed here.
 */
package com.zendelia.visx.sdk.adview.effect

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.view.Display
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.util.display.DisplayUtil

/**
 * Reports anchor scroll state to the creative through mraid.visxOnScroll(range, extent, scrollY,
 * delta). The values are converted to dp before they are sent. Apart from the per-listener
 * RecyclerView total, state lives in this singleton, so every manager shares the other counters.
 */
internal object ReactiveScrollingHandler {
    private const val TAG = "ReactiveScrollingHandler"
    /**
     * The anchor's scrollY in dp, as read by the latest onScrollChanged.
     */
    private var currentScrollY = 0

    /**
     * The value of currentScrollY after the previous report, which the next delta is measured
     * from.
     */
    private var previousScrollY = 0

    /**
     * The difference between the last two dp positions. The first calls sent from init also pass
     * it, so they carry whatever the last scroll left behind, or 0 before any scroll.
     */
    private var scrollDelta = 0

    /**
     * scrollViewScrollRange arrives already in dp, while scrollViewScrollExtent is in px and is
     * only converted after it is subtracted from the child height.
     */
    private fun onScrollChanged(manager: VisxAdSDKManager, scrollViewScrollRange: Int, scrollViewScrollExtent: Int) {
        currentScrollY = DisplayUtil.toDp(
            if (manager.getAnchorView() != null) manager.getAnchorView()!!.getScrollY() else 0,
            manager.getContext()
        )

        // For example, a previous value of 40 dp and a current value of 55 dp give a delta of 15.
        // Scrolling up gives a negative delta.
        scrollDelta = currentScrollY - previousScrollY
        // A message is sent only for scroll views that have a first child. Other anchors still
        // update previousScrollY below.
        if (manager.getWebView() != null && manager.getAnchorView() is ScrollView && (manager.getAnchorView() as ScrollView).getChildAt(0) != null) {
            manager.getWebView().evaluateJs(
                "mraid.visxOnScroll("
                        + scrollViewScrollRange + ", " + DisplayUtil.toDp(
                    (manager.getAnchorView() as ScrollView).getChildAt(0).getHeight() - scrollViewScrollExtent,
                    manager.getContext()
                ) + ", " +
                        DisplayUtil.toDp(
                            if (manager.getAnchorView() != null) manager.getAnchorView()!!.getScrollY() else 0,
                            manager.getContext()
                        ) + ", " + scrollDelta + ");"
            )
        } else if (manager.getWebView() != null && manager.getAnchorView() is NestedScrollView && (manager.getAnchorView() as NestedScrollView).getChildAt(0) != null) {
            manager.getWebView().evaluateJs(
                "mraid.visxOnScroll("
                        + scrollViewScrollRange + ", " + DisplayUtil.toDp(
                    (manager.getAnchorView() as NestedScrollView).getChildAt(0).getHeight() - scrollViewScrollExtent,
                    manager.getContext()
                ) + ", " +
                        DisplayUtil.toDp(
                            if (manager.getAnchorView() != null) manager.getAnchorView()!!.getScrollY() else 0,
                            manager.getContext()
                        ) + ", " + scrollDelta + ");"
            )
        }

        // Stored after sending, so the next delta is measured from this report.
        previousScrollY = currentScrollY
    }

    fun init(manager: VisxAdSDKManager) {
        if (manager.getAnchorView() != null && manager.getWebView() != null) {
            // The display is only read when the manager's context is an Activity. The real display
            // size is read but never used below.
            val display: Display? = (manager.getContext() as? Activity)?.let { DisplayUtil.getDisplay(it) }
            val size = Point()
            display?.getRealSize(size)

            // Both scroll view types share one path, because each is measured through its first
            // child.
            if (manager.getAnchorView() is ScrollView || manager.getAnchorView() is NestedScrollView) {
                // The extent is the anchor's visible height in px.
                val visibleRect: Rect = DisplayUtil.getVisibleRect(manager.getAnchorView())
                initScrollView(manager, visibleRect.bottom - visibleRect.top)
            } else if (manager.getAnchorView() is RecyclerView) {
                val visibleRect: Rect = DisplayUtil.getVisibleRect(manager.getAnchorView())
                val scrollViewScrollExtent = visibleRect.bottom - visibleRect.top
                if (manager.getAnchorView() != null && manager.getWebView() != null) {
                    // The range is the total content height from computeVerticalScrollRange minus
                    // the visible height. For example, 5000 - 1200 gives 3800 px.
                    val scrollViewScrollRange = (manager.getAnchorView() as RecyclerView).computeVerticalScrollRange() - scrollViewScrollExtent
                    val scrollViewScrollRangeInDp = DisplayUtil.toDp(scrollViewScrollRange, manager.getContext())
                    val scrollViewScrollExtentInDp = DisplayUtil.toDp(scrollViewScrollRange, manager.getContext())

                    // Sends the starting state at once, so the creative has values before the
                    // first scroll event.
                    manager.getWebView().evaluateJs(
                        "mraid.visxOnScroll("
                                + scrollViewScrollRangeInDp + ", " + scrollViewScrollExtentInDp + ", " +
                                DisplayUtil.toDp(
                                    if (manager.getAnchorView() != null) manager.getAnchorView()!!.getScrollY() else 0,
                                    manager.getContext()
                                ) + ", " + scrollDelta + ");"
                    )
                    (manager.getAnchorView() as RecyclerView).addOnScrollListener(
                        InitRecyclerViewListener(
                            manager,
                            scrollViewScrollRangeInDp,
                            scrollViewScrollExtentInDp
                        )
                    )
                    VISXLog.logToDestinations(
                        LogType.REMOTE_LOGGING,
                        TAG,
                        "VisxOnScrollEnableSuccess",
                        VisxLogLevel.INFO,
                        "initRecyclerView",
                        manager
                    )
                } else {
                    logFailure(manager, "AnchorView and/or VisxAdView and/or Context is NULL", "initRecyclerView")
                }
            } else {
                logFailure(manager, "AnchorView is not instance of ScrollView nor RecyclerView", "init")
            }
        } else {
            logFailure(manager, "AnchorView and/or VisxAdView and/or Context is NULL", "init")
        }
    }

    /**
     * The extent is the visible height in px. The content height comes from the scroll view's
     * first child.
     */
    private fun initScrollView(manager: VisxAdSDKManager, scrollViewScrollExtent: Int) {
        if (manager.getAnchorView() != null) {
            // Without a first child, the method logs and returns before any JavaScript is sent or
            // any listener is added.
            val scrollViewHeight: Int = if (manager.getAnchorView() is ScrollView && (manager.getAnchorView() as ScrollView?)?.getChildAt(0) != null) {
                (manager.getAnchorView() as ScrollView).getChildAt(0).getHeight()
            } else if (manager.getAnchorView() is NestedScrollView
                && (manager.getAnchorView() as NestedScrollView?)?.getChildAt(0) != null
            ) {
                (manager.getAnchorView() as NestedScrollView).getChildAt(0).getHeight()
            } else {
                logFailure(manager, "Scroll view height not obtained", "initScrollView")
                return
            }

            // For example, a 3000 px child with a 1000 px extent leaves 2000 px before the dp
            // conversion.
            val finalScrollRange = scrollViewHeight - scrollViewScrollExtent
            val scrollViewScrollRange = DisplayUtil.toDp(finalScrollRange, manager.getContext())
            val scrollViewScrollExtentInDp = DisplayUtil.toDp(finalScrollRange, manager.getContext())

            if (manager.getWebView() != null) manager.getWebView().evaluateJs(
                "mraid.visxOnScroll(" + scrollViewScrollRange + ", " + scrollViewScrollExtentInDp + ", " +
                        DisplayUtil.toDp(
                            if (manager.getAnchorView() != null) manager.getAnchorView()!!.getScrollY() else 0,
                            manager.getContext()
                        ) + ", " + scrollDelta + ");"
            )

            // An OnScrollChangedListener on the ViewTreeObserver fires for scrolling anywhere in
            // the view tree, so onScrollChanged can also run when other views scroll.
            if (manager.getAnchorView() != null && manager.getAnchorView()!!.getViewTreeObserver() != null) manager.getAnchorView()!!
                .getViewTreeObserver().addOnScrollChangedListener {
                    onScrollChanged(
                        manager,
                        scrollViewScrollRange,
                        scrollViewScrollExtent
                    )
                }
            VISXLog.logToDestinations(
                LogType.REMOTE_LOGGING,
                TAG,
                "VisxOnScrollEnableSuccess",
                VisxLogLevel.INFO,
                "initScrollView",
                manager
            )
        } else {
            logFailure(manager, "Scroll view child at 0 position is NULL", "initScrollView")
        }
    }

    /**
     * Every failure is logged under REMOTE_LOGGING at NOTICE level, with the message prefixed.
     * initMethod names the step that failed.
     */
    private fun logFailure(manager: VisxAdSDKManager, message: String, initMethod: String) {
        VISXLog.logToDestinations(
            LogType.REMOTE_LOGGING,
            TAG,
            "VisxOnScrollEnableFailed : " + message,
            VisxLogLevel.NOTICE,
            initMethod,
            manager
        )
    }

    /**
     * One listener is added for each init call on a RecyclerView. Range and extent are fixed dp
     * values taken when it was added.
     */
    private class InitRecyclerViewListener(
        private val manager: VisxAdSDKManager,
        private val scrollRange: Int,
        private val scrollExtent: Int
    ) : RecyclerView.OnScrollListener() {
        /**
         * Starts at 0 when the listener is added, so it counts dp scrolled since registration and
         * not the RecyclerView's absolute offset.
         */
        private var totalScrollY = 0

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Each dy is converted to dp and added up, so rounding in toDp builds up over time.
            // The total is kept separately by each listener.
            totalScrollY += DisplayUtil.toDp(dy, manager.getContext())
            if (manager.getAnchorView() != null && manager.getWebView() != null) {
                // The last argument is this event's dy in dp, so each message carries the step,
                // while totalScrollY carries the running sum.
                manager.getWebView().evaluateJs(
                    "mraid.visxOnScroll("
                            + scrollRange + ", " + scrollExtent + ", " +
                            totalScrollY + ", " +
                            DisplayUtil.toDp(dy, manager.getContext()) + ");"
                )
            }
        }
    }
}

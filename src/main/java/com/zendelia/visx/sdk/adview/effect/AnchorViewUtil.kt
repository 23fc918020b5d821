package com.zendelia.visx.sdk.adview.effect

import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.zendelia.visx.sdk.logger.VISXLog

object AnchorViewUtil {
    /**
     * Finds the first scrollable container-type-ViewGroup like ScrollView, NestedScrollView, or RecyclerView upwards from the
     * anchor view.
     * @param view the view to start the search from
     * @return the first scrollable parent container, or null if none is found
     */
    @JvmStatic
    fun findScrollContainer(view: View?): ViewGroup? {
        var parentViewGroup: ViewGroup? = null
        if (view != null && view.parent != null) {
            // Throws ClassCastException if the direct parent is not a ViewGroup; only higher
            // ancestors are type-checked.
            parentViewGroup = view.parent as ViewGroup
            while (parentViewGroup != null) {
                if (parentViewGroup is ScrollView || parentViewGroup is NestedScrollView || parentViewGroup is RecyclerView) {
                    break
                }
                // Stops at the first non-ViewGroup ancestor (such as the ViewRootImpl), so the
                // result is null when no scroll container exists.
                parentViewGroup = if (parentViewGroup.parent is ViewGroup) {
                    parentViewGroup.parent as ViewGroup
                } else {
                    null
                }
            }
            return parentViewGroup
        } else {
            VISXLog.instance.warn("Initial ViewGroup for auto-detect anchorView is null")
        }
        return parentViewGroup
    }
}

/*
 * Holds two placement-effect helpers. One throws to its caller when remote config disables the
 * placement effect. The other nudges a scroll container down one pixel and back after a short
 * delay, so that scroll-driven effects recompute.
 */
package com.zendelia.visx.sdk.adview.effect

import android.view.View
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.remote_config.RemoteConfigHandler
import com.zendelia.visx.sdk.remote_config.validator.ConfigValidatorUtil
import java.util.Timer
import kotlin.concurrent.schedule

object Effect {
    /**
    * Checks the placement remote config for the inline.disableSetPlacementEffect flag
    * */
    @JvmStatic
    fun validatePlacementConfig(manager: VisxAdSDKManager) {

        // A null handler or a null or empty item list returns without effect.
        RemoteConfigHandler.instance
            ?.getValidatedItems(manager.adUnitId, "placement")
            ?.takeUnless {
                it?.isNullOrEmpty() ?: true
            }?.forEach {
                if (it.type == "Boolean" && it.name == "inline.disableSetPlacementEffect") {
                    if (ConfigValidatorUtil.instance.getBooleanOverride() == true) {
                        // When the inline.disableSetPlacementEffect override is true, this throws
                        // to the caller.
                        throw NullPointerException()
                    }
                }
            }

    }


    /**
     * Only a ScrollView, a NestedScrollView or a RecyclerView with children qualifies. The Timer
     * task runs after 150 ms on a background thread, so the scrolling is posted to the view's UI
     * thread; scrolling by 1 and then -1 leaves the position unchanged.
     */
    fun scrollForEffectUpdate(adViewGroup: View?) {
        if(adViewGroup is ScrollView || adViewGroup is NestedScrollView
            || (adViewGroup is RecyclerView && adViewGroup.childCount > 0)) {
            val timer = Timer()
            timer.schedule(150) {
                // Nudge the scroll position so scroll-driven effects refresh
                adViewGroup?.let { view ->
                    view.post {
                        view.scrollBy(0, 1)
                        view.scrollBy(0, -1)
                    }
                }
            }
        }
    }
}

/*
 * Holds the orientation properties of an MRAID ad and applies them to the manager's activity
 * through requestedOrientation. reset, also run from init, sets "none", locks the orientation and
 * stores -999 as a marker for "nothing saved yet". applyOrientation saves the activity's earlier
 * request once, then forces portrait, forces landscape or, for any other value, locks the screen
 * to its present physical orientation.
 */
package com.zendelia.visx.sdk.mraid.orientation

import android.content.pm.ActivityInfo
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
import android.view.Surface
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.util.display.DisplayUtil

class OrientationPropertyHandler(val visxAdSDKManagerWeakReference: VisxAdSDKManager) {
    var orientation: String = ""
    var orientationLocked: Boolean = false
    var savedOrientation: Int = 0
    var forced: Boolean = false

    init {
        reset()
    }

    fun applyOrientation() {
        // Skipped only when the orientation is both locked and "none", which is exactly the state
        // reset leaves.
        if (!orientationLocked || orientation != "none") {
            val adActivity = visxAdSDKManagerWeakReference.activity
            // The earlier request is captured only on the first call after reset, so later calls
            // keep the value from before the ad.
            if (savedOrientation == -999) {
                savedOrientation = adActivity?.requestedOrientation ?: -11
            }
            when {
                orientation == "portrait" -> {
                    // The early returns keep the rotation logic for values other than "portrait"
                    // and "landscape"; these branches tolerate a null activity.
                    adActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    return
                }
                orientation == "landscape" -> {
                    adActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    return
                }
                else -> {
                    // This branch needs an activity; the !! throws if the manager has none.
                    val rotation = DisplayUtil.getDisplay(adActivity!!)?.rotation
                    // Because of how the else branch is grouped, the width-greater-than-height check
                    // applies only to the 90 and 270 rotations.
                    val naturalPortrait =
                        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && DisplayUtil.getWidth(adActivity) < DisplayUtil.getHeight(adActivity)) true else (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                        && DisplayUtil.getWidth(adActivity) > DisplayUtil.getHeight(adActivity)

                    // A missing rotation is handled like ROTATION_0
                    adActivity.requestedOrientation = when (rotation ?: Surface.ROTATION_0) {
                        // Example: a phone at ROTATION_90 that is 1920 wide and 1080 high is
                        // naturally portrait, so ROTATION_90 maps to LANDSCAPE; a tablet at
                        // ROTATION_0 that is wider than high maps to LANDSCAPE as well.
                        Surface.ROTATION_0 -> if (naturalPortrait) {
                            SCREEN_ORIENTATION_PORTRAIT
                        } else {
                            SCREEN_ORIENTATION_LANDSCAPE
                        }
                        Surface.ROTATION_90 -> if (naturalPortrait) {
                            SCREEN_ORIENTATION_LANDSCAPE
                        } else {
                            SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        }
                        Surface.ROTATION_180 -> if (naturalPortrait) {
                            SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        } else {
                            SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        }
                        Surface.ROTATION_270 -> if (naturalPortrait) {
                            SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        } else {
                            SCREEN_ORIENTATION_PORTRAIT
                        }
                        else -> {
                            SCREEN_ORIENTATION_PORTRAIT
                        }

                    }
                }
            }
        }
    }

    fun reset() {
        // With "none" and locked true, applyOrientation does nothing until one of them changes.
        orientation = "none"
        orientationLocked = true
        savedOrientation = -999
        forced = false
    }

}

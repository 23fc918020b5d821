/*
 * Turns the context's current configuration orientation into "portrait", "landscape" or "unknown",
 * and logs the raw code at verbose level whenever it is neither of the first two.
 */
package com.zendelia.visx.sdk.mraid.orientation

import android.content.Context
import android.content.res.Configuration
import com.zendelia.visx.sdk.logger.VISXLog

object OrientationHandler {
    val TAG = OrientationHandler::class.java.simpleName

    /**
     * Determine the current orientation; one of 'portrait', 'landscape' or 'unknown'.
     */
    fun getOrientationName(context: Context): String {
        var orientation: String
        // Read fresh from the resources on every call, so the result follows the latest
        // configuration.
        when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> orientation = "portrait"
            Configuration.ORIENTATION_LANDSCAPE -> orientation = "landscape"
            else -> {
                orientation = "unknown"
                VISXLog.logVerbose(
                    TAG,
                    "initOrientation(): UNKNOWN, orientation code: " + context.resources.configuration.orientation
                )
            }
        }

        return orientation
    }


}

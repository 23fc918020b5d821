/*
 * Builds the map of MRAID native feature names to support flags. "sms" depends on the telephony
 * system feature, "storePicture" on WRITE_EXTERNAL_STORAGE being granted to the caller or to this
 * app, and the remaining entries are fixed to true.
 */
package com.zendelia.visx.sdk.mraid.nativefeature

import android.content.Context
import android.content.pm.PackageManager

internal object NativeFeatureUtil {

    fun getSupportedFeatures(context: Context): HashMap<String, Boolean> {
        val nativeFeatures = HashMap<String, Boolean>()
        val pm: PackageManager = context.packageManager
        nativeFeatures["sms"] = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        nativeFeatures["tel"] = true
        nativeFeatures["calendar"] = true
        nativeFeatures["storePicture"] = context.checkCallingOrSelfPermission(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        nativeFeatures["inlineVideo"] = true
        nativeFeatures["location"] = true
        return nativeFeatures
    }
}

/*
 * Creates the shared RemoteConfigHandler once for the given context and site id; later calls keep
 * the existing instance.
 */
package com.zendelia.visx.sdk

import android.content.Context
import com.zendelia.visx.sdk.remote_config.RemoteConfigHandler

object VisxSDK {
    fun initialize(context: Context, siteId: String) {
        if (RemoteConfigHandler.instance == null) {
            RemoteConfigHandler.instance = RemoteConfigHandler(context, siteId)
        }
    }
}

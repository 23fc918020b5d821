/*
 * Parses a remote-config JSON string into a RemoteConfig at construction. When parsing throws a
 * JSONException, the error is logged and remoteConfig stays null.
 */
package com.zendelia.visx.sdk.remote_config

import android.content.Context
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.remote_config.model.RemoteConfig
import org.json.JSONException
import org.json.JSONObject

class ConfigResponseMapper(context: Context, responseJSON: String) {
    var responseJson = ""
    var remoteConfig: RemoteConfig? = null

    init {
        responseJson = responseJSON
        try {
            this.parseRemoteConfig()
        } catch (e: JSONException) {
            VISXLog.logConfigMappingError()
        }
    }

    //region parseRemoteConfig
    @Throws(JSONException::class)
    fun parseRemoteConfig() {
        // An empty or non-JSON string makes the JSONObject constructor throw, which reaches the
        // catch in init.
        remoteConfig =
            RemoteConfig(JSONObject(responseJson))
    }
    //endregion
}

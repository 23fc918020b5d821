package com.zendelia.visx.sdk.util.id

import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.util.JSONEnv

object AppSetIDTask {

    private val tag = "AppSetIDTask"

    /**
     * Call to asynchronously request an app set ID.
     */
    @JvmStatic
    fun fetchAppSetId(manager: VisxAdSDKManager) {
        val client = AppSet.getClient(manager.context)
        val result = client.appSetIdInfo

        // The listeners run asynchronously. loadRemoteConfig is called exactly once, from either
        // the success or the failure path.
        result.addOnSuccessListener { info: AppSetIdInfo ->
            val scope = info.scope // the scope of the app set ID
            val appSetId = info.id // the id of the app set ID

            // The app set ID is stored both as the fallback ID and as the user "id" field in the
            // environment JSON.
            manager.fallbackId = appSetId

            manager.jsonEnv.put2(JSONEnv.Category.USER, "id", appSetId)

            // can continue here app set id accessible
            manager.loadRemoteConfig()
        }
        result.addOnFailureListener { exception ->
            // continue here failure
            onAppSetIdFailure(manager, exception)
        }
    }

    /**
     * A failure is logged, and the config load still goes ahead without an app set ID.
     */
    private fun onAppSetIdFailure(manager: VisxAdSDKManager, error: Exception) {
        VISXLog.logToDestinations(LogType.CONSOLE_REMOTE_LOGGING, tag, "App Set ID acquisition procedure fails - not using appSetId. Exception:" + error.message, VisxLogLevel.WARNING, "acquireAppSetId", manager)
        manager.loadRemoteConfig()
    }
}

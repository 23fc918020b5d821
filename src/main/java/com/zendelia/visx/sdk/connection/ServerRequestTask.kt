/*
 * Attempts one ad request for the manager when the network is available; on an exception or a
 * missing network it schedules a fresh task on the manager's main handler after 1000 ms.
 */
package com.zendelia.visx.sdk.connection

import android.util.Log
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.util.network.NetworkUtil

internal class ServerRequestTask (private val manager: VisxAdSDKManager) : Runnable {

    override fun run() {
        val context = manager.context
        if (NetworkUtil.isNetworkAvailable(context)) {
            try {
                manager.sendAdRequest()
            } catch (e: Exception) {
                val errorMessage = "Fatal error occurred on requesting server with message: ${e.message}. Next try in 1 seconds."
                Log.e("VISX-SDK", errorMessage)
                scheduleRetry(e.message)
            }
        } else {
            Log.e("VISX-SDK", "No internet connection in ServerRequestTask.run(), next try in 1 seconds.")
            scheduleRetry("No network connection found.")
        }
    }

    private fun scheduleRetry(message: String?) {
        // pendingRequest must be set before any failure, since it is dereferenced with !! before
        // being removed.
        manager.mainHandler.removeCallbacks(manager.pendingRequest!!)
        // Each failure spends one unit of refreshState: starting at 3, the first two failures post
        // a retry and the third drops it to 0, reports failure code 100 and stops.
        manager.refreshState--
        if (manager.refreshState <= 0) {
            val errorMessage = "Maximum number of request tries exceeded, aborting. $message"
            Log.e("VISX-SDK", errorMessage)
            manager.actionTracker.onAdLoadingFailed(
                manager,
                "VIS.X: Ad request has failed due to an exception. See stack trace for additional information.",
                100,
                true
            )
        } else {
            manager.pendingRequest = ServerRequestTask(manager)
            manager.mainHandler.postDelayed(manager.pendingRequest!!, 1000)
        }
    }
}

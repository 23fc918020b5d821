/*
 * Fetches the Google Play advertising ID on a single-use background executor. It records in the
 * manager, and under the USER category of its JSON environment, whether the user limits ad
 * tracking, then passes the ID to the manager. Each exception from the lookup is caught and logged
 * as a warning. In every case the manager's remote config load is then posted to the main thread
 * and the executor is shut down, so the config load comes after the ID attempt.
 */
package com.zendelia.visx.sdk.util.id

import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.util.JSONEnv
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AdvertisingIDTask {

    /**
     * Used as the log source for both the warning helper and the provider-missing message.
     */
    private val tag = "AdvertisingIDTask"

    /**
     * Starts to ask Advertising ID on a background thread.
     */
    @JvmStatic
    fun start(manager: VisxAdSDKManager) {
        // fetchAdvertisingId only queries Play services when it receives 1111.
        val requestCode = 1111
        // A fresh executor is created on each start call. fetchAdvertisingId shuts it down at the
        // end of its own task, so its thread stops once that task finishes.
        val execute = Executors.newSingleThreadExecutor()
        execute.execute { fetchAdvertisingId(requestCode, manager, execute) }
    }

    /**
     * Notifies the manager that information from Advertising ID is ready
     */
    private fun notifyManagerDone(manager: VisxAdSDKManager) {
        // Runs on the main thread, because it is posted through the main looper.
        manager.loadRemoteConfig()
    }

    /**
     * Method which gets advertising id out of Google Play.
     */
    private fun fetchAdvertisingId(requestCode: Int, manager: VisxAdSDKManager, execute: ExecutorService) {
        if (requestCode == 1111) {
            try {
                // This call blocks and must not run on the main thread, which is why it runs on
                // the executor. On the main thread it throws IllegalStateException, which is
                // caught below.
                val advInfo = AdvertisingIdClient.getAdvertisingIdInfo(
                    manager.context
                )
                if (!advInfo.isLimitAdTrackingEnabled) {
                    // Set only when tracking is not limited.
                    manager.sizeOverride = true
                    // writing to user data that he is not limited
                    manager.jsonEnv.put2(JSONEnv.Category.USER, "isLMT", false)
                } else {
                    logWarning(
                        manager,
                        "User has limited ad tracking - not using advertiser ID."
                    )
                    // The limited case sets limitAdTracking and writes isLMT as true.
                    // setAdvertiserId below still runs in both branches.
                    manager.limitAdTracking = true
                    manager.jsonEnv.put2(JSONEnv.Category.USER, "isLMT", true)
                }
                // Reached only if the lookup returned. Any exception skips it, so this task sets
                // no ID.
                manager.setAdvertiserId(advInfo.id)
            } catch (err: IllegalStateException) {
                logWarning(
                    manager,
                    "Advertiser ID acquisition procedure called from wrong thread - not using advertiser ID. Exception:" + err.message
                )
            } catch (err: GooglePlayServicesRepairableException) {
                logWarning(
                    manager,
                    "GooglePlayServicesRepairableException - not using advertiser ID. Exception:" + err.message
                )
            } catch (err: IOException) {
                logWarning(
                    manager,
                    "Connection to Google Play Services has failed with IOException - not using advertiser ID. Exception:" + err.message
                )
            } catch (err: GooglePlayServicesNotAvailableException) {
                logWarning(
                    manager,
                    "GooglePlayServicesNotAvailableException - not using advertiser ID. Exception:" + err.message
                )
            } catch (err: Throwable) {
                // Placed last, it catches everything the earlier clauses miss, including Errors,
                // so the steps after the try block still run.
                logWarning(
                    manager,
                    "Advertiser ID acquisition procedure fails - not using advertiser ID. Exception:" + err.message
                )
            }
        } else {
            VISXLog.logToDestinations(LogType.CONSOLE_REMOTE_LOGGING, tag,
                "No Advertisement Provider found", VisxLogLevel.WARNING,
                "getAdvertisementProvider()", manager)
        }
        // The manager is notified after success, failure and the provider-missing branch alike.
        Handler(Looper.getMainLooper()).post { notifyManagerDone(manager) }
        // Shutting down from inside the running task lets it finish. The executor then accepts no
        // new tasks and its thread can end.
        execute.shutdown()
    }



    /**
     * Every warning goes to console and remote logging at WARNING level under the method label
     * initGoogleAdProvider().
     */
    private fun logWarning(manager:VisxAdSDKManager, message: String) {
        VISXLog.logToDestinations(LogType.CONSOLE_REMOTE_LOGGING, tag, message, VisxLogLevel.WARNING, "initGoogleAdProvider()", manager)
    }
}

/*
 * Builds Runnables that, once run, report an ad as failed because its expiration timeout has
 * passed. The task does nothing unless the internal tracker says the ad size is known. When it is
 * known, the task logs a notice to console and remote logging, then signals a load failure with
 * code 501 through the manager's action tracker.
 */
package com.zendelia.visx.sdk.util

import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.tracker.InternalActionTrackerImpl
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel

object ExpirationTimeoutUtil {
    val TAG = ExpirationTimeoutUtil::class.java.simpleName

    var timeoutId = -1

    /**
     * Reports the ad as failed because its expiration timeout has elapsed
     */
    private fun reportExpiredAd(
        internalActionTracker: InternalActionTrackerImpl,
        manager: VisxAdSDKManager,
    ) {

        if (internalActionTracker.adSizeKnown) {
            (VISXLog.logToDestinations(
                LogType.CONSOLE_REMOTE_LOGGING,
                TAG,
                "AdViewHasExpired",
                VisxLogLevel.NOTICE,
                "startExpirationTimeout",
                manager))

            // The final true argument is passed through to onAdLoadingFailed along with the fixed
            // message and code.
            manager.actionTracker.onAdLoadingFailed(
                manager,
                "VIS.X: Ad has been rendered but impression is already expired. Please make sure to display called ads within expiration timeout. Get in touch with Acme additional support.",
                501,
                true
            )

        }
    }

    /**
     * The returned task holds the tracker and manager it was given. Scheduling it, and cancelling
     * it, are left to the caller.
     */
    fun createExpirationTask(
        internalActionTracker: InternalActionTrackerImpl,
        manager: VisxAdSDKManager,
    ): Runnable = Runnable { reportExpiredAd(internalActionTracker, manager) }
}

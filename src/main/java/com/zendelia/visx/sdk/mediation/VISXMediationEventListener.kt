/*
 * Relays callbacks from a mediation adapter back into the SDK manager and its trackers. Loaded and
 * failed results go to the internal tracker, which may be null, and a landing-page open goes to
 * both trackers. A no-ad result moves on to the next adapter through the shared static index in
 * BackfillingMediationHandler. A shown ad view is placed in the container taken from the manager.
 */
package com.zendelia.visx.sdk.mediation

import android.view.ViewGroup
import app.logging.VisxWarnLog
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.container.VisxAdViewContainer
import com.zendelia.visx.sdk.adview.tracker.ActionTracker
import com.zendelia.visx.sdk.adview.tracker.InternalActionTrackerImpl
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mediation.backfilling.BackfillingMediationHandler

class VISXMediationEventListener(private val internalActionTracker: InternalActionTrackerImpl?,
                                 private val actionTracker: ActionTracker,
                                 private val manager: VisxAdSDKManager) {
    private var adViewContainer: VisxAdViewContainer? = null

    init {
        // The container is read only once, so if the manager replaces it later, the new one is not
        // used.
        adViewContainer = manager.visxAdViewContainer
    }

    fun showAd(container: ViewGroup?) {
        if (container != null) {
            adViewContainer?.addCustomView(container)
        }
    }

    fun mediationFailWithNoAd() {
        if (manager.mediationHandler != null) {
            // The index must be advanced before initMediation, which reads it. For example, with
            // two mediations the index goes from 1 to 2, the handler resets it to 0 and reports no
            // ad (303).
            BackfillingMediationHandler.mediationIndex++
            manager.mediationHandler?.initMediation(manager.context)
        } else VisxWarnLog.warn(VISXLog, " backfillingMediationHandler object is null, cannot call next mediation adapter from backfilling response", "msg", "VISX_SDK --->", " backfillingMediationHandler object is null, cannot call next mediation adapter from backfilling response")
    }

    fun onAdLoaded() {
        internalActionTracker?.onAdLoadingFinished(manager, "Ad successfully loaded through the Mediation Manager SDK.")
    }

    fun onAdLoadingFailed(errorMessage: String, mediationAdapterName: String) {
        internalActionTracker?.onAdLoadingFailed(manager, "VIS.X: Mediation was activated, but there is no ad to show." + "Mediation from : " + mediationAdapterName + " Error Message : " + errorMessage, 303, false)
        VISXLog.logToDestinations(LogType.CONSOLE, javaClass.simpleName, "Mediation from : " + mediationAdapterName + " Error Message : " + errorMessage, VisxLogLevel.DEBUG, "onAdLoadingFailed()", manager)
    }

    fun onAdLeftApplication() {
        actionTracker.onLandingPageOpened(true)
        internalActionTracker?.onLandingPageOpened(true)
    }
}

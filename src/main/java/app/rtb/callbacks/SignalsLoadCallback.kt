/*
 * Banner version of the signals callback: it logs the placement and app ids, points the loader
 * from RTBBannerView.k at the listener from RTBBannerView.g, then wraps configuration, banner
 * size, signals and loader in a BannerSignalTask that runs now or is queued.
 */
package app.rtb.callbacks

import app.log.Logger
import app.rtb.config.BannerConfiguration
import app.rtb.dispatch.SignalDispatcher
import app.rtb.signals.BannerSignalTask
import com.melnoto.sdk.RTBBannerView
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class SignalsLoadCallback(
    val bannerView: RTBBannerView,
    val configuration: BannerConfiguration,
) : Lambda<Unit>(2), Function2<Map<Any?, Any?>, List<Any?>, Unit> {
    override fun invoke(signals: Map<Any?, Any?>, extras: List<Any?>) {
        val tagProvider = RTBBannerView.i(bannerView)
        // The guard skips building the message string when level 3 is not loggable.
        if (Logger.isLoggable(3)) {
            Logger.log(
                3,
                Logger.format(
                    tagProvider,
                    "will load with placementId: " +
                        configuration.placementId +
                        ", for appId: " +
                        configuration.appId,
                ),
            )
        }

        // The listener is assigned before the task is built, so the loader already holds it when
        // the task can first use that loader.
        RTBBannerView.k(bannerView).loadListener = RTBBannerView.g(bannerView)
        val adLoader = RTBBannerView.k(bannerView)
        val bannerSize = bannerView.bannerSize
        val task = BannerSignalTask(configuration, bannerSize, signals, adLoader)
        // Run the task right away once the dispatcher is ready, otherwise queue it
        synchronized(SignalDispatcher) {
            if (SignalDispatcher.isReady) {
                task.invoke()
            } else {
                SignalDispatcher.pendingCallbacks.add(task)
            }
        }
    }
}

/*
 * Callback that receives collected signals and wraps them with the fullscreen configuration and
 * the loader from RTBFullscreenAd.h in a FullscreenSignalTask, which then runs at once or waits in
 * SignalDispatcher's queue.
 */
package app.rtb.callbacks

import app.rtb.config.FullscreenConfiguration
import app.rtb.dispatch.SignalDispatcher
import app.rtb.signals.FullscreenSignalTask
import com.melnoto.sdk.RTBFullscreenAd
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class FullscreenSignalsCallback(
    val fullscreenAd: RTBFullscreenAd,
    val config: FullscreenConfiguration,
) : Lambda<Unit>(2), Function2<Map<Any?, Any?>, List<Any?>, Unit> {
    override fun invoke(signals: Map<Any?, Any?>, extras: List<Any?>) {
        val adLoader = RTBFullscreenAd.h(fullscreenAd)
        val task = FullscreenSignalTask(config, signals, adLoader)
        // Run the task right away once the dispatcher is ready, otherwise queue it
        synchronized(SignalDispatcher) {
            // Holding the SignalDispatcher lock keeps the isReady check and the queue add from
            // interleaving with other holders of that lock.
            if (SignalDispatcher.isReady) {
                task.invoke()
            } else {
                SignalDispatcher.pendingCallbacks.add(task)
            }
        }
    }
}

/*
 * Gathers signals from a list of bidders and passes them, with any error messages, to a completion
 * through TaskResultHandler. collectSignals resets the shared map, the error list and the timeout
 * flag, then makes itself each bidder's delegate, raises the pending count on a
 * CollectionTimerState built with a five-second limit, and starts the load. Each success or
 * failure callback records its result and marks one completion on that state. An empty or null
 * list calls the completion at once with empty results.
 */
package app.rtb.core

import app.rtb.callbacks.TaskResultHandler
import app.rtb.config.TaskState
import app.rtb.util.CollectionTimerState
import app.rtb.util.LogTag
import bidder.BidderProtocol
import com.melnoto.sdk.RTBDSPDelegate

class SignalCollector: RTBDSPDelegate, TaskState {
    private val logger = LogTag { "RTBDSPSignalCollector" }
    private var collectionState: CollectionTimerState? = null
    override var timedOut = false

    private val timeoutSeconds = 5L
    private val collectedSignals = HashMap<Any?, Any?>()
    private val errors = ArrayList<String>()

    // The task state that TaskResultHandler hands to the completion: these signals and errors.
    override val signals: Map<Any?, Any?> get() = collectedSignals
    override val messages: MutableList<String> get() = errors

    override fun onCollectFailed(dsp: BidderProtocol, error: String) {
        logger.d("did fail to collect signals from $dsp")
        errors.add(error)
        collectionState?.markCompleted()
    }

    override fun onCollectSucceeded(dsp: BidderProtocol, signals: Map<*, *>) {
        if (timedOut) {
            logger.d("did collect signals from $dsp but after timeout, will be ignored")
        } else { logger.d("did collect signals from $dsp") }
        // Signals go into one map, so a key sent by two bidders keeps the value that arrived last.
        collectedSignals.putAll(signals)
        collectionState?.markCompleted()
    }

    fun collectSignals(dsps: List<BidderProtocol>?, completion: (signals: Map<Any?, Any?>, errors: List<Any?>) -> Unit) {
        timedOut = false
        collectedSignals.clear()
        errors.clear()
        dsps.takeIf { !it.isNullOrEmpty() }.also {
            if (it == null) {
                completion.invoke(emptyMap(), emptyList())
                return
            }
        }

        val handler = TaskResultHandler(completion, this)
        collectionState = CollectionTimerState(handler, timeoutSeconds)
        dsps?.let {
            for (dsp in it) {
                dsp.setSignalsDelegate(this)
                collectionState?.incrementPending()
                dsp.loadSignals()
            }
        }
    }
}

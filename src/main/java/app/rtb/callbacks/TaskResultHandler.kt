/*
 * Passes the state's signals and messages to the callback for status ordinal 0, or for ordinal 1
 * after appending a timeout note; other ordinals do nothing.
 */
package app.rtb.callbacks

import app.log.TaskStatus
import app.rtb.config.TaskState
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class TaskResultHandler(
    val callback: Function2<Map<Any?, Any?>, List<Any?>, Unit>,
    val state: TaskState,
) : Lambda<Unit>(1), Function1<TaskStatus, Unit> {
    override fun invoke(status: TaskStatus) {
        val ordinal = status.ordinal
        if (ordinal == 0) {
            callback.invoke(state.signals, state.messages)
        } else if (ordinal == 1) {
            state.messages.add("Remaining tasks timed out.")
            callback.invoke(state.signals, state.messages)
            // timedOut is set only after the callback returns, so the callback still sees its
            // earlier value.
            state.timedOut = true
        }
    }
}

/*
 * Writes only the tag and message to the Android warning log through Log.w.
 */
package app.logging

import android.util.Log
import com.zendelia.visx.sdk.logger.VISXLog

object VisxWarnLog {
    @JvmStatic
    fun warn(log: VISXLog, category: String, subject: String?, tag: String?, message: String?) {
        Log.w(tag, message)
    }
}

/*
 * Writes only the tag and message to the Android info log through Log.i.
 */
package app.logging

import android.util.Log
import com.zendelia.visx.sdk.logger.VISXLog

object VisxInfoLog {
    @JvmStatic
    fun info(log: VISXLog, category: String, subject: String?, tag: String?, message: String?) {
        Log.i(tag, message)
    }
}

/*
 * Timer task that, when it fires, moves to the activity's UI thread and calls
 * setVisibility(VISIBLE) on activity.a when that is not null.
 */
package app.fullscreen

import android.view.View
import com.melnoto.sdk.internal.adformats.fullscreen.RTBFullscreenActivity
import java.util.TimerTask

class ShowViewTask(val activity: RTBFullscreenActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            showFullscreenView(activity)
        }
    }

    companion object {
        fun showFullscreenView(activity: RTBFullscreenActivity) {
            activity.a?.setVisibility(View.VISIBLE)
        }
    }
}

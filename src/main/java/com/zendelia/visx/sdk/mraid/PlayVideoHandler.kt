/*
 * Opens an MP4 video from an MRAID play request in an external player. playVideo first makes sure
 * hardware acceleration is on. It checks the window flags, then the activity's manifest entry, and
 * enables acceleration on the UI thread if neither has it. It then opens a connection to the URI
 * to read its Content-Type header, and starts an ACTION_VIEW intent only when that header is
 * exactly video/mp4. Every outcome is reported through remote logging, and nothing is returned to
 * the caller.
 */
package com.zendelia.visx.sdk.mraid

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.view.WindowManager
import com.safedk.android.utils.Logger
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import java.io.IOException
import java.net.URL

internal object PlayVideoHandler {

    private const val LOG_TAG = "PlayVideoHandler"

    internal fun playVideo(manager: VisxAdSDKManager, uri: String?) {
        // The activity must be non-null; the !! throws otherwise.
        val activity = manager.activity!!
        // A missing window counts as flags 0, which means not accelerated. A window whose flags
        // include FLAG_HARDWARE_ACCELERATED yields true.
        var isHWAEnabled = ((activity.window?.attributes?.flags ?: 0)
            and WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0
        if (activity.window == null) {
            VISXLog.e("Hardware acceleration not found in Activity")
        }

        if (!isHWAEnabled) {
            try {
                // Falls back to the manifest: an activity declared with hardwareAccelerated
                // carries this flag in its ActivityInfo.
                val info = activity.packageManager.getActivityInfo(
                    activity.componentName,
                    0
                )
                if ((info.flags and ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0) {
                    isHWAEnabled = true
                }
            } catch (e: PackageManager.NameNotFoundException) {
                VISXLog.e("Hardware accelerated not found in MANIFEST")
            }
        }

        // Only the window flag is set, and it is posted to the UI thread, so the video check below
        // does not wait for it.
        if (!isHWAEnabled) {
            manager.activity?.runOnUiThread {
                enableHardwareAcceleration(manager)
            }
        }

        if (!uri.isNullOrEmpty()) {
            var mimeType: String? = ""
            try {
                val url = URL(uri)
                val urlConnection = url.openConnection()
                // Only the header is used. After a connection error, or with a header such as
                // text/html or video/mp4; codecs=avc1, the exact comparison below fails.
                mimeType = urlConnection.getHeaderField("Content-Type")
            } catch (e: IOException) {
                VISXLog.logToDestinations(
                    LogType.REMOTE_LOGGING, LOG_TAG,
                    "MraidPlayVideoFailed : ${Log.getStackTraceString(e)}",
                    VisxLogLevel.INFO, "play", manager
                )
            }

            var error = false
            // Any value other than exactly video/mp4, including a null header, marks the request
            // as failed and no player is started.
            if (mimeType != "video/mp4") {
                VISXLog.logToDestinations(
                    LogType.REMOTE_LOGGING,
                    LOG_TAG,
                    "MraidPlayVideoFailed : Provided URL is not a video.",
                    VisxLogLevel.INFO,
                    "play",
                    manager
                )
                error = true
            }
            // start native video player if no error occurred.
            if (!error) {
                val intent = Intent(Intent.ACTION_VIEW)
                // The type is fixed to video/mp4 so that the system offers an app that handles
                // that type for the URI.
                intent.setDataAndType(Uri.parse(uri), "video/mp4")

                safeStartActivity(
                    manager.context,
                    intent
                )
                VISXLog.logToDestinations(
                    LogType.REMOTE_LOGGING,
                    LOG_TAG,
                    "MraidPlayVideoStarted",
                    VisxLogLevel.DEBUG,
                    "play",
                    manager
                )
            }
        } else {
            VISXLog.logToDestinations(
                LogType.REMOTE_LOGGING,
                LOG_TAG,
                "MraidPlayVideoFailed : URI String for video is NULL or empty. Native video player not called.",
                VisxLogLevel.INFO,
                "play",
                manager
            )
        }
    }

    private fun enableHardwareAcceleration(manager: VisxAdSDKManager) {
        manager.activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
    }

    // Logs the call, then starts the activity unless the intent is null
    fun safeStartActivity(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        context.startActivity(intent)
    }
}

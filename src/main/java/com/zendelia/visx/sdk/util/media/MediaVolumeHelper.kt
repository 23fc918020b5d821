/*
 * Reports the music stream volume as a percentage from 0 to 100, returning -1.0 when reading it
 * fails. It also provides a ContentObserver subclass whose change notifications are forwarded to a
 * MediaChangeCallback, letting callers react to volume changes.
 */
package com.zendelia.visx.sdk.util.media

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.util.Log
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel

object MediaVolumeHelper {

    private val tag = "MediaVolumeHelper"
    var handler: Handler? = null

    class SettingsContentObserver(handler: Handler?, private val callback: MediaChangeCallback) :
        ContentObserver(handler) {
        /**
         * Every change notification, including self-changes, triggers onVolumeChange, with no
         * detail passed on.
         */
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            callback.onVolumeChange()
        }

    }

    interface MediaChangeCallback {
        fun onVolumeChange()
    }

    @JvmStatic
    fun getDeviceVolume(context: Context, manager: VisxAdSDKManager): Double {
        val audio: AudioManager
        // Stays at -1.0 if any step below throws, which marks the failure case for callers.
        var currentVolume = -1.0
        try {
            audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val streamType = AudioManager.STREAM_MUSIC
            val audioStream = audio.getStreamVolume(streamType).toDouble()
            val maxSteamVolume = audio.getStreamMaxVolume(streamType).toFloat()
            // For example, a current volume of 5 with a maximum of 15 gives 5.0 / 15.0 ≈ 0.333,
            // which becomes 33.3 below.
            val volume = audioStream / maxSteamVolume
            //Volume is in percent values so it should be multipied by 100
            currentVolume = volume * 100
        } catch (ex: Exception) {
            // Failures go to remote logging only, at NOTICE level with the full stack trace. The
            // caller still receives -1.0.
            VISXLog.logToDestinations(LogType.REMOTE_LOGGING, tag, "AudioManagerFailed : " + Log.getStackTraceString(ex), VisxLogLevel.NOTICE, "getDeviceVolume", manager)
        }
        return currentVolume
    }
}

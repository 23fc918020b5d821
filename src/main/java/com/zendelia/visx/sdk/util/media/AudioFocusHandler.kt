/*
 * Requests and releases transient audio focus through AudioManager. On API 26 and above it uses an
 * AudioFocusRequest, and below that the older stream-based calls with a null listener. The request
 * object is kept between requestFocus and abandonFocus, because on newer APIs focus is released by
 * passing back that same object.
 */
package com.zendelia.visx.sdk.util.media

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

class AudioFocusHandler(private val context:Context) {

    /**
     * Set only on API 26+. It stays null until requestFocus runs and is cleared again after
     * abandoning.
     */
    private var focusRequest:AudioFocusRequest? = null

    /**
     * Uses the audio system service to abandon the current focus.
     */
    fun abandonFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+, abandoning without a stored request does nothing.
            if(focusRequest != null) {
                val mgr = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                mgr.abandonAudioFocusRequest(focusRequest!!)
                focusRequest = null
            }
        } else {
            val mgr = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            mgr.abandonAudioFocus(null)
        }
    }

    /**
     * Uses the audio system service to request transient audio focus.
     */
    fun requestFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each call builds a new request and overwrites the stored one, so abandonFocus
            // releases only the latest.
            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).build()
            if(focusRequest != null) {
                val mgr = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                mgr.requestAudioFocus(focusRequest!!)
            }
        } else {
            val mgr = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // The older form: null listener, music stream, transient gain.
            mgr.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        }
    }
}

/*
 * Short audio and vibration feedback: playSound creates a fresh MediaPlayer per call on the music
 * stream and relies on one shared completion listener to release it, while vibrate runs the system
 * vibrator for a given number of milliseconds.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

public abstract class DeviceFeedback {
	/**
	 * Shared by every player playSound creates; a player is released only once its playback
	 * completes.
	 */
	private static MediaPlayer.OnCompletionListener releaseOnComplete = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};
	public static void playSound(Context context, int resource) {
		AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		MediaPlayer player = MediaPlayer.create(context, resource);
		player.setVolume(streamVolumeMax, streamVolumeMax);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnCompletionListener(releaseOnComplete);
		try {
			player.prepare();
		} catch (Exception ex) {
			// dummy handling
		}
		player.start();
	}

	/**
	 * Logs whether the device reports vibration hardware, but vibrates for duration milliseconds
	 * in either case.
	 */
	public static void vibrate(Context context, int duration){
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		boolean can_vibrate = vibrator.hasVibrator();
		if ( can_vibrate )
			AppUtils.logDebug("Can Vibrate YES");
		else
			AppUtils.logDebug( "Can Vibrate NO");
		vibrator.vibrate(duration);
	}
}

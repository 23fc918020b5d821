package com.libs.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

/**
 * Each MediaPlayer instance is released once playback completes. create returns null when the resource cannot
 * be played, and start then throws.
 */
public class SoundManager {

	public static void playSoundFile(Context context, int resourceId, int audioManagerStreamType) {
		MediaPlayer mp = MediaPlayer.create(context, resourceId);
		mp.setAudioStreamType(audioManagerStreamType);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
	}

	public static void playSoundFile(Context context, int resourceId) {
		MediaPlayer mp = MediaPlayer.create(context, resourceId);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
	}

	/**
	 * Needs the VIBRATE permission. The duration is in milliseconds.
	 */
	public static void vibrate(Context context, int duration) {
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(duration);
	}


}

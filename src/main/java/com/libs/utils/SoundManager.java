package com.libs.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

/**
 * The MediaPlayer instances are never released here. create returns null when the resource cannot
 * be played, and start then throws.
 */
public class SoundManager {

	public static void playSoundFile(Context context, int resourceId, int audioManagerStreamType) {
		MediaPlayer mp = MediaPlayer.create(context, resourceId);
		mp.setAudioStreamType(audioManagerStreamType);
		mp.start();
	}

	public static void playSoundFile(Context context, int resourceId) {
		MediaPlayer mp = MediaPlayer.create(context, resourceId);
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

package com.galdevio.interceptor;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The app's sounds: beep for a tag that shows its picture, tada for a completed collection.
 */
public class Sounds {
	
	public static void PlaySuccess(Context context, boolean loop) {
		play(context, R.raw.beep, loop);
	}
	
	public static void PlayCollection(Context context, boolean loop) {
		play(context, R.raw.tada, loop);
	}
	
	private static void play(Context context, int sound, boolean loop) {
		MediaPlayer player = MediaPlayer.create(context, sound);
		player.setLooping(loop);
		player.start();
	}
}

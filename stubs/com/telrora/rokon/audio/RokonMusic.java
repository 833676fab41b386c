package com.telrora.rokon.audio;

import android.media.MediaPlayer;

/**
 * Stand-in for the Rokon engine: the background music. It holds a real MediaPlayer but plays no file.
 */
public class RokonMusic {

	private static MediaPlayer mediaPlayer;
	private static String path;
	private static boolean playing;

	public static void play(String file, boolean loop) {
		path = file;
		getMediaPlayer().setLooping(loop);
		playing = true;
	}

	public static void play() {
		playing = path != null;
	}

	public static void pause() {
		playing = false;
	}

	public static void stop() {
		playing = false;
		path = null;
	}

	public static MediaPlayer getMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		return mediaPlayer;
	}

}

package com.telrora.rokon.audio;

/**
 * Stand-in for the Rokon engine: one playing of a sound effect. No sound is played.
 */
public class AudioStream {

	public final SoundFile soundFile;
	private float rate = 1f;

	public AudioStream(SoundFile soundFile) {
		this.soundFile = soundFile;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

}

package com.telrora.rokon.audio;

/**
 * Stand-in for the Rokon engine: a sound effect file. No sound is played.
 */
public class SoundFile {

	public final String path;

	public SoundFile(String path) {
		this.path = path;
	}

	public AudioStream play() {
		return new AudioStream(this);
	}

}

package com.telrora.rokon.audio;

/**
 * Stand-in for the Rokon engine: the sound effect pool. No sound is played.
 */
public class RokonAudio {

	public SoundFile createSoundFile(String path) {
		return new SoundFile(path);
	}

}

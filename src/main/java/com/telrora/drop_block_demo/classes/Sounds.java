/*
 * Loads the game's sound effects and controls the looping background music. Music calls only act
 * when Options.music is true, and effect calls only when Options.effects is true. load must run
 * before any play method, because the sound fields stay null until then.
 */
package com.telrora.drop_block_demo.classes;

import com.telrora.rokon.audio.AudioStream;
import com.telrora.rokon.audio.RokonAudio;
import com.telrora.rokon.audio.RokonMusic;
import com.telrora.rokon.audio.SoundFile;

public class Sounds {
	public static RokonAudio rokonAudio;
	public static SoundFile gameOver;
	public static SoundFile[] win;
	public static SoundFile[] pop;
	public static SoundFile noClick;
	
	public static void startMusic() {
		if (Options.music) {
			// Looping is requested through play and again on the player, and the volume is halved
			// on both channels.
			RokonMusic.play("audio/music/music.mp3", true);
			RokonMusic.getMediaPlayer().setVolume(0.5f, 0.5f);
			RokonMusic.getMediaPlayer().setLooping(true);
		}
	}
	
	/**
	 * Pause, stop and resume are skipped while music is off, so turning music off after it has
	 * started leaves the player as it was.
	 */
	public static void pauseMusic() {
		if (Options.music) {
			RokonMusic.pause();
		}
	}
	
	public static void stopMusic() {
		if (Options.music) {
			RokonMusic.stop();
		}
	}
	
	public static void resumeMusic() {
		if (Options.music) {
			RokonMusic.play();
		}
	}
	
	public static void load() {
		rokonAudio = new RokonAudio();
		gameOver = rokonAudio.createSoundFile("audio/effects/game_over.mp3");
		
		win = new SoundFile[4];
		win[0] = rokonAudio.createSoundFile("audio/effects/win1.mp3");
		win[1] = rokonAudio.createSoundFile("audio/effects/win2.mp3");
		win[2] = rokonAudio.createSoundFile("audio/effects/win3.mp3");
		win[3] = rokonAudio.createSoundFile("audio/effects/win4.mp3");
		
		pop = new SoundFile[2];
		pop[0] = rokonAudio.createSoundFile("audio/effects/pop1.mp3");
		pop[1] = rokonAudio.createSoundFile("audio/effects/pop2.mp3");
		
		noClick = rokonAudio.createSoundFile("audio/effects/noClick.mp3");
	}
	
	public static void playNoClick() {
		if (Options.effects) {
			AudioStream stream = noClick.play();
			// A random rate from 0.7 up to 1.0 varies the pitch of repeated clicks.
			stream.setRate(0.7f + (float)(Math.random() * 0.3f));
		}
	}
	
	public static void playPop() {
		if (Options.effects) {
			// Picks index 0 or 1; the rate then ranges from 0.8 up to 1.2.
			int i = (int) (Math.random() * 2);
			AudioStream stream = pop[i].play();
			stream.setRate(0.8f + (float)(Math.random() * 0.4f));
		}
	}
	
	public static void playWin() {
		if (Options.effects) {
			// Index 0 to 3 picks one of the four win sounds, played at normal rate.
			int i = (int) (Math.random() * 4);
			win[i].play();
		}
	}
	
	public static void playGameOver() {
		if (Options.effects) {
			gameOver.play();
		}
	}
}

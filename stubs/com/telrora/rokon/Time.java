package com.telrora.rokon;

/**
 * Stand-in for the Rokon engine: the game loop's clock, in milliseconds.
 */
public class Time {

	static long ticks;

	public static long getLoopTicks() {
		return ticks;
	}

	/** Nothing is drawn: the draw clock is the loop's clock */
	public static long getDrawTicks() {
		return ticks;
	}

}

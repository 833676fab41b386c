package com.telrora.rokon;

/**
 * Stand-in for the Rokon engine: the part of the game field the screen shows.
 */
public class Window extends DimensionalObject {

	public Window(float x, float y, float width, float height) {
		super(x, y, width, height);
	}

}

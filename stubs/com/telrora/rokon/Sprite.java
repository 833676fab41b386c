package com.telrora.rokon;

/**
 * Stand-in for the Rokon engine: a sprite, see DrawableObject.
 */
public class Sprite extends DrawableObject {

	public Sprite(float x, float y, float width, float height) {
		super(x, y, width, height);
	}

}

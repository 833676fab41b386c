package com.telrora.rokon.background;

import com.telrora.rokon.Texture;

/**
 * Stand-in for the Rokon engine: a background that fills the screen with one texture. Nothing is drawn.
 */
public class FixedBackground {

	private Texture texture;

	public FixedBackground(Texture texture) {
		this.texture = texture;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

}

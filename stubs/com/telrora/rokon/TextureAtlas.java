package com.telrora.rokon;

import java.util.ArrayList;

/**
 * Stand-in for the Rokon engine: the textures packed together for OpenGL. Here it only holds them.
 */
public class TextureAtlas {

	private final ArrayList<Texture> textures = new ArrayList<Texture>();

	public TextureAtlas(int count, int width, int height) {
	}

	public void insert(Texture texture) {
		textures.add(texture);
	}

	/** Nothing is uploaded to a GPU */
	public void complete() {
	}

	public void replaceTexture(Texture oldTexture, Texture newTexture) {
		textures.set(textures.indexOf(oldTexture), newTexture);
	}

}

package com.telrora.rokon;

/**
 * Stand-in for the Rokon engine: a texture file, split into columns x rows tiles. Nothing is loaded or drawn.
 */
public class Texture {

	public final String path;
	public final int columns, rows;

	public Texture(String path) {
		this(path, 1, 1);
	}

	public Texture(String path, int columns, int rows) {
		this.path = path;
		this.columns = columns;
		this.rows = rows;
	}

}

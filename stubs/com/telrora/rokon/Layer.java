package com.telrora.rokon;

import java.util.ArrayList;

/**
 * Stand-in for the Rokon engine: one layer of a scene's sprites.
 */
public class Layer {

	final ArrayList<DrawableObject> objects = new ArrayList<DrawableObject>();
	private boolean ignoreWindow;

	/** The layer is drawn in screen place, whatever the window shows */
	public void ignoreWindow() {
		ignoreWindow = true;
	}

}

package com.telrora.rokon.device;

import android.content.res.Resources;

/**
 * Stand-in for the Rokon engine: the screen's size in pixels.
 */
public class Graphics {

	public static int getWidthPixels() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getHeightPixels() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

}

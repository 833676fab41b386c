package com.telrora.rokon;

/**
 * Stand-in for the Rokon engine: the running activity and the two polygons a sprite can take.
 */
public class Rokon {

	public static final Polygon rectangle = new Polygon();
	public static final Polygon circle = new Polygon();

	static RokonActivity activity;

	public static RokonActivity getActivity() {
		return activity;
	}

}

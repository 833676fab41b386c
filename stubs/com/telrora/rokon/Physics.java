package com.telrora.rokon;

import com.badlogic.gdx.physics.box2d.World;

/**
 * Stand-in for the Rokon engine: the current scene's Box2D world.
 */
public class Physics {

	public static World world;

}

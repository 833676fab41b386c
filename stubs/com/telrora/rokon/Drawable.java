package com.telrora.rokon;

/**
 * Stand-in for the Rokon engine: anything a scene holds and hands to its touch events.
 */
public interface Drawable {
}

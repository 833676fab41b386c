package com.telrora.rokon;

/**
 * Stand-in for the Rokon engine: the outline of a sprite, Rokon.rectangle or Rokon.circle.
 */
public class Polygon {
}

package com.telrora.rokon;

/**
 * Stand-in for the Rokon engine: an OpenGL blend function. Nothing is drawn, so it holds nothing.
 */
public class BlendFunction {
}

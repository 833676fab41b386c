/*
 * Integer layer indices, from block shapes up through faces, interface and overlay.
 */
package com.telrora.drop_block_demo.classes;

public class Layer {
	public static final int BLOCK = 0;
	public static final int BLOCK_CIRCLE = 1;
	public static final int FACE = 2;
	public static final int INTERFACE = 3;
	public static final int OVERLAY = 4;
}

package com.telrora.rokon;

/**
 * Stand-in for the Rokon engine: where a point stands against a sprite's rotated rectangle or circle.
 */
public class MathHelper {

	public static boolean pointInShape(float x, float y, DrawableObject shape) {
		return distanceToShape(x, y, shape) == 0f;
	}

	/** The distance from the point to the shape's outline, 0 inside it */
	public static float distanceToShape(float x, float y, DrawableObject shape) {
		double angle = Math.toRadians(shape.rotation);
		float dx = x - (shape.x + shape.width / 2);
		float dy = y - (shape.y + shape.height / 2);
		// the point in the shape's own, unrotated frame
		double localX = dx * Math.cos(angle) + dy * Math.sin(angle);
		double localY = -dx * Math.sin(angle) + dy * Math.cos(angle);
		if (shape.polygon == Rokon.circle) {
			return (float) Math.max(0, Math.hypot(localX, localY) - shape.width / 2);
		}
		double outX = Math.max(0, Math.abs(localX) - shape.width / 2);
		double outY = Math.max(0, Math.abs(localY) - shape.height / 2);
		return (float) Math.hypot(outX, outY);
	}

}

/*
 * Holds the parameters of the main Block constructor in plain fields, so a block can be described
 * or snapshotted. The second constructor captures a live block's current position, size, rotation,
 * type, direction and shape.
 */
package com.telrora.drop_block_demo.block;

public class BlockDef {
	public int type;
	public int gravityDirection;
	public boolean circular;
	public float x;
	public float y;
	public float angle;
	public float width;
	public float height;

	public BlockDef(float x, float y, float rotation, float w, float h,
			int gravity, int type, boolean circular) {
		this.type = type;
		gravityDirection = gravity;
		this.circular = circular;

		this.x = x;
		this.y = y;
		angle = rotation;
		width = w;
		height = h;
	}

	public BlockDef(Block block) {
		type = block.type;
		gravityDirection = block.gravityDirection;
		circular = block.circular;
		x = block.x;
		y = block.y;
		// Stored in degrees, as getRotation returns it.
		angle = block.getRotation();
		width = block.getWidth();
		height = block.getHeight();
	}
}

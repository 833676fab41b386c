package com.telrora.rokon;

/**
 * Stand-in for the Rokon engine: an object with a place, a size and an angle (degrees) in game
 * units, y down, that can also be moved and resized over time; the scene hears of the move's end.
 */
public class DimensionalObject {

	public float x, y;
	protected float width, height, rotation;

	private float moveFromX, moveFromY, moveFromWidth, moveFromHeight;
	private float moveToX, moveToY, moveToWidth, moveToHeight;
	private long moveTime, moveElapsed;

	public DimensionalObject(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setXY(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public void rotate(float angle) {
		rotation += angle;
	}

	/** Places the object's centre at (x, y) */
	public void centre(float x, float y) {
		setXY(x - width / 2, y - height / 2);
	}

	/** Moves the object by (x, y) at once */
	public void move(float x, float y) {
		setXY(this.x + x, this.y + y);
	}

	/** Moves and resizes the object to (x, y, width, height) over time milliseconds */
	public void move(float x, float y, float width, float height, long time, int type) {
		moveFromX = this.x;
		moveFromY = this.y;
		moveFromWidth = this.width;
		moveFromHeight = this.height;
		moveToX = x;
		moveToY = y;
		moveToWidth = width;
		moveToHeight = height;
		moveElapsed = 0;
		moveTime = Math.max(1, time);
	}

	/** One step of the game loop, milliseconds after the last */
	void update(long milliseconds) {
		if (moveTime == 0) {
			return;
		}
		moveElapsed += milliseconds;
		float t = Math.min(1f, moveElapsed / (float) moveTime);
		setXY(moveFromX + (moveToX - moveFromX) * t, moveFromY + (moveToY - moveFromY) * t);
		setSize(moveFromWidth + (moveToWidth - moveFromWidth) * t, moveFromHeight + (moveToHeight - moveFromHeight) * t);
		if (t >= 1f) {
			moveTime = 0;
			RokonActivity.getScene().onMoveEnd(this);
		}
	}

}

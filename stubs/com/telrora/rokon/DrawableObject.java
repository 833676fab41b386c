package com.telrora.rokon;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the Rokon engine: a sprite's colour, texture, visibility and touchability, and its
 * fades, scales and speeds, which the game loop advances; the scene hears of a fade's end.
 * Nothing is drawn.
 */
public class DrawableObject extends DimensionalObject implements Drawable {

	protected float red = 1f, green = 1f, blue = 1f, alpha = 1f;
	protected boolean border;
	protected float borderRed, borderGreen, borderBlue, borderAlpha;
	Polygon polygon = Rokon.rectangle;
	Layer layer;
	private Texture texture;
	private int textureTile, id;
	private boolean visible = true, touchable;
	private DrawableObject parent;

	private float fadeFrom, fadeTo;
	private long fadeTime, fadeElapsed;
	private float scaleFromWidth, scaleFromHeight, scaleToWidth, scaleToHeight;
	private long scaleTime, scaleElapsed;
	private float speedX, speedY, angularVelocity;

	public DrawableObject(float x, float y, float width, float height) {
		super(x, y, width, height);
	}

	public void setRGB(float red, float green, float blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public void setRGBA(float red, float green, float blue, float alpha) {
		setRGB(red, green, blue);
		setAlpha(alpha);
	}

	public float getRed() {
		return red;
	}

	public float getGreen() {
		return green;
	}

	public float getBlue() {
		return blue;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setBorder(float red, float green, float blue, float alpha) {
		border = true;
		borderRed = red;
		borderGreen = green;
		borderBlue = blue;
		borderAlpha = alpha;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	public Texture getTexture() {
		return texture;
	}

	public void setTextureTile(int tile) {
		textureTile = tile;
	}

	public void setPolygon(Polygon polygon) {
		this.polygon = polygon;
	}

	public void setParent(DrawableObject parent) {
		this.parent = parent;
	}

	public void show() {
		visible = true;
	}

	public void hide() {
		visible = false;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setTouchable() {
		touchable = true;
	}

	boolean isTouchable() {
		return touchable;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** Takes the object out of its scene */
	public void remove() {
		if (layer != null) {
			layer.objects.remove(this);
			layer = null;
		}
	}

	/** Whether any of the object stands on the game field */
	public boolean isOnScreen() {
		RokonActivity activity = Rokon.getActivity();
		return x < activity.getGameWidth() && x + width > 0 && y < activity.getGameHeight() && y + height > 0;
	}

	/** Fades the alpha from one value to another over time milliseconds */
	public void fade(float from, float to, long time, int type) {
		fadeFrom = from;
		fadeTo = to;
		fadeElapsed = 0;
		fadeTime = Math.max(1, time);
		setAlpha(from);
	}

	/** Resizes the object over time milliseconds, keeping its centre */
	public void scaleFromCentre(float width, float height, long time, int type) {
		scaleFromWidth = this.width;
		scaleFromHeight = this.height;
		scaleToWidth = width;
		scaleToHeight = height;
		scaleElapsed = 0;
		scaleTime = Math.max(1, time);
	}

	/** Game units a second */
	public void setSpeed(float x, float y) {
		speedX = x;
		speedY = y;
	}

	/** Degrees a second */
	public void setAngularVelocity(float angularVelocity) {
		this.angularVelocity = angularVelocity;
	}

	/** Called on every step of the game loop */
	public void onUpdate() {
	}

	/** Nothing is drawn by the stand-in: the engine never calls this */
	public void onDraw(GL10 gl) {
	}

	@Override
	void update(long milliseconds) {
		float seconds = milliseconds / 1000f;
		x += speedX * seconds;
		y += speedY * seconds;
		rotation += angularVelocity * seconds;
		if (scaleTime > 0) {
			scaleElapsed += milliseconds;
			float t = Math.min(1f, scaleElapsed / (float) scaleTime);
			float centreX = x + width / 2, centreY = y + height / 2;
			setSize(scaleFromWidth + (scaleToWidth - scaleFromWidth) * t, scaleFromHeight + (scaleToHeight - scaleFromHeight) * t);
			centre(centreX, centreY);
			if (t >= 1f) {
				scaleTime = 0;
			}
		}
		super.update(milliseconds);
		onUpdate();
		if (fadeTime > 0) {
			fadeElapsed += milliseconds;
			float t = Math.min(1f, fadeElapsed / (float) fadeTime);
			setAlpha(fadeFrom + (fadeTo - fadeFrom) * t);
			if (t >= 1f) {
				fadeTime = 0;
				RokonActivity.getScene().onFadeEnd(this);
			}
		}
	}

}

/*
 * Represents a game block as a physics-driven sprite with an optional face sprite and, when
 * circular, an inner coloured sprite, and keeps those child sprites in step with the block on
 * show, hide, alpha, draw and remove. The main constructor records the start placement, adds the
 * block to the scene, builds its sprites through updateSprite, creates a Box2D body in
 * preparePhysics and derives gravityVector from that body's mass, then switches physics off.
 * usePhysics later re-records the start placement and rebuilds the body and vector before handing
 * control to the base class. Each frame applyGravity pushes the block's own gravity force and
 * onUpdate swaps the face between scared while moving and sad or happy at rest.
 */
package com.telrora.drop_block_demo.block;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.telrora.drop_block_demo.Game;
import com.telrora.drop_block_demo.classes.Layer;
import com.telrora.drop_block_demo.classes.Options;
import com.telrora.drop_block_demo.classes.Textures;
import com.telrora.rokon.BlendFunction;
import com.telrora.rokon.PhysicalSprite;
import com.telrora.rokon.Physics;
import com.telrora.rokon.Rokon;
import com.telrora.rokon.RokonActivity;
import com.telrora.rokon.Sprite;
import com.telrora.rokon.device.Graphics;

import javax.microedition.khronos.opengles.GL10;

public class Block extends PhysicalSprite {
	// Direction constants
	public static final int UP = 0;
	public static final int RIGHT = 1;
	public static final int DOWN = 2;
	public static final int LEFT = 3;
	public static final int NONE = -1;

	// Default dimentions
	public static final float DEFAULT_WIDTH = 0.6f;
	public static final float DEFAULT_HEIGHT = 0.6f;

	// Smiley face dimentions
	public static final float FACE_WIDTH = 0.3f;
	public static final float FACE_HEIGHT = 0.3f;

	/**
	 * World units per screen pixel on each axis, evaluated once when the class loads; used to
	 * inset the inner circle sprite by one pixel and to offset the smoothing passes in onDraw.
	 */
	public static float offsetX = Game.WIDTH / Graphics.getWidthPixels();
	public static float offsetY = Game.HEIGHT / Graphics.getHeightPixels();

	// Gravity constant
	public static final float GRAVITY_CONSTANT = 4.5f;

	// Face and inner sprites
	public Sprite faceSprite;
	public Sprite innerSprite;

	// Block TextureTile indexes
	public static final int HAPPY_FACE = 2;
	public static final int SCARED_FACE = 1;
	public static final int SAD_FACE = 0;
	public static final int DEAD_FACE = 3;

	// Block types
	public static final int RED = 0;
	public static final int BLUE = 1;
	public static final int GREEN = 2;
	public static final int LIGHT_RED = 3;

	// Important misc variables
	public int type;
	public int gravityDirection;
	public boolean circular;
	public Vector2 gravityVector;
	public boolean active;
	public float startX, startY, startWidth, startHeight, startAngle;
	private FixtureDef fixtureDef;
	/**
	 * Scratch vector shared by every block and overwritten on each applyGravity call, so its value
	 * is only meaningful right after that call.
	 */
	public static Vector2 centralPoint = new Vector2(0.0f, 0.0f);

	public static BlendFunction innerBlendFunction;

	public Block(BlockDef blockDef) {
		this(blockDef.x, blockDef.y, blockDef.angle, blockDef.width,
				blockDef.height, blockDef.gravityDirection, blockDef.type,
				blockDef.circular);
	}

	/**
	 * Builds a display-only copy with the source's position, size, texture, rotation and colour;
	 * it starts inactive, no body is prepared here, and gravityDirection keeps the int default 0,
	 * which equals UP. A circular source must have a non-null innerSprite, because its colour is
	 * read below.
	 */
	public Block(Block block) {
		super(block.x, block.y, block.getWidth(), block.getHeight());
		this.circular = block.circular;
		active = false;
		this.type = block.type;

		setTexture(block.getTexture());
		setRotation(block.getRotation());
		setRGBA(block.getRed(), block.getGreen(), block.getBlue(),
				block.getAlpha());

		if (!circular) {
			setBorder(0, 0, 0, 1);
		}

		RokonActivity.getScene().add(Layer.BLOCK, this);

		// Add smiley face
		if (block.faceSprite != null) {
			// Unlike addFace, this face is placed in absolute coordinates from x and y and is not
			// parented to the block; it always shows the dead tile.
			faceSprite = new Sprite(x + (width / 2) - (FACE_WIDTH / 2), y
					+ (height / 2) - (FACE_HEIGHT / 2), FACE_WIDTH, FACE_HEIGHT);
			faceSprite.setTexture(block.faceSprite.getTexture());
			faceSprite.setTextureTile(DEAD_FACE);
			RokonActivity.getScene().add(Layer.BLOCK, faceSprite);
		}

		// Add inner sprite
		if (circular) {
			// The 50 by 50 size is only a starting value: onDraw moves and resizes the inner
			// sprite from the block's size and the pixel offsets on every frame.
			innerSprite = new Sprite(0, 0, 50, 50);
			innerSprite.setRGBA(block.innerSprite.getRed(),
					block.innerSprite.getGreen(), block.innerSprite.getBlue(),
					block.innerSprite.getAlpha());
			innerSprite.setTexture(Textures.circle);
			// The outer sprite becomes a white ring texture, so the copied colour shows through
			// the inner sprite.
			setTexture(Textures.circleBorder);
			setRGB(1, 1, 1);
			RokonActivity.getScene().add(Layer.BLOCK_CIRCLE, innerSprite);
		}
	}

	/**
	 * Order matters: preparePhysics reads the start fields and the size, and setGravity reads the
	 * mass of the body that preparePhysics has just created. noPhysics at the end leaves the body
	 * in place but stops physics updates until usePhysics is called.
	 */
	public Block(float x, float y, float rotation, float w, float h,
			int gravity, int type, boolean circular) {
		super(x, y, w, h);

		this.type = type;
		gravityDirection = gravity;
		this.circular = circular;

		setRotation(rotation);

		// Remember the starting placement of the block
		startX = x;
		startY = y;
		startWidth = w;
		startHeight = h;
		// The angle is read after setRotation, so it is whatever value the sprite stored;
		// preparePhysics treats it as degrees.
		startAngle = this.rotation;

		addToScene();
		updateSprite();
		preparePhysics();
		setGravity();

		active = true;

		noPhysics();
	}

	public boolean isDestructable() {
		return type == LIGHT_RED || type == BLUE;
	}

	/**
	 * Changes the direction and refreshes the face and colour. gravityVector and the body type are
	 * rebuilt only by usePhysics, which reads gravityDirection again.
	 */
	public void setGravity(int gravityDir, float force) {
		gravityDirection = gravityDir;
		updateSprite();
	}

	/**
	 * Updates and correctly establishes the sprite for the block, including
	 * calculating if it's circular and also creating and destroying the inner
	 * sprite
	 */
	public void updateSprite() {
		// Properly setup the block's inner face sprite
		if (gravityDirection == NONE) {
			if (faceSprite != null) {
				faceSprite.remove();
				faceSprite = null;
			}
		} else {
			// addFace does nothing when a face already exists, so the lines below reset the
			// texture, tile and position of an existing face as well.
			addFace();
			faceSprite.show();

			switch (gravityDirection) {
			case UP:
				faceSprite.setTexture(Textures.faceUp);
				break;
			case RIGHT:
				faceSprite.setTexture(Textures.faceRight);
				break;
			case LEFT:
				faceSprite.setTexture(Textures.faceLeft);
				break;
			default:
				faceSprite.setTexture(Textures.faceDown);
				break;
			}

			if (type == RED || type == LIGHT_RED) {
				faceSprite.setTextureTile(SAD_FACE);
			} else {
				faceSprite.setTextureTile(HAPPY_FACE);
			}
			// These are local coordinates, because addFace parents the face to the block; for a
			// 0.6 wide block the face sits at 0.3 - 0.15 = 0.15.
			faceSprite.setXY((width / 2) - (FACE_WIDTH / 2),
					(height / 2) - (FACE_HEIGHT / 2));
		}

		// Update the polygon used for the block
		if (circular) {
			// A circle is drawn as a black disc with a slightly smaller coloured disc on top,
			// inset by one pixel per side, so a one-pixel ring remains visible.
			setPolygon(Rokon.circle);
			// Create the inner sprite if it doesn't exist yet
			if (innerSprite == null) {
				innerSprite = new Sprite(0, 0, getWidth(), getHeight());
				float offsetX = Game.WIDTH / Graphics.getWidthPixels();
				float offsetY = Game.HEIGHT / Graphics.getHeightPixels();
				innerSprite.setXY(offsetX, offsetY);
				innerSprite.setWidth(getWidth() - (offsetX * 2));
				innerSprite.setHeight(getHeight() - (offsetY * 2));
				innerSprite.setTexture(Textures.circle);
				RokonActivity.getScene().add(Layer.BLOCK_CIRCLE, innerSprite);
			}
			setTexture(Textures.circle);
			setRGB(0, 0, 0);
			setBorder(false);
		} else {
			// Set the rectangular polygon
			if (innerSprite != null) {
				innerSprite.remove();
				innerSprite = null;
			}
			setPolygon(Rokon.rectangle);
			setBorder(0, 0, 0, 1);
			setTexture(null);
		}

		// This has to run after the inner sprite exists, because for circular blocks setColour
		// writes into innerSprite.
		setColour();
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		// A circular block must already have its inner sprite; this keeps the one-pixel inset
		// after a resize.
		if (circular) {
			innerSprite.setXY(offsetX, offsetY);
			innerSprite.setWidth(getWidth() - (offsetX * 2));
			innerSprite.setHeight(getHeight() - (offsetY * 2));
		}
	}

	/*
	 * Prepares the block, setting up it's collision physical body and where it
	 * should sit
	 */
	@Override
	public void usePhysics() {
		// The current placement becomes the new start, so preparePhysics places the new body where
		// the block now stands; setGravity runs afterwards because it needs the new body's mass.
		active = true;

		// Set the start additional variables
		startX = getX();
		startY = getY();
		startWidth = getWidth();
		startHeight = getHeight();
		startAngle = getRotation();
		preparePhysics();
		setGravity();

		super.usePhysics();
	}

	/*
	 * The setGravity will set the gravity vector based on the mass of the
	 * body, to properly apply the correct level of force for the size / shape.
	 */
	private void setGravity() {
		// The force scales with the body's mass and points in the gravity
		// direction
		switch (gravityDirection) {
		case UP:
			gravityVector = new Vector2(0, -body.getMass() * GRAVITY_CONSTANT);
			break;
		case RIGHT:
			gravityVector = new Vector2(body.getMass() * GRAVITY_CONSTANT, 0);
			break;
		case LEFT:
			gravityVector = new Vector2(-body.getMass() * GRAVITY_CONSTANT, 0);
			break;
		default:
			gravityVector = new Vector2(0, body.getMass() * GRAVITY_CONSTANT);
			break;
		}
	}

	/*
	 * This will add the smiley face to the centre of the block, and child the
	 * face sprite to the block
	 */
	private void addFace() {
		// Does nothing for NONE or when a face already exists.
		if (gravityDirection == NONE || faceSprite != null)
			return;

		faceSprite = new Sprite((width / 2) - (FACE_WIDTH / 2), (height / 2)
				- (FACE_HEIGHT / 2), FACE_WIDTH, FACE_HEIGHT);
		faceSprite.setParent(this);
		switch (gravityDirection) {
		case UP:
			faceSprite.setTexture(Textures.faceUp);
			break;
		case RIGHT:
			faceSprite.setTexture(Textures.faceRight);
			break;
		case LEFT:
			faceSprite.setTexture(Textures.faceLeft);
			break;
		default:
			faceSprite.setTexture(Textures.faceDown);
			break;
		}
		if (type == RED || type == LIGHT_RED) {
			faceSprite.setTextureTile(SAD_FACE);
		} else {
			faceSprite.setTextureTile(HAPPY_FACE);
		}
		RokonActivity.getScene().add(Layer.FACE, faceSprite);
	}

	public void realign() {
		if (gravityDirection == NONE)
			return;
		// Assumes that a face exists whenever the direction is not NONE.
		faceSprite.setXY((width / 2) - (FACE_WIDTH / 2), (height / 2)
				- (FACE_HEIGHT / 2));
	}

	public void setColour() {
		if (!circular) {
			switch (type) {
			case RED:
				setRGB(0.87f, 0.18f, 0.18f);
				break;
			case BLUE:
				setRGB(0.513f, 0.702f, 0.847f);
				break;
			case GREEN:
				// A static green block, with direction NONE, gets a paler green than a moving one.
				if (gravityDirection != NONE) {
					setRGB(0.698f, 0.905f, 0.675f);
				} else {
					setRGB(0.847f, 0.953f, 0.835f);
				}
				break;
			case LIGHT_RED:
				setRGB(0.85f, 0.51f, 0.51f);
				break;
			}
		} else {
			switch (type) {
			case RED:
				innerSprite.setRGB(0.87f, 0.18f, 0.18f);
				break;
			case BLUE:
				innerSprite.setRGB(0.513f, 0.702f, 0.847f);
				break;
			case GREEN:
				if (gravityDirection != NONE) {
					innerSprite.setRGB(0.698f, 0.905f, 0.675f);
				} else {
					innerSprite.setRGB(0.847f, 0.953f, 0.835f);
				}
				break;
			case LIGHT_RED:
				innerSprite.setRGB(0.85f, 0.51f, 0.51f);
				break;
			}
		}
	}

	/**
	 * Simply adds the block to the current scene on layer 0
	 */
	private void addToScene() {
		RokonActivity.getScene().add(Layer.BLOCK, this);
		setTouchable();
	}

	private void preparePhysics() {
		// Destroys the previous body so that repeated calls to usePhysics do not leave stale
		// bodies in the world.
		if (body != null) {
			Physics.world.destroyBody(body);
			body = null;
		}

		fixtureDef = new FixtureDef();
		// If we're circular, use a lower friction
		if (circular) {
			fixtureDef.friction = 0.2f;
		} else {
			fixtureDef.friction = 0.45f;
		}
		fixtureDef.restitution = 0.2f;
		fixtureDef.density = 0.2f;

		Shape shape = null;
		if (circular) {
			// Create a circular shape
			shape = new CircleShape();
			shape.setRadius(getWidth() / 2);
		} else {
			// Create the box shape for the body
			shape = new PolygonShape();
			((PolygonShape) shape).setAsBox(getWidth() / 2, getHeight() / 2);
		}
		// Box2D copies the shape into the fixture in createFixture, which is why the shape can be
		// disposed at the end of this method. A circle takes its radius from the width only.
		fixtureDef.shape = shape;

		// Now create and set up the body definition
		bodyDef = new BodyDef();
		if (gravityDirection == NONE) {
			bodyDef.type = BodyDef.BodyType.StaticBody;
		} else {
			bodyDef.type = BodyDef.BodyType.DynamicBody;
		}
		// Box2D positions bodies by their centre while the sprite uses its corner: x 1.0 with
		// width 0.6 gives a centre x of 1.3.
		bodyDef.position.x = startX + (startWidth / 2);
		bodyDef.position.y = startY + (startHeight / 2);
		bodyDef.angle = startAngle * MathUtils.degreesToRadians;
		body = Physics.world.createBody(bodyDef);
		body.createFixture(fixtureDef);

		// Destroy the shape, don't need it anymore
		shape.dispose();
	}

	/*
	 * Simple method to determine if a block has stopped moving yet
	 */
	public boolean isResting() {
		// Needs a body; the block counts as at rest only when both velocity axes are below 0.001
		// and the spin is below 0.01.
		return (Math.abs(body.getLinearVelocity().x) < 0.001f
				&& Math.abs(body.getLinearVelocity().y) < 0.001f && Math
					.abs(body.getAngularVelocity()) < 0.01f);
	}

	@Override
	public void onUpdate() {
		super.onUpdate();

		if (active && gravityDirection != NONE && body != null) {
			// Update the smiley / scared face
			if (!isResting()) {
				faceSprite.setTextureTile(SCARED_FACE);
			} else if (type == RED || type == LIGHT_RED) {
				faceSprite.setTextureTile(SAD_FACE);
			} else {
				faceSprite.setTextureTile(HAPPY_FACE);
			}
		}

		// A faded block passes its alpha to the border and the child sprites on every frame.
		if (alpha != 1.0f) {
			// We are fading this block, so fade the border and child sprites too
			if (border) {
				setBorder(0, 0, 0, alpha);
			}
			if (faceSprite != null) {
				faceSprite.setAlpha(alpha);
			}
			if (innerSprite != null) {
				innerSprite.setAlpha(alpha);
			}
		}
	}

	@Override
	public void onDraw(GL10 gl) {
		// Smoothing draws the rectangle five times: once normally with a half-alpha border, then
		// with the fill at alpha 0 so that only fainter borders appear, shifted diagonally by 0.33
		// and 0.66 of a pixel. setAlpha(0) also hides the face and inner sprite during those
		// passes, and the alpha and position are restored at the end.
		if (Options.smooth && !circular) {
			float x = getX();
			float y = getY();
			float alpha = getAlpha();

			setBorder(0, 0, 0, alpha * 0.5f);
			super.onDraw(gl);
			setAlpha(0f);

			setBorder(0, 0, 0, alpha * 0.3f);
			setX(x + (offsetX * 0.33f));
			setY(y + (offsetY * 0.33f));
			super.onDraw(gl);

			setX(x - (offsetX * 0.33f));
			setY(y - (offsetY * 0.33f));
			super.onDraw(gl);

			setBorder(0, 0, 0, alpha * 0.2f);

			setX(x + (offsetX * 0.66f));
			setY(y + (offsetY * 0.66f));
			super.onDraw(gl);

			setX(x - (offsetX * 0.66f));
			setY(y - (offsetY * 0.66f));
			super.onDraw(gl);

			setAlpha(alpha);
			setXY(x, y);
		} else {
			super.onDraw(gl);
		}

		if (innerSprite != null) {
			// The inner sprite follows the block in absolute coordinates, inset by one pixel on
			// each side.
			innerSprite.setXY(getX() + offsetX, getY() + offsetY);
			innerSprite.setSize(getWidth() - (offsetX * 2), getHeight()
					- (offsetY * 2));
		}
	}

	public void applyGravity() {
		if (gravityDirection != NONE && active && body != null) {
			centralPoint.x = getX() + (getWidth() / 2);
			centralPoint.y = getY() + (getHeight() / 2);
			// The force acts at the block's centre, which is where the body's position lies, so it
			// adds no spin; true wakes a sleeping body.
			body.applyForce(gravityVector, centralPoint, true);
		}
	}

	@Override
	public void remove() {
		super.remove();

		if (faceSprite != null)
			faceSprite.remove();
		if (innerSprite != null)
			innerSprite.remove();
	}

	/**
	 * The body is kept rather than destroyed: it is parked at (100, 100) with zero linear
	 * velocity, sprite syncing is turned off, and the block is hidden and marked inactive.
	 */
	public void flagRemoved() {
		usePhysics = false;
		if (body != null) {
			body.setTransform(new Vector2(100f, 100f), 0);
			body.setLinearVelocity(new Vector2(0f, 0f));
		}
		hide();
		active = false;
	}

	@Override
	public void hide() {
		super.hide();
		if (faceSprite != null)
			faceSprite.hide();
		if (innerSprite != null)
			innerSprite.hide();
	}

	@Override
	public void show() {
		super.show();
		if (faceSprite != null)
			faceSprite.show();
		if (innerSprite != null)
			innerSprite.show();
	}

	@Override
	public void setAlpha(float alpha) {
		super.setAlpha(alpha);
		if (border)
			setBorder(borderRed, borderGreen, borderBlue, alpha);
		if (faceSprite != null)
			faceSprite.setAlpha(alpha);
		if (innerSprite != null)
			innerSprite.setAlpha(alpha);
	}

	public boolean blockInGame() {
		// A block that is off screen but still on the side it enters from counts as in the game;
		// for example, a DOWN block with negative y is still above the top edge and falling in.
		boolean retVal = super.isOnScreen();
		if (y < 0 && gravityDirection == DOWN)
			retVal = true;
		if (y > 0 && gravityDirection == UP)
			retVal = true;
		if (x < 0 && gravityDirection == RIGHT)
			retVal = true;
		if (x > 0 && gravityDirection == LEFT)
			retVal = true;
		return retVal;
	}
}

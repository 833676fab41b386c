package com.telrora.rokon;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

/**
 * Stand-in for the Rokon engine: a sprite that follows its Box2D body (centre and angle) while it uses physics.
 */
public class PhysicalSprite extends Sprite {

	public Body body;
	protected BodyDef bodyDef;
	protected boolean usePhysics;

	public PhysicalSprite(float x, float y, float width, float height) {
		super(x, y, width, height);
	}

	public void usePhysics() {
		usePhysics = true;
	}

	public void noPhysics() {
		usePhysics = false;
	}

	@Override
	public void onUpdate() {
		if (usePhysics && body != null) {
			x = body.getPosition().x - width / 2;
			y = body.getPosition().y - height / 2;
			rotation = body.getAngle() * 57.29578f;
		}
	}

}

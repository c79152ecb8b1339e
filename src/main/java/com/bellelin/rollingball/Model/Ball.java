/*
 * Holds one ball's data as plain fields: the start position and size are only written, while the
 * Box2D body and its sprite can also be read back, so callers can pair a physics body with the
 * sprite drawn for it.
 */
package com.bellelin.rollingball.Model;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * One ball as WorldUtils.drawBall builds it: its start position, size, body and sprite.
 */
public class Ball {
	Vector2 position;
	float width;
	float height;
	Body ballBody;
	Sprite ballSprite;

	public void setPosition(Vector2 position) {
		this.position = position;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public Body getBallBody() {
		return ballBody;
	}

	public void setBallBody(Body ballBody) {
		this.ballBody = ballBody;
	}

	public Sprite getBallSprite() {
		return ballSprite;
	}

	public void setBallSprite(Sprite ballSprite) {
		this.ballSprite = ballSprite;
	}
}

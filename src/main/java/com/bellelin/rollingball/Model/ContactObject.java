/*
 * Plain data holder for one ball's contact with a hole. It holds two flags, the hole position, a
 * sprite, a body and a ball number. It has no logic of its own, and each field has a getter and
 * setter. With the no-argument constructor the flags start false, the references null and the
 * number 0.
 */
package com.bellelin.rollingball.Model;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

public class ContactObject {
	/**
	 * Set when the ball touches a hole.
	 */
	boolean contactWithHole;
	/**
	 * Set when the touched hole is the wrong one for the ball.
	 */
	boolean contactWithWrongHole;
	Vector2 contactHolePos;
	Sprite contactSprite;
	Body contactBody;
	int contactBallNo;
	
	public ContactObject(){
		
	}

	/**
	 * Sets only the two flags. Position, sprite, body and ball number keep their defaults of null
	 * and 0.
	 */
	public ContactObject(boolean contactWithHole,boolean contactWithWrongHole) {
		super();
		this.contactWithHole = contactWithHole;
		this.contactWithWrongHole = contactWithWrongHole;
	}

	public boolean isContactWithHole() {
		return contactWithHole;
	}

	public void setContactWithHole(boolean contactWithHole) {
		this.contactWithHole = contactWithHole;
	}

	public boolean isContactWithWrongHole() {
		return contactWithWrongHole;
	}

	public void setContactWithWrongHole(boolean contactWithWrongHole) {
		this.contactWithWrongHole = contactWithWrongHole;
	}

	public Vector2 getContactHolePos() {
		return contactHolePos;
	}

	public void setContactHolePos(Vector2 contactHolePos) {
		this.contactHolePos = contactHolePos;
	}

	public int getContactBallNo() {
		return contactBallNo;
	}

	public void setContactBallNo(int contactBallNo) {
		this.contactBallNo = contactBallNo;
	}

	public Sprite getContactSprite() {
		return contactSprite;
	}

	public void setContactSprite(Sprite contactSprite) {
		this.contactSprite = contactSprite;
	}

	public Body getContactBody() {
		return contactBody;
	}

	public void setContactBody(Body contactBody) {
		this.contactBody = contactBody;
	}
	
	
}

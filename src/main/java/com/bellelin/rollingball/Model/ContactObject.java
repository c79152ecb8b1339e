package com.bellelin.rollingball.Model;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * Describes one contact: whether it was with a hole or a wrong hole, the hole position, and the
 * sprite, body and ball number involved. With the no-argument constructor, the references stay
 * null, the flags false and the number 0.
 */
public class ContactObject {
	boolean contactWithHole;
	boolean contactwithWrongHole;
	Vector2 contactHolePos;
	Sprite contactSprite;
	Body contactBody;
	int cotactBallNo;
	
	public ContactObject(){
		
	}

	/**
	 * Sets only the two hole flags. Position, sprite, body and ball number stay unset until their
	 * setters run.
	 */
	public ContactObject(boolean contactWithHole,boolean contactwithWrongHole) {
		super();
		this.contactWithHole = contactWithHole;
		this.contactwithWrongHole = contactwithWrongHole;
	}

	public boolean isContactWithHole() {
		return contactWithHole;
	}

	public void setContactWithHole(boolean contactWithHole) {
		this.contactWithHole = contactWithHole;
	}

	public boolean isContactwithWrongHole() {
		return contactwithWrongHole;
	}

	public void setContactwithWrongHole(boolean contactwithWrongHole) {
		this.contactwithWrongHole = contactwithWrongHole;
	}

	public Vector2 getContactHolePos() {
		return contactHolePos;
	}

	public void setContactHolePos(Vector2 contactHolePos) {
		this.contactHolePos = contactHolePos;
	}

	public int getCotactBallNo() {
		return cotactBallNo;
	}

	public void setCotactBallNo(int cotactBallNo) {
		this.cotactBallNo = cotactBallNo;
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

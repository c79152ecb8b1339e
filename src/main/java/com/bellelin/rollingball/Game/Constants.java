/*
 * Fixed world values shared statically: a 480 by 800 viewport, a 1/60 second step, zero gravity
 * and pixel scale.
 */
package com.bellelin.rollingball.Game;

import com.badlogic.gdx.math.Vector2;

public class Constants {

	public static final float VIEWPORT_WIDTH = 480;
	public static final float VIEWPORT_HEIGHT = 800;
	
	public static final float TIME_STEP = 1/60f;
	
	public static final Vector2 WORLD_GRAVITY = new Vector2(0, 0);

	public static final float PIXELS_TO_METERS = 100.0f;
}

/*
 * Builds the Box2D physics objects for a level and keeps them in static fields. createWorld makes
 * the World with Constants.WORLD_GRAVITY and stores it in world. drawBall and drawWallsObjects
 * both add bodies to that stored world, so createWorld must run first or they fail with a
 * NullPointerException. drawBall pairs a sprite with a dynamic circle body and returns them packed
 * in a Ball. drawWallsObjects turns rectangles from the tiled map's object layer 1 into static box
 * bodies.
 */
package com.bellelin.rollingball.Game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.bellelin.rollingball.ActionResolver;
import com.bellelin.rollingball.Model.Ball;

public class WorldUtils {
	/**
	 * Overwritten on each drawBall call, so these hold only the most recently created ball.
	 */
	private static Body ball_body;
	private static Sprite ball_sprite;


	public static  World world;

	public static short PHYSICS_ENTITY = 1;
	public static short WORLD_ENTITY = 2;
	/**
	 * Reassigned for each wall, so after drawWallsObjects it holds the last wall created.
	 */
	private static Body wall_body;	 
	static Ball ball;
	////////////////////physics objects things////////////////////

	/** Creates the {@link #world}. */
	public static World createWorld() {
		world = new World(Constants.WORLD_GRAVITY, true);
		return world;
	}


	/** Draws a {@link #ball}. */
	public static Ball drawBall(float x, float y,String btype,String name,ActionResolver actionResolver) {
		ball=new Ball();

		ball_sprite = new Sprite(new Texture("levels/images/" + name + ".png"));
		ball_sprite.setPosition(x, y);
		// Width is a fixed 0.28 metres. Height converts getBallHeight() plus 28 pixels to metres.
		// For example, a reported 0 with PIXELS_TO_METERS of 100 gives 28/100 = 0.28, a square
		// sprite.
		ball_sprite.setSize(0.28f,(actionResolver.getBallHeight()+28)/Constants.PIXELS_TO_METERS);
		// Centring the origin makes sprite rotation and scaling happen about the ball's middle.
		ball_sprite.setOrigin(ball_sprite.getWidth()/2, ball_sprite.getHeight()/2);

		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		// The body starts half a sprite size below and left of the sprite corner. A sprite at (1,
		// 1) of size 0.28 puts the body at (0.86, 0.86).
		bodyDef.position.set(ball_sprite.getX()-ball_sprite.getWidth()/2, ball_sprite.getY()-ball_sprite.getHeight()/2);
		ball_body = world.createBody(bodyDef);
		CircleShape circle = new CircleShape();
		// The radius is taken from the sprite height, not the width, and is shrunk by 0.01 m.
		circle.setRadius(ball_sprite.getHeight()/2-0.01f);

		
		final FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = circle;
		fixtureDef.restitution=0.2f;
		
		ball_body.createFixture(fixtureDef);
		// Box2D copies the shape into the fixture, so the native shape can be freed here.
		circle.dispose();
		ball.setPosition(new Vector2(x,y));
		ball.setHeight(ball_sprite.getHeight());
		ball.setWidth(ball_sprite.getWidth());
		ball.setBallBody(ball_body);
		ball.setBallSprite(ball_sprite);
		return ball;
	}


	public static void drawWallsObjects(TiledMap tiledMap){

		// One BodyDef, shape and FixtureDef are reused for every wall, because createBody and
		// createFixture copy their data.
		BodyDef bodyDef = new BodyDef();
		PolygonShape shape = new PolygonShape();
		FixtureDef fixtureDef = new FixtureDef();

		try{
			// Takes the first four rectangles of layer 1. If there are fewer, get throws and the
			// catch ends the loop, keeping the walls already made.
			for(int i=0;i<4;i++){
				float posx,posy;

				Rectangle rect = tiledMap.getLayers().get(1).getObjects().getByType(RectangleMapObject.class).get(i).getRectangle();

				bodyDef.type = BodyDef.BodyType.StaticBody;

				// Tiled gives the lower-left corner but Box2D places a body by its centre. A rect
				// at x=0 with width 100 gives posx 50, before dividing by PIXELS_TO_METERS.
				posx=rect.getX()+rect.getWidth()/2;
				posy=rect.getY()+rect.getHeight()/2;
				bodyDef.position.set(posx/Constants.PIXELS_TO_METERS, posy/Constants.PIXELS_TO_METERS);
				wall_body = world.createBody(bodyDef);
				// setAsBox takes half-extents, so width and height are halved as well as converted
				// to metres.
				shape.setAsBox(rect.getWidth()/2/Constants.PIXELS_TO_METERS, rect.getHeight()/2/Constants.PIXELS_TO_METERS);
				fixtureDef.shape = shape;
				wall_body.createFixture(fixtureDef);

			}
		}catch(Exception e){
			System.out.println();
		}
		// Runs whether or not the loop threw, freeing the shared shape once.
		shape.dispose();


	}

}

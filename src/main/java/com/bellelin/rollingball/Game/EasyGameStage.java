/*
 * Runs one easy-mode level as a Box2D world built from a Tiled map, where tilting the device rolls
 * balls into holes. The constructor loads the map and builds bodies from its object layers: walls
 * from layer 3, holes from layer 2, balls from layer 1 and, from level 3 upward, a red ball from
 * layer 4. Each draw call steps the world and acts on the static state field: PLAY applies tilt
 * impulses and shrinks sunk balls, while RESTART, MENU and NEXT switch screens. beginContact fires
 * inside that step and only moves a touching ball from ball_bodies into contactBalls. draw then
 * shrinks and destroys it after the step has returned.
 */
package com.bellelin.rollingball.Game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.bellelin.rollingball.ActionResolver;
import com.bellelin.rollingball.Model.Ball;
import com.bellelin.rollingball.Model.ContactObject;
import com.bellelin.rollingball.MyBallGame;
import com.bellelin.rollingball.Screen.EasyLevelScreen;
import com.bellelin.rollingball.Screen.GameScreen;

import java.util.ArrayList;
import java.util.Random;

/**
 * A Stage that is also the world's contact listener and the active input processor, so touches,
 * the back key and collisions all land here.
 */
public class EasyGameStage extends Stage implements ContactListener, InputProcessor {

    //============================GLOBAL DATA MEMBERS==========================================================================

    //Camera
    public static int VIEWPORT_WIDTH = 800;
    public static int VIEWPORT_HEIGHT = 480;
    /**
     * Static, so the value is shared with every other class that reads or writes it; the
     * constructor resets it to PAUSE for each new level.
     */
    public static STATE state = STATE.PAUSE;
    //Flag
    public static int flag;
    //Entities
    public static short PHYSICS_ENTITY = 0x1;
    /**
     * Bit 0x2; holes take this category and collide only with fixtures whose category has bit 0x1,
     * which is the Box2D default category.
     */
    public static short WORLD_ENTITY = 0x1 << 1;
    //Interface Object
    MyBallGame myBallGame;
    /**
     * Direction of the level-7 hole moving along y; flipped at the y limits in draw.
     */
    boolean upDirection = true;
    /**
     * Direction of the level-7 hole moving along x; flipped at the x limits in draw.
     */
    boolean rightDirection = true;
    ActionResolver actionResolver;
    int level;
    World world;
    //----Box2D Renderer
    Box2DDebugRenderer box2DDebugRenderer;
    //Balls
    private ArrayList<Body> ball_bodies;
    /**
     * Parallel to ball_bodies: index i of one belongs to index i of the other, so both are always
     * added to and removed from together.
     */
    private ArrayList<Sprite> ball_sprites;
    //Holes
    private ArrayList<Body> hole_bodies;
    /**
     * Parallel to hole_bodies in the same way as the ball lists.
     */
    private ArrayList<Sprite> hole_sprites;
    /**
     * Keeps only the last wall created; earlier walls stay in the world.
     */
    private Body wall_body;
    private Vector2 ball_pos;
    private Vector2 red_ball_pos;
    //Camera
    private OrthographicCamera camera;
    private SpriteBatch batch;
    /**
     * Works in map pixel units, while camera works in meters (4.8 by 8), so the map and the
     * sprites are drawn with different projections.
     */
    private OrthographicCamera tilemapCamera;
    //Tiled Map
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer tiledMapRenderer;
    /**
     * Balls that have touched a hole and are shrinking away; they are no longer in ball_bodies, so
     * tilt no longer pushes them.
     */
    ArrayList<ContactObject> contactBalls;
    //Red Circles
    Body redBallBody;
    Sprite redBallSprite;
    /**
     * Set by beginContact when the red ball meets a hole, and cleared once draw has shrunk it
     * away.
     */
    boolean contactWithRed;
    Sprite msg_sprite;
    Preferences prefs;
    Preferences launch_prefs;
    Preferences rateus_prefs;

    //=============================CLASS CONSTRUCTOR==================================================================================
    public EasyGameStage(MyBallGame myBallGame, ActionResolver actionResolver, int level) {

        this.myBallGame = myBallGame;
        this.actionResolver = actionResolver;
        this.level = level;
        // The field is static, so a value left by an earlier level would otherwise carry over into
        // this one.
        state = STATE.PAUSE;
        flag = 0;

        // The loading view stays up until the first draw call removes it; touchDown ignores taps
        // while it is visible.
        actionResolver.displayLoading();
        actionResolver.makeAdInvisible();


        world = WorldUtils.createWorld();

        setupCamera();
        batch = new SpriteBatch();

        //Box2d Renderer
        box2DDebugRenderer = new Box2DDebugRenderer();

        //Input Processor
        Gdx.input.setInputProcessor(this);
        // Without this the platform handles BACK itself, and keyDown would never see it.
        Gdx.input.setCatchBackKey(true);

        //Camera for tilemap
        tilemapCamera = new OrthographicCamera();
        // Pixel-sized view so the Tiled map renders at its native scale.
        tilemapCamera.setToOrtho(false, Constants.VIEWPORT_WIDTH, Constants.VIEWPORT_HEIGHT);
        tilemapCamera.update();

        //TileMap Initialize
        tiledMap = new TmxMapLoader().load("levels/level" + level + ".tmx");
        // Needs tiledMap loaded first, and every draw method below reads layers from the same map.
        tiledMapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        // Collisions during world.step now reach beginContact.
        world.setContactListener(this);

        contactBalls = new ArrayList<ContactObject>();


        //Draw All Objects
        drawMsg();
        // Walls, holes and balls all come from layers of the loaded map; a missing layer index
        // makes the get call fail.
        drawWallsObjects();
        // Levels 1 to 5 get fixed holes; levels 6 and 7 need dynamic holes because draw pushes or
        // moves them.
        if (level < 6)
            drawHole("static");
        else
            drawHole("dynamic");

        drawBalls();
        // Only levels 3 and up have a red ball; in levels 1 and 2 the level ends when the last
        // plain ball sinks.
        if (level > 2) {
            drawRedBall();
        }

        // The level lock flags written when moving to the next level.
        prefs = Gdx.app.getPreferences("EasyLevelState");
        // Holds the "Launch" flag that controls the tap-to-start overlay.
        launch_prefs = Gdx.app.getPreferences("LaunchPrefs");
        rateus_prefs = Gdx.app.getPreferences("RateUsCount");
    }

    //============================DRAW OBJECTS==================================================================
    private void drawMsg() {

        // This texture is owned here and freed in dispose.
        msg_sprite = new Sprite(new Texture("levels/images/taptostart.png"));
        msg_sprite.setPosition(0, 0);
        // Same size as the meter camera (4.8 by 8), so the overlay covers the whole view from the
        // origin.
        msg_sprite.setSize(4.8f, 8f);
    }

    //===========================DRAW POOL BALLS====================================================================
    private void drawBalls() {

        ball_bodies = new ArrayList<Body>();
        ball_sprites = new ArrayList<Sprite>();
        Ellipse ellipse;
        for (MapObject ball : tiledMap.getLayers().get(1).getObjects().getByType(EllipseMapObject.class)) {

            // Every ellipse object on layer 1 becomes one plain ball.
            ellipse = ((EllipseMapObject) ball).getEllipse();

            // Uses the ellipse's far corner (x + width, y + height), not its centre. For example x
            // = 100 and width = 20 gives 120 / PIXELS_TO_METERS.
            ball_pos = new Vector2(((ellipse.x + ellipse.width) / Constants.PIXELS_TO_METERS), (ellipse.y + ellipse.height) / Constants.PIXELS_TO_METERS);

            // WorldUtils builds both the body and the sprite and hands them back together inside a
            // Ball.
            Ball dball = WorldUtils.drawBall(ball_pos.x, ball_pos.y, "dball", "ic_ball",actionResolver);
            ball_bodies.add(dball.getBallBody());
            ball_sprites.add(dball.getBallSprite());
        }
    }

    //============================DRAW RED_BALLS===========================================================================
    private void drawRedBall() {
        Ellipse ellipse;
        // Reads only the first ellipse on layer 4; an empty layer makes get(0) throw. Each respawn
        // in draw calls this again, so the red ball always returns to the same spot.
        ellipse = tiledMap.getLayers().get(4).getObjects().getByType(EllipseMapObject.class).get(0).getEllipse();
        red_ball_pos = new Vector2(((ellipse.x + ellipse.width) / Constants.PIXELS_TO_METERS), (ellipse.y + ellipse.height) / Constants.PIXELS_TO_METERS);

        Ball dball = WorldUtils.drawBall(red_ball_pos.x, red_ball_pos.y, "dball", "red_ball",actionResolver);
        redBallBody = dball.getBallBody();
        redBallSprite = dball.getBallSprite();
    }

    //============================DRAW HOLE==========================================================================
    private void drawHole(String type) {

        // One BodyDef, FixtureDef and shape serve every hole. Box2D copies them when it creates
        // the body and fixture, so reusing them is fine and the shape can be disposed after the
        // loop.
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        Ellipse ellipse;
        CircleShape circleShape = new CircleShape();

        hole_sprites = new ArrayList<Sprite>();
        hole_bodies = new ArrayList<Body>();
        // The loop counts all objects on layer 2 but indexes the ellipse-only list, so that layer
        // must hold ellipses only.
        for (int i = 0; i < tiledMap.getLayers().get(2).getObjects().getCount(); i++) {
            ellipse = tiledMap.getLayers().get(2).getObjects().getByType(EllipseMapObject.class).get(i).getEllipse();

            // Each hole loads its own texture, and dispose frees each of them.
            Sprite hole_sprite = new Sprite(new Texture("levels/images/win_Out_hole.png"));
            // Only a starting point: draw moves every hole sprite onto its body's centre each
            // frame.
            hole_sprite.setPosition((ellipse.x + ellipse.width) / Constants.PIXELS_TO_METERS, (ellipse.y + ellipse.height) / Constants.PIXELS_TO_METERS);
            // Texture pixel size plus the resolver's ratio offset, converted to meters.
            hole_sprite.setSize((hole_sprite.getWidth() + actionResolver.getRatio().x) / Constants.PIXELS_TO_METERS, (hole_sprite.getHeight() + actionResolver.getRatio().y) / Constants.PIXELS_TO_METERS);
            hole_sprite.setOrigin(hole_sprite.getWidth() / 2, hole_sprite.getHeight() / 2);
            hole_sprites.add(hole_sprite);
            if (type.equalsIgnoreCase("static"))
                bodyDef.type = BodyDef.BodyType.StaticBody;

            else
                bodyDef.type = BodyDef.BodyType.DynamicBody;

            // Unlike the sprite, the body sits at the ellipse centre.
            bodyDef.position.set((ellipse.x + (ellipse.width / 2)) / Constants.PIXELS_TO_METERS, (ellipse.y + (ellipse.height / 2)) / Constants.PIXELS_TO_METERS);

            Body hole_body = world.createBody(bodyDef);
            // The radius is 0.3 m smaller than half the sprite, so a ball must get well inside the
            // drawn hole before contact fires. For example, a 1.0 m sprite gives a 0.2 m radius.
            circleShape.setRadius((hole_sprite.getWidth() / 2) - 0.3f);
            fixtureDef.shape = circleShape;
            fixtureDef.filter.categoryBits = WORLD_ENTITY;
            // The hole's category and mask filter what it can touch; see WORLD_ENTITY.
            fixtureDef.filter.maskBits = PHYSICS_ENTITY;
            hole_body.createFixture(fixtureDef);

            hole_bodies.add(hole_body);

        }
        circleShape.dispose();
    }

    //============================DRAW WALLS OBJECTS=============================================================
    private void drawWallsObjects() {

        BodyDef bodyDef = new BodyDef();
        PolygonShape polygonShape = new PolygonShape();
        FixtureDef fixtureDef = new FixtureDef();
        Rectangle rectangle;

        // Reads at most four rectangles from layer 3.
        int i = 0;
        while (i < 4) {
            try {
                // Once fewer than four rectangles exist, get(i) throws, and the catch ends the
                // loop, so zero to four walls all work.
                rectangle = tiledMap.getLayers().get(3).getObjects().getByType(RectangleMapObject.class).get(i).getRectangle();

                bodyDef.type = BodyDef.BodyType.StaticBody;

                bodyDef.position.set(((rectangle.getX() + rectangle.getWidth() / 2)) / Constants.PIXELS_TO_METERS, (rectangle.getY() + rectangle.getHeight() / 2) / Constants.PIXELS_TO_METERS);
                wall_body = world.createBody(bodyDef);

                // setAsBox takes half extents, so the width and height are halved before
                // converting to meters.
                polygonShape.setAsBox((rectangle.getWidth() / 2) / Constants.PIXELS_TO_METERS, (rectangle.getHeight() / 2) / Constants.PIXELS_TO_METERS);
                fixtureDef.shape = polygonShape;
                wall_body.createFixture(fixtureDef);
                i++;
            } catch (Exception e) {
                System.out.println();
                break;
            }

        }
        // Safe to dispose here because each fixture holds its own copy of the shape.
        polygonShape.dispose();


    }

    /**
     * PLAY runs the game; RESTART, MENU and NEXT each make draw switch screens once and return to
     * PAUSE; PAUSE and GAMEOVER both fall into draw's freeze branch.
     */
    public enum STATE {
        PAUSE, PLAY, RESTART, MENU, NEXT, GAMEOVER
    }

    private void createRandomBalls() {

        // Between 0 and 7 extra balls.
        int ballCount = new Random().nextInt(8);

        // Checked before adding, so the count can pass 60. For example, 58 balls plus 7 new ones
        // gives 65, and the next call then ends the game.
        if (ball_bodies.size() < 61) {
            for (int i = 0; i < ballCount; i++) {
                // Random pixel coordinates, with x inclusive in 30 to 450 and y in 30 to 770,
                // converted to meters.
                float x = MathUtils.random(30, 450);
                float y = MathUtils.random(30, 770);
                System.out.println("pos--" + x + " " + y);
                Vector2 rand_pos = new Vector2(x / Constants.PIXELS_TO_METERS, y / Constants.PIXELS_TO_METERS);

                Ball dball = WorldUtils.drawBall(rand_pos.x, rand_pos.y, "dball", "ic_ball",actionResolver);
                ball_bodies.add(dball.getBallBody());
                ball_sprites.add(dball.getBallSprite());
            }
        } else {
            // Zeroing flag makes later taps in touchDown do nothing.
            state = STATE.GAMEOVER;
            flag = 0;
            actionResolver.showGameOverDialog();
        }

    }

    public void setupCamera() {
        camera = new OrthographicCamera();
        // World units are meters here, 4.8 wide by 8 high, matching the meter sizes given to the
        // sprites.
        camera.setToOrtho(false, 4.8f, 8f);
        camera.update();

    }




    //====================================================UPDATEABLE OF GAME==========================================
    @Override
    public void draw() {
        // Runs every frame; on the first frame it clears the loading view that the constructor
        // showed.
        actionResolver.removeLoading();
        camera.update();
        //Update World With Time
        world.step(Constants.TIME_STEP, 6, 2);
        if (state == STATE.PLAY) {

            //Balls With Tilt
            Vector2 impulse = new Vector2(-((Gdx.input.getAccelerometerX() * 1)) / 100, -((Gdx.input.getAccelerometerY() * 1)) / 100);

            // The impulse is the accelerometer reading negated and divided by 100. For example, an
            // x reading of 5 pushes each ball by -0.05 along x every frame.
            if (ball_bodies.size() > 0) {
                for (int i = 0; i < ball_bodies.size(); i++) {
                    ball_bodies.get(i).applyLinearImpulse(impulse, ball_bodies.get(i).getWorldCenter(), true);
                    // Box2D angles are in radians, and Sprite rotation is in degrees.
                    ball_sprites.get(i).setRotation((float) Math.toDegrees(ball_bodies.get(i).getAngle()));
                    // Centres the sprite on the body, since the sprite's position is its
                    // lower-left corner.
                    ball_sprites.get(i).setPosition(ball_bodies.get(i).getPosition().x - (ball_sprites.get(i).getWidth() / 2), ball_bodies.get(i).getPosition().y - (ball_sprites.get(i).getHeight() / 2));

                }
            }

            for (int i = 0; i < contactBalls.size(); i++) {
                // Holds a sunk ball still so it shrinks in place.
                contactBalls.get(i).getContactBody().setLinearVelocity(0, 0f);

                contactBalls.get(i).getContactSprite().setPosition(contactBalls.get(i).getContactBody().getPosition().x - (contactBalls.get(i).getContactSprite().getWidth() / 2)
                        , contactBalls.get(i).getContactBody().getPosition().y - (contactBalls.get(i).getContactSprite().getHeight() / 2));

                // Shrinks by the frame time in both dimensions. At 60 fps a 0.5 m sprite loses
                // about 0.0167 per frame and drops below 0.05 after about 27 frames.
                contactBalls.get(i).getContactSprite().setSize(contactBalls.get(i).getContactSprite().getWidth() - Gdx.graphics.getDeltaTime()
                        , contactBalls.get(i).getContactSprite().getHeight() - Gdx.graphics.getDeltaTime());

                // Keeps the origin centred so the shrinking sprite stays on its spot.
                contactBalls.get(i).getContactSprite().setOrigin(contactBalls.get(i).getContactSprite().getWidth() / 2, contactBalls.get(i).getContactSprite().getHeight() / 2);
                if (contactBalls.get(i).getContactSprite().getWidth() < 0.05f) {
                    System.out.println("balls--" + ball_bodies.size() + " " + i + " " + (contactBalls.size() - 1) + " " + level);
                    // Destroyed here rather than in beginContact, because Box2D locks the world
                    // during step callbacks.
                    world.destroyBody(contactBalls.get(i).getContactBody());

                    // Levels 1 and 2 have no red ball, so the level is won when no plain balls are
                    // left and this is the last sinking ball.
                    if (ball_bodies.size() == 0 && level < 3) {
                        if (i == contactBalls.size() - 1) {
                            flag = 0;
                            actionResolver.showGameCompleteDialog();
                        }
                    }

                    contactBalls.remove(i);
                    // The next ball now stands at i, so it is looked at in this same pass.
                    i--;
                }
            }

            // The red ball shrinks in the same way as the plain balls, down to a smaller 0.03
            // threshold.
            if (contactWithRed) {
                if (redBallSprite != null) {
                    redBallSprite.setPosition(redBallBody.getPosition().x - (redBallSprite.getWidth() / 2), redBallBody.getPosition().y - (redBallSprite.getHeight() / 2));

                    redBallSprite.setSize(redBallSprite.getWidth() - Gdx.graphics.getDeltaTime()
                            , redBallSprite.getHeight() - Gdx.graphics.getDeltaTime());

                    redBallSprite.setOrigin(redBallSprite.getWidth() / 2, redBallSprite.getHeight() / 2);
                    if (redBallSprite.getWidth() < 0.03f) {
                        world.destroyBody(redBallBody);
                        // The sunk red ball is gone until drawRedBall makes a new one, so neither
                        // this frame nor dispose reaches its destroyed body.
                        redBallBody = null;
                        redBallSprite = null;
                        contactWithRed = false;
                        // Sinking the red ball wins only if all plain balls are gone. Otherwise it
                        // respawns and up to seven new balls are added.
                        if (ball_bodies.size() == 0) {
                            flag = 0;
                            actionResolver.showGameCompleteDialog();
                        } else {
                            drawRedBall();
                            createRandomBalls();
                        }
                    }

                }
            }


            if (redBallSprite != null) {
                // The red ball gets the same tilt impulse as the plain balls.
                redBallBody.applyLinearImpulse(impulse, redBallBody.getWorldCenter(), true);
                redBallSprite.setRotation((float) Math.toDegrees(redBallBody.getAngle()));
                redBallSprite.setPosition(redBallBody.getPosition().x - (redBallSprite.getWidth() / 2), redBallBody.getPosition().y - (redBallSprite.getHeight() / 2));
            }
            // Level 6's first hole rolls with tilt at a tenth of the ball strength. For example,
            // an x reading of 5 gives -0.005.
            if (level == 6) {
                Vector2 tilt_impulse = new Vector2(-((Gdx.input.getAccelerometerX() * 0.1f)) / 100, -((Gdx.input.getAccelerometerY() * 0.1f)) / 100);
                hole_bodies.get(0).applyLinearImpulse(tilt_impulse, hole_bodies.get(0).getWorldCenter(), true);
            } else if (level == 7) {
                // Level 7's first hole moves up at 0.7 and down at 0.6, turning above y 7.3 and
                // below y 0.6.
                if (upDirection) {
                    hole_bodies.get(0).setLinearVelocity(0, 0.7f);
                    if (hole_bodies.get(0).getPosition().y > 7.3f)
                        upDirection = false;
                } else {
                    hole_bodies.get(0).setLinearVelocity(0, -0.6f);
                    if (hole_bodies.get(0).getPosition().y < 0.6f)
                        upDirection = true;
                }

                // Level 7's second hole moves right at 0.4 and left at 0.6, turning beyond x 4.0
                // and below x 0.6. Level 7 therefore needs at least two holes on layer 2.
                if (rightDirection) {
                    hole_bodies.get(1).setLinearVelocity(0.4f, 0);
                    if (hole_bodies.get(1).getPosition().x > 4.0f)
                        rightDirection = false;
                } else {
                    hole_bodies.get(1).setLinearVelocity(-0.6f, 0);
                    if (hole_bodies.get(1).getPosition().x < 0.6f)
                        rightDirection = true;

                }
            }


        } else if (state == STATE.RESTART) {
            // Resetting state right after stops the static flag from switching screens again on
            // the next frame.
            myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, level, "easy"));

            state = STATE.PAUSE;
        } else if (state == STATE.MENU) {
            myBallGame.setScreen(new EasyLevelScreen(myBallGame, actionResolver, level));
            state = STATE.PAUSE;
        } else if (state == STATE.NEXT) {

            // The "where" key defaults to "level". The first time this runs, it is set to "home"
            // and saved, and the dialog opens.
            if (rateus_prefs.getString("where", "level").equalsIgnoreCase("level")) {
                rateus_prefs.putString("where", "home");
                rateus_prefs.flush();
                actionResolver.rateUsDialog();
            }
            actionResolver.rateUsDialog();
            // Levels 1 to 7 exist here. Finishing level 3, for example, writes "level4LockState" =
            // false, and finishing level 7 moves on to medium level 1.
            if (level + 1 < 8) {
                prefs.putBoolean("level" + (level + 1) + "LockState", false);
                prefs.flush();
                myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, level + 1, "easy"));
            } else {
                myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 1, "medium"));
            }
            state = STATE.PAUSE;
        } else {


            // PAUSE and GAMEOVER keep stepping the world, so velocities are zeroed each frame to
            // stop the balls drifting.
            for (int i = 0; i < ball_bodies.size(); i++) {
                ball_bodies.get(i).setLinearVelocity(0, 0f);
                ball_sprites.get(i).setPosition(ball_bodies.get(i).getPosition().x - (ball_sprites.get(i).getWidth() / 2), ball_bodies.get(i).getPosition().y - (ball_sprites.get(i).getHeight() / 2));

            }

            if (redBallSprite != null) {
                redBallBody.setLinearVelocity(0, 0);
                redBallSprite.setPosition(redBallBody.getPosition().x - (redBallSprite.getWidth() / 2), redBallBody.getPosition().y - (redBallSprite.getHeight() / 2));
            }

        }
        // Runs in every state, because the holes in levels 6 and 7 move.
        for (int i = 0; i < hole_bodies.size(); i++) {
            hole_sprites.get(i).setPosition(hole_bodies.get(i).getPosition().x - (hole_sprites.get(i).getWidth() / 2), hole_bodies.get(i).getPosition().y - (hole_sprites.get(i).getHeight() / 2));

        }


        // Clears to opaque white.
        Gdx.gl.glClearColor(1, 1f, 1f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


        // The map is drawn first, with the pixel camera; the batch then switches to the meter
        // camera.
        tiledMapRenderer.setView(tilemapCamera);
        tiledMapRenderer.render();

        batch.setProjectionMatrix(camera.combined);

        // Draw order puts holes under the red ball, the sinking balls and the rolling balls.
        batch.begin();
        for (int i = 0; i < hole_bodies.size(); i++) {
            batch.draw(hole_sprites.get(i), hole_sprites.get(i).getX(), hole_sprites.get(i).getY(), hole_sprites.get(i).getOriginX(),
                    hole_sprites.get(i).getOriginY(),
                    hole_sprites.get(i).getWidth(),
                    hole_sprites.get(i).getHeight(),
                    hole_sprites.get(i).getScaleX(),
                    hole_sprites.get(i).getScaleY(),
                    hole_sprites.get(i).getRotation());
        }
        if (redBallSprite != null) {

            batch.draw(redBallSprite, redBallSprite.getX(), redBallSprite.getY(), redBallSprite.getOriginX(),
                    redBallSprite.getOriginY(),
                    redBallSprite.getWidth(),
                    redBallSprite.getHeight(),
                    redBallSprite.getScaleX(),
                    redBallSprite.getScaleY(),
                    redBallSprite.getRotation());
        }

        for (int i = 0; i < contactBalls.size(); i++) {

            batch.draw(contactBalls.get(i).getContactSprite(), contactBalls.get(i).getContactSprite().getX(), contactBalls.get(i).getContactSprite().getY(), contactBalls.get(i).getContactSprite().getOriginX(),
                    contactBalls.get(i).getContactSprite().getOriginY(),
                    contactBalls.get(i).getContactSprite().getWidth(),
                    contactBalls.get(i).getContactSprite().getHeight(),
                    contactBalls.get(i).getContactSprite().getScaleX(),
                    contactBalls.get(i).getContactSprite().getScaleY(),
                    contactBalls.get(i).getContactSprite().getRotation());
        }
        for (int i = 0; i < ball_bodies.size(); i++) {
            batch.draw(ball_sprites.get(i), ball_sprites.get(i).getX(), ball_sprites.get(i).getY(), ball_sprites.get(i).getOriginX(),
                    ball_sprites.get(i).getOriginY(),
                    ball_sprites.get(i).getWidth(),
                    ball_sprites.get(i).getHeight(),
                    ball_sprites.get(i).getScaleX(),
                    ball_sprites.get(i).getScaleY(),
                    ball_sprites.get(i).getRotation());
        }
        // The overlay shows until the first tap saves "Launch" as false.
        if (launch_prefs.getBoolean("Launch", true)) {
            batch.draw(msg_sprite, msg_sprite.getX(), msg_sprite.getY(), msg_sprite.getWidth(), msg_sprite.getHeight());
        }


        batch.end();


    }

    //============================================DISPOSE==========================================================
    @Override
    public void dispose() {

        // Only bodies still in the lists are destroyed one by one; world.dispose below frees every
        // remaining body, including holes, walls and sinking balls.
        for (Body body : ball_bodies)
            world.destroyBody(body);
        if (redBallBody != null)
            world.destroyBody(redBallBody);

        world.dispose();
        batch.dispose();
        tiledMap.dispose();
        tiledMapRenderer.dispose();
        box2DDebugRenderer.dispose();
        // The hole and message textures were created in this class; the ball textures come from
        // WorldUtils.
        msg_sprite.getTexture().dispose();
        for (Sprite sprite : hole_sprites)
            sprite.getTexture().dispose();

        super.dispose();
    }

    //==================================CONTACT LISTENERS================================================
    @Override
    public void beginContact(Contact contact) {

        // Tests every ball-hole pair in both fixture orders, since Box2D does not fix which body
        // is A.
        for (int i = 0; i < ball_bodies.size(); i++) {

            for (int j = 0; j < hole_bodies.size(); j++) {
                if ((contact.getFixtureB().getBody() == ball_bodies.get(i)
                        && contact.getFixtureA().getBody() == hole_bodies.get(j))
                        || ((contact.getFixtureA().getBody() == ball_bodies.get(i)
                        && contact.getFixtureB().getBody() == hole_bodies.get(j)))) {

                    ContactObject ball_contact = new ContactObject();
                    // Moving the ball into contactBalls stops the tilt impulses on it and hands it
                    // to draw to shrink.
                    ball_bodies.get(i).setLinearVelocity(0, 0f);
                    ball_contact.setContactBody(ball_bodies.get(i));
                    ball_contact.setContactSprite(ball_sprites.get(i));
                    contactBalls.add(ball_contact);
                    // A contact holds only one ball, so shifting the indexes after this removal
                    // cannot hide a second match.
                    ball_bodies.remove(i);
                    ball_sprites.remove(i);
                    break;

                }

            }

        }

        System.out.println("ballsize--" + ball_bodies.size());

        // Once redBallBody is null, the comparison is simply false for every hole.
        for (int i = 0; i < hole_bodies.size(); i++) {
            if ((contact.getFixtureB().getBody() == redBallBody
                    && contact.getFixtureA().getBody() == hole_bodies.get(i))
                    || ((contact.getFixtureA().getBody() == redBallBody
                    && contact.getFixtureB().getBody() == hole_bodies.get(i)))) {
                // Only sets a flag; the shrinking and destroying happen in draw, outside the step.
                contactWithRed = true;
                redBallBody.setLinearVelocity(0, 0);

            }

        }
    }


    /**
     * Required by ContactListener; nothing happens when a contact ends.
     */
    @Override
    public void endContact(Contact contact) {

    }

    /**
     * Required by ContactListener and left empty, so Box2D resolves every contact as usual.
     */
    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {

    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }

    /**
     * Every tap is consumed, even while the loading view blocks it.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (!actionResolver.checkLoadingVisible()) {
            // The very first tap only dismisses the tap-to-start overlay, and that choice is
            // saved.
            if (launch_prefs.getBoolean("Launch", true)) {
                launch_prefs.putBoolean("Launch", false);
                launch_prefs.flush();
            } else {
                // From PAUSE, a tap starts play, sets flag to 1 and starts the timer.
                if (state == STATE.PAUSE) {
                    actionResolver.showOrLoadInterstitial();
                    state = STATE.PLAY;
                    flag = 1;
                    actionResolver.startTimer();
                } else if (flag == 1) {

                    // A tap during play opens the pause dialog. After a win or game over, flag is
                    // 0, so taps do nothing.
                    actionResolver.showPauseDialog();

                }
            }
        }

        return true;
    }

    @Override
    public boolean keyDown(int keycode) {
        // BACK leaves for the level-select screen and stops the timer; any other key returns false
        // so other processors can handle it.
        if (keycode == Input.Keys.BACK) {
            actionResolver.removeLoading();
            actionResolver.stopTimer();
            myBallGame.setScreen(new EasyLevelScreen(myBallGame, actionResolver, level));
            return true;
        }
        return false;
    }

}

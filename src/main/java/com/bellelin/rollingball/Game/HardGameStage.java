/*
 * Runs one level of a tilt-controlled ball game in the hard modes, using a Box2D world, a Tiled
 * map and a sprite batch. The constructor reads the map's object layers to build coloured holes
 * and red, green and, on some levels, blue balls. Each draw call steps the physics, pushes every
 * live ball by the accelerometer, shrinks the balls that touched a hole, moves or turns the holes
 * according to the level, acts on the shared static state and renders everything. beginContact,
 * run inside the physics step, only moves a touching ball from its live lists into a sinking list,
 * and draw later destroys it, spawns penalty balls or reports completion. Taps start play or open
 * the pause dialog, and the back key returns to the level list.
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
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.math.MathUtils;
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
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.bellelin.rollingball.ActionResolver;
import com.bellelin.rollingball.Model.Ball;
import com.bellelin.rollingball.Model.ContactObject;
import com.bellelin.rollingball.MyBallGame;
import com.bellelin.rollingball.Screen.GameScreen;
import com.bellelin.rollingball.Screen.HardLevelScreen;

import java.util.ArrayList;

/**
 * Registers itself as both the world's contact listener and the input processor, so the contact
 * callback, the frame loop and tap handling all read and write the same per-colour lists and the
 * static state.
 */
public class HardGameStage extends Stage implements ContactListener, InputProcessor {

    /**
     * Static, so every instance shares it. The constructor resets it to PAUSE, because a value
     * left by an earlier stage would otherwise carry into the new one. draw reads it each frame to
     * choose between play, a screen switch and the frozen branch.
     */
    public static STATE state = STATE.PAUSE;
    /**
     * Set to 1 when a tap starts play and back to 0 on completion or game over. touchDown only
     * opens the pause dialog while it is 1, so taps after a level has ended do nothing there.
     */
    public static int flag = 0;
    /**
     * Collision filter bits. Hole fixtures get category WORLD_ENTITY and mask PHYSICS_ENTITY.
     * Box2D requires each fixture's mask to match the other's category, so a hole only touches
     * fixtures whose category has bit 1 set, and two holes never collide, because 2 AND 1 is 0.
     */
    public static short PHYSICS_ENTITY = 1;
    public static short WORLD_ENTITY = 2;
    /**
     * Frames since the red hole last chose a new random velocity on levels 4 and 5. It is reset to
     * 0 on each new pick.
     */
    private long redMoveFrames = 0;
    private long greenMoveFrames = 0;
    private long blueMoveFrames = 0;
    /**
     * Balls that touched a hole and are shrinking. Each entry keeps the body and sprite taken out
     * of the live lists, plus whether the hole had the wrong colour. The red list is created in
     * the constructor, green in drawGreenBalls and blue only in drawBlueBalls, so blueContactBalls
     * stays null on levels without blue balls.
     */
    ArrayList<ContactObject> blueContactBalls;
    ArrayList<ContactObject> greenContactBalls;
    ArrayList<ContactObject> redContactBalls;
    Sprite msg_sprite;
    MyBallGame myBallGame;
    ActionResolver actionResolver;
    /**
     * level picks the map file, the hole motion in draw and which colours exist. type equal to
     * "hard_slow" picks the slow speed set, and any other value picks the fast set.
     */
    int level;
    String type;
    World world;
    Box2DDebugRenderer box2DDebugRenderer;
    /**
     * launch_prefs holds "Launch", which keeps the tap-to-start overlay visible until the first
     * tap. rateus_prefs holds "where", which gates the rate dialog in the NEXT branch.
     */
    Preferences launch_prefs, rateus_prefs;
    /**
     * Velocity targets for levels 4 and 5, in pixel-scale numbers. draw divides them by
     * speedRatio45, so the starting red value (400, 700) gives (0.4, 0.7) units per second in
     * hard_slow and about (0.45, 0.80) with the fast divisor 880.
     */
    float redMoveX = 400, redMoveY = 700, greenMoveX = -400, greenMoveY = -700, blueMoveX = -320, blueMoveY = 560;
    /**
     * The current leg of each hole's path on levels 1 to 3. draw compares these strings and
     * replaces them when a hole passes a position bound.
     */
    String redDirection = "left", greenDirection = "up", blueDirection = "up";
    /**
     * Level 6 only. These stay true until the green or blue hole first starts turning, so the
     * start test against time passes once and later frames turn the hole without it.
     */
    boolean startGreen = true, startBlue = true;
    /**
     * Level 6 frame counter. It goes up once per draw call in every state and is compared with
     * timeDelayGreen and timeDelayBlue.
     */
    int time = 0;
    /**
     * Level 6 gate. It becomes "start" on the frame the green hole begins turning, so blue can
     * only begin after green even if its delay were shorter.
     */
    String blue = "stop";
    /**
     * Divisors for hole speeds: speedRatio13 for levels 1 to 3, speedRatio45 for levels 4 and 5,
     * and speedRatio6 for level 6 rotation. A larger value means a slower hole. The constructor
     * overwrites these defaults.
     */
    float speedRatio13 = 10.0f, speedRatio45 = 1000f, speedRatio6 = 2f;
    /**
     * Frames level 6 waits before turning the green and blue holes. At 60 frames per second, the
     * slow values 240 and 490 are about 4 and 8 seconds.
     */
    int timeDelayGreen = 0, timeDelayBlue = 0;
    private Preferences prefs;
    private OrthographicCamera camera;
    /**
     * Holes by colour, assigned by the order of the objects in map layer 2: index 0 is red, 1 is
     * green and 2 is blue. With fewer objects the later ones stay null, and draw and dispose check
     * green and blue before use.
     */
    private Sprite red_hole_sprite, green_hole_sprite, blue_hole_sprite;
    private Body red_hole_body, green_hole_body, blue_hole_body;
    /**
     * Live balls by colour. The body and sprite lists are parallel, so index i in both is the same
     * ball, and every add or remove must touch both lists at the same index. The blue lists stay
     * null unless drawBlueBalls ran, and the null checks in draw and beginContact depend on that.
     */
    private ArrayList<Body> red_ball_bodies, green_ball_bodies, blue_ball_bodies;
    private ArrayList<Sprite> red_ball_sprites, green_ball_sprites, blue_ball_sprites;
    private SpriteBatch batch;
    /**
     * The pixel-unit camera, used only for the tile map. The world-unit camera from setupCamera is
     * used for sprites.
     */
    private OrthographicCamera tilemapCamera;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer tiledMapRenderer;
    private long time1;

    /**
     * Builds the level in a fixed order. The world exists before any body, the map is loaded
     * before its hole and ball layers are read, and the contact list exists before the first step.
     * state and flag are reset because they are static.
     */
    public HardGameStage(MyBallGame myBallGame, ActionResolver actionResolver, int level, String type) {
        this.myBallGame = myBallGame;
        this.actionResolver = actionResolver;
        this.level = level;
        state = STATE.PAUSE;
        flag = 0;
        this.type = type;
        // The loading overlay shown here is removed by the first draw call, so it covers the time
        // spent loading the map and textures.
        actionResolver.displayLoading();

        // preferences
        prefs = Gdx.app.getPreferences("HardLevelState");
        launch_prefs = Gdx.app.getPreferences("LaunchPrefs");
        rateus_prefs = Gdx.app.getPreferences("RateUsCount");
        
                actionResolver.makeAdInvisible();

        // Starting leg of the red hole's path for each level. Levels 4 and 5 move their holes by
        // random velocity, and that code does not read redDirection.
        if (level == 1) {
            redDirection = "left";
        } else if (level == 2) {
            redDirection = "right";
        } else if (level == 3) {
            redDirection = "top-right";
            greenDirection = "bottom,right";
        } else if (level == 4) {
            redDirection = "1";
        }

        // equalsIgnoreCase also accepts "HARD_SLOW". Every other value, "hard_speedy" included,
        // gets the fast set. For example, the level 1 vertical speed is 7/10 = 0.7 units per
        // second when slow and 7/6 ≈ 1.17 when fast.
        if (type.equalsIgnoreCase("hard_slow")) {
            speedRatio13 = 10.0f;
            speedRatio45 = 1000f;
            speedRatio6 = 2f;

            timeDelayGreen = 240;
            timeDelayBlue = 490;
        } else {
            speedRatio13 = 6.0f;
            speedRatio45 = 880f;
            speedRatio6 = 1.2f;

            timeDelayGreen = 140;
            timeDelayBlue = 290;
        }

        time = 0;

        world = WorldUtils.createWorld();
        setupCamera();
        batch = new SpriteBatch();
        box2DDebugRenderer = new Box2DDebugRenderer();
        // Making the stage its own input processor sends taps and keys to touchDown and keyDown
        // below. setCatchBackKey stops the Android back key from closing the app, so keyDown can
        // handle it instead.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);

        // load tilemap
        // Create & Setup the camera
        tilemapCamera = new OrthographicCamera();
        // The tilemap is drawn with a 480 x 800 pixel camera, while physics and sprites use the
        // 4.8 x 8 camera. That gives a fixed 100 pixels per world unit, which is PIXELS_TO_METERS
        // in Constants.
        tilemapCamera.setToOrtho(false, Constants.VIEWPORT_WIDTH, Constants.VIEWPORT_HEIGHT);
        tilemapCamera.update();

        // Create the renderer for the map
        tiledMap = new TmxMapLoader().load("levels/hard_level" + level + ".tmx");
        // The map file name comes from level, so level 3 loads "levels/hard_level3.tmx". Layers 2
        // to 5 of that map are read below as holes, red balls, green balls and blue balls.
        tiledMapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        // set colision listener on world
        world.setContactListener(this);
        // bodies array
        redContactBalls = new ArrayList<ContactObject>();
        // The overlay sprite must exist before the first draw, because draw renders it while
        // "Launch" is true.
        drawMsg();

        // build tile map
        WorldUtils.drawWallsObjects(tiledMap);
        // draw balls + hole
        if (level == 6) {
            // Level 6 builds static holes from the shape file and draw turns them in place. Other
            // levels build dynamic circle holes that draw moves by setting their velocity.
            drawHoleFromJson();
        } else {
            drawHole("dynamic");
        }
        drawRedBalls();
        drawGreenBalls();
        // Only these levels create blue balls. On the others the blue lists stay null.
        if (level == 3 || level == 5 || level == 6) {
            drawBlueBalls();
        }

    }

    /**
     * A full-view overlay 4.8 by 8 world units, matching the world camera, drawn over everything
     * while the "Launch" preference is true.
     */
    private void drawMsg() {
        msg_sprite = new Sprite(new Texture("levels/images/taptostart.png"));
        msg_sprite.setPosition(0, 0);
        msg_sprite.setSize(4.8f, 8f);
    }

    /**
     * Reads layer 5 as blue balls. getByType skips any object in the layer that is not an ellipse.
     */
    private void drawBlueBalls() {
        blueContactBalls = new ArrayList<ContactObject>();
        blue_ball_bodies = new ArrayList<Body>();
        blue_ball_sprites = new ArrayList<Sprite>();

        for (MapObject circleObject : tiledMap.getLayers().get(5).getObjects().getByType(EllipseMapObject.class)) {
            Ellipse ellipse = ((EllipseMapObject) circleObject).getEllipse();

            // The ball is placed at the ellipse's x plus its full width, not at its centre. An
            // ellipse at x 100 with width 40 pixels gives 140 before the division by
            // PIXELS_TO_METERS.
            Vector2 ball_pos = new Vector2((ellipse.x + ellipse.width) / Constants.PIXELS_TO_METERS, (ellipse.y + ellipse.height) / Constants.PIXELS_TO_METERS);
            Ball dball = WorldUtils.drawBall(ball_pos.x, ball_pos.y, "dball", "blue_ball", actionResolver);
            blue_ball_bodies.add(dball.getBallBody());
            blue_ball_sprites.add(dball.getBallSprite());
        }
    }

    /**
     * Reads layer 4 as green balls. It also creates greenContactBalls, and since the constructor
     * calls this on every level, that list is never null after construction.
     */
    private void drawGreenBalls() {
        greenContactBalls = new ArrayList<ContactObject>();
        green_ball_bodies = new ArrayList<Body>();
        green_ball_sprites = new ArrayList<Sprite>();

        for (MapObject circleObject : tiledMap.getLayers().get(4).getObjects().getByType(EllipseMapObject.class)) {
            Ellipse ellipse = ((EllipseMapObject) circleObject).getEllipse();

            Vector2 ball_pos = new Vector2((ellipse.x + ellipse.width) / Constants.PIXELS_TO_METERS, (ellipse.y + ellipse.height) / Constants.PIXELS_TO_METERS);
           
            Ball dball = WorldUtils.drawBall(ball_pos.x, ball_pos.y, "dball", "green_ball", actionResolver);
            green_ball_bodies.add(dball.getBallBody());
            green_ball_sprites.add(dball.getBallSprite());
        }
    }

    /**
     * Reads layer 3 as red balls. redContactBalls is created in the constructor rather than here.
     */
    private void drawRedBalls() {

        red_ball_bodies = new ArrayList<Body>();
        red_ball_sprites = new ArrayList<Sprite>();

        for (MapObject circleObject : tiledMap.getLayers().get(3).getObjects().getByType(EllipseMapObject.class)) {
            Ellipse ellipse = ((EllipseMapObject) circleObject).getEllipse();

            Vector2 ball_pos = new Vector2((ellipse.x + ellipse.width) / Constants.PIXELS_TO_METERS, (ellipse.y + ellipse.height) / Constants.PIXELS_TO_METERS);
            
            Ball dball = WorldUtils.drawBall(ball_pos.x, ball_pos.y, "dball", "red_ball", actionResolver);
            red_ball_bodies.add(dball.getBallBody());
            red_ball_sprites.add(dball.getBallSprite());
        }
    }

    /**
     * Builds one circle hole body per object in layer 2, with the colour chosen by index. "static"
     * gives static bodies and any other value gives dynamic ones. The constructor passes "dynamic"
     * so draw can move the holes by velocity.
     */
    private void drawHole(String type) {

        BodyDef bodyDef = new BodyDef();
        CircleShape circleShape = new CircleShape();
        FixtureDef fixtureDef = new FixtureDef();
        Sprite sprite = null;

        // The bound counts every object in the layer, while get(i) indexes only its ellipses.
        for (int i = 0; i < tiledMap.getLayers().get(2).getObjects().getCount(); i++) {
            Ellipse ellipse = tiledMap.getLayers().get(2).getObjects().getByType(EllipseMapObject.class).get(i).getEllipse();

            if (i == 0) {
                sprite = new Sprite(new Texture("levels/images/win_red_hole.png"));

            } else if (i == 1) {
                sprite = new Sprite(new Texture("levels/images/win_green_hole.png"));

            } else if (i == 2) {
                sprite = new Sprite(new Texture("levels/images/win_blue_hole.png"));
            }

            // The sprite corner is set at x plus width, while the body below is centred at x plus
            // half the width. For levels other than 6, draw re-centres the sprite on the body
            // every frame, so this position only lasts until the first frame.
            sprite.setPosition((ellipse.x + ellipse.width) / Constants.PIXELS_TO_METERS, (ellipse.y + ellipse.height) / Constants.PIXELS_TO_METERS);
            // The size is the texture's pixel size plus the device ratio from actionResolver,
            // converted to world units.
            sprite.setSize((sprite.getWidth() + actionResolver.getRatio().x) / Constants.PIXELS_TO_METERS, (sprite.getHeight() + actionResolver.getRatio().y) / Constants.PIXELS_TO_METERS);
            // The origin is put at the centre so the rotation passed to batch.draw turns the hole
            // around its middle.
            sprite.setOrigin(sprite.getWidth() / 2, sprite.getHeight() / 2);

            if (type.equalsIgnoreCase("static")) {
                bodyDef.type = BodyDef.BodyType.StaticBody;
            } else {
                bodyDef.type = BodyDef.BodyType.DynamicBody;

            }
            bodyDef.position.set((ellipse.x + ellipse.width / 2) / Constants.PIXELS_TO_METERS, (ellipse.y + ellipse.height / 2) / Constants.PIXELS_TO_METERS);
            Body body = world.createBody(bodyDef);
            // The radius is half the sprite width minus 0.25, so a ball must reach 0.25 units
            // inside the drawn edge before beginContact fires. A sprite 1.2 units wide gives a
            // radius of 0.35.
            circleShape.setRadius(sprite.getWidth() / 2 - 0.25f);

            fixtureDef.shape = circleShape;
            fixtureDef.filter.categoryBits = WORLD_ENTITY;
            fixtureDef.filter.maskBits = PHYSICS_ENTITY;

            // add fixture for that body
            body.createFixture(fixtureDef);
            // Gives each hole body a spin of 1 radian per second. draw only changes its linear
            // velocity.
            body.setAngularVelocity(1);

            if (i == 0) {
                red_hole_sprite = sprite;
                red_hole_body = body;
            } else if (i == 1) {
                green_hole_sprite = sprite;
                green_hole_body = body;
            } else if (i == 2) {
                blue_hole_sprite = sprite;
                blue_hole_body = body;
            }
        }
        // One CircleShape serves every hole, because Box2D copies the shape into each fixture in
        // createFixture. That is why it can be disposed once after the loop.
        circleShape.dispose();
    }

    /**
     * Builds the level 6 holes. All are static bodies at (2.4, 4), half of the 4.8 by 8 view, and
     * each gets its fixture shape by name from the JSON file at scale 1. Because they are static,
     * draw turns them with setTransform rather than velocity.
     */
    private void drawHoleFromJson() {

        BodyEditorLoader circleBody_loader = new BodyEditorLoader(Gdx.files.internal("levels/images/hole_body.json"));
        Vector2 origin = new Vector2();
        Sprite sprite = null;
        for (int i = 0; i < tiledMap.getLayers().get(2).getObjects().getCount(); i++) {
            Ellipse ellipse = tiledMap.getLayers().get(2).getObjects().getByType(EllipseMapObject.class).get(i).getEllipse();
            BodyDef bd = new BodyDef();
            bd.position.set(2.4f, 4);
            bd.type = BodyDef.BodyType.StaticBody;

            FixtureDef fd = new FixtureDef();
            fd.friction = 0.1f;


            Body body = world.createBody(bd);
            if (i == 0) {
                sprite = new Sprite(new Texture("levels/images/win_red_hole.png"));

                circleBody_loader.attachFixture(body, "win_red_hole", fd, 1);
                // getOrigin gives the point of the shape that the body position stands for. cpy
                // gives this sprite its own vector, which becomes the sprite origin so the sprite
                // pivots where the fixture does.
                origin = circleBody_loader.getOrigin("win_red_hole", 1).cpy();
            } else if (i == 1) {
                sprite = new Sprite(new Texture("levels/images/win_green_hole.png"));
                circleBody_loader.attachFixture(body, "win_green_hole", fd, 1);
                origin = circleBody_loader.getOrigin("win_green_hole", 1).cpy();
            } else {
                sprite = new Sprite(new Texture("levels/images/win_blue_hole.png"));
                circleBody_loader.attachFixture(body, "win_blue_hole", fd, 1);
                origin = circleBody_loader.getOrigin("win_blue_hole", 1).cpy();
            }
            // The sprite corner sits on the body position rather than being centred. draw keeps
            // the same rule for level 6, so sprite and fixture stay aligned through the loader
            // origin.
            sprite.setPosition(body.getPosition().x, body.getPosition().y);
            sprite.setOrigin(origin.x, origin.y);
            // Converts the texture's pixel size to world units. Unlike drawHole, no device ratio
            // is added.
            sprite.setSize(sprite.getWidth() / Constants.PIXELS_TO_METERS, sprite.getHeight() / Constants.PIXELS_TO_METERS);

            if (i == 0) {
                red_hole_sprite = sprite;
                red_hole_body = body;
            } else if (i == 1) {
                green_hole_sprite = sprite;
                green_hole_body = body;
            } else if (i == 2) {
                blue_hole_sprite = sprite;
                blue_hole_body = body;
            }
        }
    }

    /**
     * The penalty for a ball that sank in a hole of the wrong colour. It adds two balls of that
     * colour at random places, so each mistake raises the live count by one. When the live total,
     * not counting sinking balls, is 61 or more, it ends the game instead.
     */
    private void createRandomBalls(String name) {
        actionResolver.dismissIfOpenDialog();
        int totalBalls;
        // Blue is left out on levels 1, 2 and 4 because their blue lists are null.
        if (level == 1 || level == 2 || level == 4) {
            totalBalls = red_ball_bodies.size() + green_ball_bodies.size();
        } else {
            totalBalls = red_ball_bodies.size() + green_ball_bodies.size() + blue_ball_bodies.size();
        }
        // With 60 live balls, two are added and the total becomes 62. The next wrong sink then
        // sees 61 or more and sets GAMEOVER.
        if (totalBalls < 61) {
            for (int i = 0; i < 2; i++) {
                // MathUtils.random with ints includes both ends. The pixel-scale values are
                // divided by PIXELS_TO_METERS like the map positions.
                float y = MathUtils.random(30, 770), x = MathUtils.random(30, 450);
                Vector2 rand_pos = new Vector2(x / Constants.PIXELS_TO_METERS, y / Constants.PIXELS_TO_METERS);
                Ball dball = WorldUtils.drawBall(rand_pos.x, rand_pos.y, "dball", name, actionResolver);
                if (name.equalsIgnoreCase("red_ball")) {
                    red_ball_bodies.add(dball.getBallBody());
                    red_ball_sprites.add(dball.getBallSprite());
                } else if (name.equalsIgnoreCase("green_ball")) {
                    green_ball_bodies.add(dball.getBallBody());
                    green_ball_sprites.add(dball.getBallSprite());
                } else if (name.equalsIgnoreCase("blue_ball")) {
                    blue_ball_bodies.add(dball.getBallBody());
                    blue_ball_sprites.add(dball.getBallSprite());
                }
            }
        } else {
            // flag goes back to 0 so later taps no longer open the pause dialog.
            state = STATE.GAMEOVER;
            flag = 0;
            actionResolver.showGameOverDialog();
        }
    }

    /**
     * The world-unit camera, 4.8 by 8, used by the batch for holes, balls and the overlay.
     */
    public void setupCamera() {
        camera = new OrthographicCamera();
        camera.setToOrtho(false, 4.8f, 8f);
        camera.update();
    }

    /**
     * Runs once per frame in this order: step the world, act on state, update level 6 rotation and
     * the hole sprites, then render. The step happens in every state, so collisions still resolve
     * while paused, and the frozen branch zeroes velocities instead.
     */
    @Override
    public void draw() {
        // Called every frame. It pairs with displayLoading in the constructor and in the NEXT
        // branch.
        actionResolver.removeLoading();

        camera.update();
        // A fixed time step with 6 velocity and 2 position iterations. beginContact runs inside
        // this call, and Box2D does not allow bodies to be destroyed during a step, which is why
        // beginContact only moves balls between lists and the code below destroys them.
        world.step(Constants.TIME_STEP, 6, 2);

        if (state == STATE.PLAY) {

            // auto motion of ball with accelerometer
            final Vector2 impulse = new Vector2(-(Gdx.input.getAccelerometerX() * 1) / 100, -(Gdx.input.getAccelerometerY() * 1) / 100);

            if (red_ball_bodies.size() > 0) {
                for (int i = 0; i < red_ball_bodies.size(); i++) {
                    red_ball_bodies.get(i).applyLinearImpulse(impulse, red_ball_bodies.get(i).getWorldCenter(), true);
                    // The sprite follows its body. The angle is converted from radians to degrees,
                    // and the position is the body centre minus half the sprite size, so the
                    // sprite is centred on the body.
                    red_ball_sprites.get(i).setRotation((float) Math.toDegrees(red_ball_bodies.get(i).getAngle()));
                    red_ball_sprites.get(i).setPosition(red_ball_bodies.get(i).getPosition().x - red_ball_sprites.get(i).getWidth() / 2, red_ball_bodies.get(i).getPosition().y - red_ball_sprites.get(i).getHeight() / 2);
                }
            }
            if (green_ball_bodies != null) {
                if (green_ball_bodies.size() > 0) {
                    for (int i = 0; i < green_ball_bodies.size(); i++) {
                        Vector2 greenImpulse = impulse;
                        // On level 8 green balls are pushed 1.7 times as hard, so an x reading of
                        // 5 gives -0.085 instead of -0.05.
                        if (level == 8)
                            greenImpulse = new Vector2(-(Gdx.input.getAccelerometerX() * 1.7f) / 100, -(Gdx.input.getAccelerometerY() * 1.7f) / 100);
                        green_ball_bodies.get(i).applyLinearImpulse(greenImpulse, green_ball_bodies.get(i).getWorldCenter(), true);
                        green_ball_sprites.get(i).setRotation((float) Math.toDegrees(green_ball_bodies.get(i).getAngle()));
                        green_ball_sprites.get(i).setPosition(green_ball_bodies.get(i).getPosition().x - green_ball_sprites.get(i).getWidth() / 2, green_ball_bodies.get(i).getPosition().y - green_ball_sprites.get(i).getHeight() / 2);
                    }
                }
            }
            if (blue_ball_bodies != null) {
                if (blue_ball_bodies.size() > 0) {
                    for (int i = 0; i < blue_ball_bodies.size(); i++) {
                        blue_ball_bodies.get(i).applyLinearImpulse(impulse, blue_ball_bodies.get(i).getWorldCenter(), true);
                        blue_ball_sprites.get(i).setRotation((float) Math.toDegrees(blue_ball_bodies.get(i).getAngle()));
                        blue_ball_sprites.get(i).setPosition(blue_ball_bodies.get(i).getPosition().x - blue_ball_sprites.get(i).getWidth() / 2, blue_ball_bodies.get(i).getPosition().y - blue_ball_sprites.get(i).getHeight() / 2);
                    }
                }
            }

            int k;
            // remove collapsed ball each with red
            for (k = 0; k < redContactBalls.size(); k++) {
                // While sinking, the velocity is zeroed each frame so the body stays where it
                // touched the hole, and its sprite shrinks in both directions by the frame time.
                // At 60 frames per second that is about 0.0167 per frame, so a sprite 0.4 wide
                // drops below 0.05 after about 21 frames.
                redContactBalls.get(k).getContactBody().setLinearVelocity(0, 0);

                redContactBalls.get(k).getContactSprite().setPosition(redContactBalls.get(k).getContactBody().getPosition().x - redContactBalls.get(k).getContactSprite().getWidth() / 2, redContactBalls.get(k).getContactBody().getPosition().y - redContactBalls.get(k).getContactSprite().getHeight() / 2);
                redContactBalls.get(k).getContactSprite().setSize(redContactBalls.get(k).getContactSprite().getWidth() - Gdx.graphics.getDeltaTime(), redContactBalls.get(k).getContactSprite().getHeight() - Gdx.graphics.getDeltaTime());
                // The origin is re-centred after each resize so the pivot stays in the middle of
                // the shrinking sprite.
                redContactBalls.get(k).getContactSprite().setOrigin(redContactBalls.get(k).getContactSprite().getWidth() / 2, redContactBalls.get(k).getContactSprite().getHeight() / 2);

                if (redContactBalls.get(k).getContactSprite().getWidth() < 0.05f) {
                    // The body is destroyed here, outside the step. A wrong-hole ball then brings
                    // two new balls, while a right-hole ball may complete the level.
                    world.destroyBody(redContactBalls.get(k).getContactBody());
                    if (redContactBalls.get(k).isContactWithWrongHole()) {
                        redContactBalls.remove(k);
                        createRandomBalls("red_ball");
                    } else {
                        // The level is complete only when no live ball is left in any colour used
                        // by this level, this is the last pending captured ball and no ball of
                        // another colour is still sinking. Levels 1, 2 and 4 ignore blue because
                        // their blue lists are null.
                        if (((level == 1 || level == 2 || level == 4) && red_ball_bodies.size() == 0 && green_ball_bodies.size() == 0 && greenContactBalls.isEmpty() && k == redContactBalls.size() - 1) || ((level == 3 || level == 5 || level == 6) && red_ball_bodies.size() == 0 && green_ball_bodies.size() == 0 && blue_ball_bodies.size() == 0 && greenContactBalls.isEmpty() && blueContactBalls.isEmpty() && k == redContactBalls.size() - 1)) {

                            flag = 0;
                            actionResolver.showGameCompleteDialog();
                        }
                        redContactBalls.remove(k);
                    }
                    // The next ball now stands at k, so it is looked at in this same pass.
                    k--;
                }
            }
            // Applies the same shrink, destroy and completion steps as the red loop, to green
            // balls.
            if (green_ball_bodies != null) {
                // remove collapsed ball each with green
                for (k = 0; k < greenContactBalls.size(); k++) {
                    greenContactBalls.get(k).getContactBody().setLinearVelocity(0, 0);

                    greenContactBalls.get(k).getContactSprite().setPosition(greenContactBalls.get(k).getContactBody().getPosition().x - greenContactBalls.get(k).getContactSprite().getWidth() / 2, greenContactBalls.get(k).getContactBody().getPosition().y - greenContactBalls.get(k).getContactSprite().getHeight() / 2);
                    greenContactBalls.get(k).getContactSprite().setSize(greenContactBalls.get(k).getContactSprite().getWidth() - Gdx.graphics.getDeltaTime(), greenContactBalls.get(k).getContactSprite().getHeight() - Gdx.graphics.getDeltaTime());
                    greenContactBalls.get(k).getContactSprite().setOrigin(greenContactBalls.get(k).getContactSprite().getWidth() / 2, greenContactBalls.get(k).getContactSprite().getHeight() / 2);

                    if (greenContactBalls.get(k).getContactSprite().getWidth() < 0.05f) {
                        world.destroyBody(greenContactBalls.get(k).getContactBody());
                        if (greenContactBalls.get(k).isContactWithWrongHole()) {
                            greenContactBalls.remove(k);

                            createRandomBalls("green_ball");
                        } else {
                            // The same completion rule as the red loop with the colours swapped:
                            // here the red sinking list must be empty.
                            if (((level == 1 || level == 2 || level == 4) && red_ball_bodies.size() == 0 && green_ball_bodies.size() == 0 && redContactBalls.isEmpty() && k == greenContactBalls.size() - 1) || ((level == 3 || level == 5 || level == 6) && red_ball_bodies.size() == 0 && green_ball_bodies.size() == 0 && blue_ball_bodies.size() == 0 && redContactBalls.isEmpty() && blueContactBalls.isEmpty() && k == greenContactBalls.size() - 1)) {

                                flag = 0;
                                actionResolver.showGameCompleteDialog();
                            }
                            greenContactBalls.remove(k);
                        }
                        k--;
                    }
                }
            }
            if (blue_ball_bodies != null) {
                // remove collapsed ball each with blue
                for (k = 0; k < blueContactBalls.size(); k++) {
                    blueContactBalls.get(k).getContactBody().setLinearVelocity(0, 0);

                    blueContactBalls.get(k).getContactSprite().setPosition(blueContactBalls.get(k).getContactBody().getPosition().x - blueContactBalls.get(k).getContactSprite().getWidth() / 2, blueContactBalls.get(k).getContactBody().getPosition().y - blueContactBalls.get(k).getContactSprite().getHeight() / 2);
                    blueContactBalls.get(k).getContactSprite().setSize(blueContactBalls.get(k).getContactSprite().getWidth() - Gdx.graphics.getDeltaTime(), blueContactBalls.get(k).getContactSprite().getHeight() - Gdx.graphics.getDeltaTime());
                    blueContactBalls.get(k).getContactSprite().setOrigin(blueContactBalls.get(k).getContactSprite().getWidth() / 2, blueContactBalls.get(k).getContactSprite().getHeight() / 2);

                    if (blueContactBalls.get(k).getContactSprite().getWidth() < 0.05f) {
                        world.destroyBody(blueContactBalls.get(k).getContactBody());
                        if (blueContactBalls.get(k).isContactWithWrongHole()) {
                            blueContactBalls.remove(k);
                            createRandomBalls("blue_ball");
                        } else {
                            // Only levels 3, 5 and 6 can finish on a blue ball, because only they
                            // create blue lists.
                            if (((level == 3 || level == 5 || level == 6) && red_ball_bodies.size() == 0 && green_ball_bodies.size() == 0 && blue_ball_bodies.size() == 0 && redContactBalls.isEmpty() && greenContactBalls.isEmpty() && k == blueContactBalls.size() - 1)) {

                                flag = 0;
                                actionResolver.showGameCompleteDialog();
                            }
                            blueContactBalls.remove(k);
                        }
                        k--;
                    }
                }
            }

            // move holes in manual way
            if (level == 1) {
                // Level 1: red runs a rectangle, going +y, then +x, then -y, then -x, between
                // about 0.8 and 7.2 vertically and 0.8 and 4 horizontally. In hard_slow the
                // vertical leg moves at 0.7 units per second, so 6.4 units take about 9 seconds.
                // Each bound is tested after the velocity is set, so the hole passes it slightly
                // before it turns.
                if (redDirection.equalsIgnoreCase("left")) {
                    red_hole_body.setLinearVelocity(0, 7f / speedRatio13);
                    if (red_hole_body.getPosition().y > 7.2f) {
                        redDirection = "up";
                    }
                } else if (redDirection.equalsIgnoreCase("up")) {
                    red_hole_body.setLinearVelocity(4f / speedRatio13, 0);
                    if (red_hole_body.getPosition().x > 4f) {
                        redDirection = "right";
                    }
                } else if (redDirection.equalsIgnoreCase("right")) {
                    red_hole_body.setLinearVelocity(0, -7f / speedRatio13);
                    if (red_hole_body.getPosition().y < 0.8f) {
                        redDirection = "down";
                    }
                } else if (redDirection.equalsIgnoreCase("down")) {
                    red_hole_body.setLinearVelocity(-4f / speedRatio13, 0);
                    if (red_hole_body.getPosition().x < 0.8f) {
                        redDirection = "left";
                    }
                }

                // Green runs the same rectangle in the opposite order: +x, +y, -x, -y.
                if (greenDirection.equalsIgnoreCase("up")) {
                    green_hole_body.setLinearVelocity(4f / speedRatio13, 0);
                    if (green_hole_body.getPosition().x > 4f) {
                        greenDirection = "left";
                    }
                } else if (greenDirection.equalsIgnoreCase("left")) {
                    green_hole_body.setLinearVelocity(0, 7f / speedRatio13);
                    if (green_hole_body.getPosition().y > 7.2f) {
                        greenDirection = "down";
                    }
                } else if (greenDirection.equalsIgnoreCase("down")) {
                    green_hole_body.setLinearVelocity(-4f / speedRatio13, 0);
                    if (green_hole_body.getPosition().x < 0.8f) {
                        greenDirection = "right";
                    }
                } else if (greenDirection.equalsIgnoreCase("right")) {
                    green_hole_body.setLinearVelocity(0, -7f / speedRatio13);
                    if (green_hole_body.getPosition().y < 0.8f) {
                        greenDirection = "up";
                    }
                }
            } else if (level == 2) {
                // Level 2: red rises at 7/speedRatio13 until y passes 7.3, then falls at a fixed
                // 0.6 units per second in both modes until it is below 0.6. Any value other than
                // "right" takes the falling leg.
                if (redDirection.equalsIgnoreCase("right")) {
                    red_hole_body.setLinearVelocity(0, 7f / speedRatio13);
                    if (red_hole_body.getPosition().y > 7.3f) {
                        redDirection = "left";
                    }
                } else {
                    red_hole_body.setLinearVelocity(0, -0.6f);
                    if (red_hole_body.getPosition().y < 0.6f) {
                        redDirection = "right";
                    }
                }

                // Green moves right at 4/speedRatio13 until x passes 4, then back at a fixed 0.6
                // units per second until x is below 0.6.
                if (greenDirection.equalsIgnoreCase("up")) {
                    green_hole_body.setLinearVelocity(4f / speedRatio13, 0);
                    if (green_hole_body.getPosition().x > 4f) {
                        greenDirection = "down";
                    }
                } else {
                    green_hole_body.setLinearVelocity(-0.6f, 0);
                    if (green_hole_body.getPosition().x < 0.6f) {
                        greenDirection = "up";
                    }
                }
            } else if (level == 3) {
                // Level 3: red moves diagonally at (4, -7.2)/speedRatio13 until x passes 4.2, then
                // at (-4.1, 7.2)/speedRatio13 until y passes 7.2. In hard_slow the first leg is
                // (0.4, -0.72) units per second.
                if (redDirection.equalsIgnoreCase("top-right")) {
                    red_hole_body.setLinearVelocity(4f / speedRatio13, -7.2f / speedRatio13);
                    if (red_hole_body.getPosition().x > 4.2f) {
                        redDirection = "bottom-left";
                    }
                } else {
                    red_hole_body.setLinearVelocity(-4.1f / speedRatio13, 7.2f / speedRatio13);
                    if (red_hole_body.getPosition().y > 7.2f) {
                        redDirection = "top-right";
                    }
                }

                // Any value other than "bottom-right", including the one the constructor sets,
                // takes the rising leg (4.1, 7.2)/speedRatio13 until y passes 7.2. The falling leg
                // then runs until y drops below 0.8.
                if (greenDirection.equalsIgnoreCase("bottom-right")) {
                    green_hole_body.setLinearVelocity(-4.1f / speedRatio13, -7.2f / speedRatio13);
                    if (green_hole_body.getPosition().y < 0.8f) {
                        greenDirection = "top-left";
                    }
                } else {
                    green_hole_body.setLinearVelocity(4.1f / speedRatio13, 7.2f / speedRatio13);
                    if (green_hole_body.getPosition().y > 7.2f) {
                        greenDirection = "bottom-right";
                    }
                }

                // Blue moves right at 4/speedRatio13 until x passes 4.1, then left at a fixed 0.6
                // units per second until x is below 0.8.
                if (blueDirection.equalsIgnoreCase("up")) {
                    blue_hole_body.setLinearVelocity(4f / speedRatio13, 0);
                    if (blue_hole_body.getPosition().x > 4.1f) {
                        blueDirection = "down";
                    }
                } else {
                    blue_hole_body.setLinearVelocity(-0.6f, 0);
                    if (blue_hole_body.getPosition().x < 0.8f) {
                        blueDirection = "up";
                    }
                }
            } else if (level == 4 || level == 5) {

                // The direction is re-rolled only after more than 80 frames. redRand is an int in
                // 10..100. The values 10, 60 and 100 match neither branch, so the old velocity and
                // the counter carry on to the next frame.
                int redRand = 0;
                if (redMoveFrames > 80)
                    redRand = MathUtils.random(10, 100);

                if (redRand > 10 && redRand < 60) {
                    redMoveY = MathUtils.random(30, 770);
                    redMoveX = MathUtils.random(30, 450);
                    redMoveFrames = 0;
                    System.out.println("time--" + redMoveX + " " + redMoveY);
                } else if (redRand > 60 && redRand < 100) {
                    redMoveY = -MathUtils.random(30, 770);
                    redMoveX = -MathUtils.random(30, 450);
                    redMoveFrames = 0;
                }
                // redRand values 11 to 59 pick a new up-right velocity and 61 to 99 a down-left
                // one. In hard_slow the magnitudes range from 0.03 to 0.45 horizontally and 0.03
                // to 0.77 vertically, since for example 450/1000 is 0.45.
                red_hole_body.setLinearVelocity(redMoveX / speedRatio45, redMoveY / speedRatio45);
                redMoveFrames++;

                int greenRand = 0;
                if (greenMoveFrames > 80)
                    greenRand = MathUtils.random(10, 100);

                if (greenRand > 10 && greenRand < 60) {
                    // For green the signs are swapped: 11 to 59 gives down-left and 61 to 99 gives
                    // up-right, both scaled by 1.5. A pick of 300 in x gives 300 × 1.5 / 880 ≈
                    // 0.51 units per second in the fast mode.
                    greenMoveY = -MathUtils.random(28.7f, 770.5f) * 1.5f;
                    greenMoveX = -MathUtils.random(28.7f, 450.7f) * 1.5f;
                    greenMoveFrames = 0;
                } else if (greenRand > 60 && greenRand < 100) {
                    greenMoveY = MathUtils.random(28.7f, 770.5f) * 1.5f;
                    greenMoveX = MathUtils.random(28.7f, 450.7f) * 1.5f;
                    greenMoveFrames = 0;
                }
                green_hole_body.setLinearVelocity(greenMoveX / speedRatio45, greenMoveY / speedRatio45);
                greenMoveFrames++;

                if (level == 5) {
                    int blueRand = 0;
                    if (blueMoveFrames > 80)
                        blueRand = MathUtils.random(10, 100);

                    if (blueRand > 10 && blueRand < 60) {
                        // Blue moves only on level 5, with x scaled by 1.3 and y by 1.2 before the
                        // same division.
                        blueMoveY = -MathUtils.random(32.2f, 760.5f) * 1.2f;
                        blueMoveX = -MathUtils.random(32.2f, 430.2f) * 1.3f;
                        blueMoveFrames = 0;
                    } else if (blueRand > 60 && blueRand < 100) {
                        blueMoveY = MathUtils.random(32.2f, 760.5f) * 1.2f;
                        blueMoveX = MathUtils.random(32.2f, 430.2f) * 1.3f;
                        blueMoveFrames = 0;
                    }
                    blue_hole_body.setLinearVelocity(blueMoveX / speedRatio45, blueMoveY / speedRatio45);
                    blueMoveFrames++;
                }

            }

        } else if (state == STATE.RESTART) {
            // Reloads the same level and type. state goes back to PAUSE so this branch does not
            // run again on the next frame.
            myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, level, type));
            state = STATE.PAUSE;

        } else if (state == STATE.MENU) {
            // Returns to the hard level list and resets state to PAUSE in the same way.
            myBallGame.setScreen(new HardLevelScreen(myBallGame, actionResolver, level));
            state = STATE.PAUSE;

        } else if (state == STATE.NEXT) {
            System.out.println("level--" + level + " " + type);
            actionResolver.displayLoading();
            // "where" defaults to "level". The first NEXT that finds it changes it to "home" and
            // flushes, so later NEXT frames skip the dialog here.
            if (rateus_prefs.getString("where", "level").equalsIgnoreCase("level")) {
                rateus_prefs.putString("where", "home");
                rateus_prefs.flush();
                actionResolver.rateUsDialog();
            }
            // After hard_slow level 6, type becomes "hard_speedy" and level becomes 0. The next
            // test then fails, so control reaches the else branch with type hard_speedy, which
            // unlocks "level7LockState" and sets the screen to level 0 + 1 of hard_speedy.
            if (level == 6 && type.equalsIgnoreCase("hard_slow")) {
                type = "hard_speedy";
                level = 0;
                myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 1, type));

            }
            if (level == 6 && type.equalsIgnoreCase("hard_speedy")) {
                // Finishing hard_speedy level 6 moves to level 1 of the easy type and unlocks
                // nothing here.
                myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 1, "easy"));


            } else {
                // Lock keys: hard_slow level n unlocks "level(n+1)LockState", while other types
                // use n + 7. Finishing hard_speedy level 2 therefore unlocks "level9LockState",
                // and each speedy level n is stored under key n + 6.
                if (type.equalsIgnoreCase("hard_slow")) {
                    prefs.putBoolean("level" + (level + 1) + "LockState", false);
                } else {
                    prefs.putBoolean("level" + (level + 7) + "LockState", false);
                }
                prefs.flush();
                myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, (level + 1), type));
            }
            // Reset so this branch runs once, even though setScreen has already been called.
            state = STATE.PAUSE;

        } else {
            // to stop motion of ball each and hole
            for (int i = 0; i < red_ball_bodies.size(); i++) {
                // Used for PAUSE and GAMEOVER. No impulse is applied, and zeroing velocities every
                // frame stops the world step from carrying motion over while the sprites stay on
                // their bodies.
                red_ball_bodies.get(i).setLinearVelocity(0, 0);
                red_ball_sprites.get(i).setPosition(red_ball_bodies.get(i).getPosition().x - red_ball_sprites.get(i).getWidth() / 2, red_ball_bodies.get(i).getPosition().y - red_ball_sprites.get(i).getHeight() / 2);
            }
            if (green_ball_bodies != null) {
                for (int i = 0; i < green_ball_bodies.size(); i++) {
                    green_ball_bodies.get(i).setLinearVelocity(0, 0);
                    green_ball_sprites.get(i).setPosition(green_ball_bodies.get(i).getPosition().x - green_ball_sprites.get(i).getWidth() / 2, green_ball_bodies.get(i).getPosition().y - green_ball_sprites.get(i).getHeight() / 2);
                }
            }
            if (blue_ball_bodies != null) {
                for (int i = 0; i < blue_ball_bodies.size(); i++) {
                    blue_ball_bodies.get(i).setLinearVelocity(0, 0);
                    blue_ball_sprites.get(i).setPosition(blue_ball_bodies.get(i).getPosition().x - blue_ball_sprites.get(i).getWidth() / 2, blue_ball_bodies.get(i).getPosition().y - blue_ball_sprites.get(i).getHeight() / 2);
                }
            }
            // The holes are frozen too. The blue hole exists only when map layer 2 has a third
            // object.
            red_hole_body.setLinearVelocity(0, 0);
            green_hole_body.setLinearVelocity(0, 0);
            if (blue_hole_body != null)
                blue_hole_body.setLinearVelocity(0, 0);
        }

        // Level 6 rotation sits outside the state branch, so it runs in every state, pause
        // included. The angle drops by frame time divided by speedRatio6 each frame: about 0.5
        // radians per second clockwise in hard_slow (divisor 2) and about 0.83 with the fast
        // divisor 1.2. setTransform is used because these holes are static bodies.
        if (level == 6) {
            red_hole_body.setTransform(red_hole_body.getPosition(), red_hole_body.getAngle() - Gdx.graphics.getDeltaTime() / speedRatio6);
            red_hole_sprite.setRotation((float) Math.toDegrees(red_hole_body.getAngle()));
            System.out.println("TimeUtils--" + time + " " + timeDelayGreen);
            time++;
            // Green starts after timeDelayGreen frames since construction (240 slow, 140 fast),
            // and the same frame opens the blue gate.
            if (startGreen && time > timeDelayGreen) {
                green_hole_body.setTransform(green_hole_body.getPosition(), green_hole_body.getAngle() - Gdx.graphics.getDeltaTime() / speedRatio6);
                green_hole_sprite.setRotation((float) Math.toDegrees(green_hole_body.getAngle()));
                startGreen = false;
                blue = "start";
            } else if (!startGreen) {
                green_hole_body.setTransform(green_hole_body.getPosition(), green_hole_body.getAngle() - Gdx.graphics.getDeltaTime() / speedRatio6);
                green_hole_sprite.setRotation((float) Math.toDegrees(green_hole_body.getAngle()));
            }
            if (blue.equalsIgnoreCase("start")) {
                // Blue's delay is counted from construction too, so it starts 250 frames after
                // green when slow (490 − 240) and 150 frames after when fast (290 − 140).
                if (startBlue && time > timeDelayBlue) {
                    blue_hole_body.setTransform(blue_hole_body.getPosition(), blue_hole_body.getAngle() - Gdx.graphics.getDeltaTime() / speedRatio6);
                    blue_hole_sprite.setRotation((float) Math.toDegrees(blue_hole_body.getAngle()));
                    startBlue = false;
                } else if (!startBlue) {
                    blue_hole_body.setTransform(blue_hole_body.getPosition(), blue_hole_body.getAngle() - Gdx.graphics.getDeltaTime() / speedRatio6);
                    blue_hole_sprite.setRotation((float) Math.toDegrees(blue_hole_body.getAngle()));

                }
            }
        }

        if (level == 6) {
            // On level 6 the sprite corner sits on the body position, matching drawHoleFromJson.
            // The other levels centre the sprite on the body.
            red_hole_sprite.setPosition(red_hole_body.getPosition().x, red_hole_body.getPosition().y);
            if (green_hole_sprite != null)
                green_hole_sprite.setPosition(green_hole_body.getPosition().x, green_hole_body.getPosition().y);
            if (blue_hole_sprite != null)
                blue_hole_sprite.setPosition(blue_hole_body.getPosition().x, blue_hole_body.getPosition().y);
        } else {
            red_hole_sprite.setPosition(red_hole_body.getPosition().x - red_hole_sprite.getWidth() / 2, red_hole_body.getPosition().y - red_hole_sprite.getHeight() / 2);
            if (green_hole_sprite != null)
                green_hole_sprite.setPosition(green_hole_body.getPosition().x - green_hole_sprite.getWidth() / 2, green_hole_body.getPosition().y - green_hole_sprite.getHeight() / 2);
            if (blue_hole_sprite != null)
                blue_hole_sprite.setPosition(blue_hole_body.getPosition().x - blue_hole_sprite.getWidth() / 2, blue_hole_body.getPosition().y - blue_hole_sprite.getHeight() / 2);
        }

        // The view is cleared to white before the map is drawn.
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // render wall shape on tilemap coordinates
        tiledMapRenderer.setView(tilemapCamera);
        // The map is drawn first with the pixel camera, so every sprite drawn afterwards appears
        // on top of it.
        tiledMapRenderer.render();

        // The batch uses the world camera, so sprite coordinates in world units line up with the
        // bodies.
        batch.setProjectionMatrix(camera.combined);
        batch.begin();

        // Holes are drawn first so balls, including sinking ones, appear over them. Passing origin
        // and rotation lets the level 6 holes show their turning.
        batch.draw(red_hole_sprite, red_hole_sprite.getX(), red_hole_sprite.getY(), red_hole_sprite.getOriginX(), red_hole_sprite.getOriginY(), red_hole_sprite.getWidth(), red_hole_sprite.getHeight(), red_hole_sprite.getScaleX(), red_hole_sprite.getScaleY(), red_hole_sprite.getRotation());
        if (green_hole_sprite != null)
            batch.draw(green_hole_sprite, green_hole_sprite.getX(), green_hole_sprite.getY(), green_hole_sprite.getOriginX(), green_hole_sprite.getOriginY(), green_hole_sprite.getWidth(), green_hole_sprite.getHeight(), green_hole_sprite.getScaleX(), green_hole_sprite.getScaleY(), green_hole_sprite.getRotation());
        if (blue_hole_sprite != null)
            batch.draw(blue_hole_sprite, blue_hole_sprite.getX(), blue_hole_sprite.getY(), blue_hole_sprite.getOriginX(), blue_hole_sprite.getOriginY(), blue_hole_sprite.getWidth(), blue_hole_sprite.getHeight(), blue_hole_sprite.getScaleX(), blue_hole_sprite.getScaleY(), blue_hole_sprite.getRotation());

        // Sinking red balls come from the contact list and are drawn before the live red balls.
        for (int k = 0; k < redContactBalls.size(); k++) {
            batch.draw(redContactBalls.get(k).getContactSprite(), redContactBalls.get(k).getContactSprite().getX(), redContactBalls.get(k).getContactSprite().getY(), redContactBalls.get(k).getContactSprite().getOriginX(), redContactBalls.get(k).getContactSprite().getOriginY(), redContactBalls.get(k).getContactSprite().getWidth(), redContactBalls.get(k).getContactSprite().getHeight(), redContactBalls.get(k).getContactSprite().getScaleX(), redContactBalls.get(k).getContactSprite().getScaleY(), redContactBalls.get(k).getContactSprite().getRotation());
        }
        for (int i = 0; i < red_ball_bodies.size(); i++) {
            batch.draw(red_ball_sprites.get(i), red_ball_sprites.get(i).getX(), red_ball_sprites.get(i).getY(), red_ball_sprites.get(i).getOriginX(), red_ball_sprites.get(i).getOriginY(), red_ball_sprites.get(i).getWidth(), red_ball_sprites.get(i).getHeight(), red_ball_sprites.get(i).getScaleX(), red_ball_sprites.get(i).getScaleY(), red_ball_sprites.get(i).getRotation());
        }

        //green_ball
        if (green_hole_sprite != null) {
            // Green balls are drawn only when a green hole sprite exists. greenContactBalls exists
            // because drawGreenBalls runs on every level.
            for (int k = 0; k < greenContactBalls.size(); k++) {
                batch.draw(greenContactBalls.get(k).getContactSprite(), greenContactBalls.get(k).getContactSprite().getX(), greenContactBalls.get(k).getContactSprite().getY(), greenContactBalls.get(k).getContactSprite().getOriginX(), greenContactBalls.get(k).getContactSprite().getOriginY(), greenContactBalls.get(k).getContactSprite().getWidth(), greenContactBalls.get(k).getContactSprite().getHeight(), greenContactBalls.get(k).getContactSprite().getScaleX(), greenContactBalls.get(k).getContactSprite().getScaleY(), greenContactBalls.get(k).getContactSprite().getRotation());
            }
            for (int i = 0; i < green_ball_bodies.size(); i++) {
                batch.draw(green_ball_sprites.get(i), green_ball_sprites.get(i).getX(), green_ball_sprites.get(i).getY(), green_ball_sprites.get(i).getOriginX(), green_ball_sprites.get(i).getOriginY(), green_ball_sprites.get(i).getWidth(), green_ball_sprites.get(i).getHeight(), green_ball_sprites.get(i).getScaleX(), green_ball_sprites.get(i).getScaleY(), green_ball_sprites.get(i).getRotation());
            }
        }

        // blue_ball
        if (blue_hole_sprite != null) {
            // Blue balls, sinking and live, are drawn only when a blue hole sprite exists.
            for (int k = 0; k < blueContactBalls.size(); k++) {
                batch.draw(blueContactBalls.get(k).getContactSprite(), blueContactBalls.get(k).getContactSprite().getX(), blueContactBalls.get(k).getContactSprite().getY(), blueContactBalls.get(k).getContactSprite().getOriginX(), blueContactBalls.get(k).getContactSprite().getOriginY(), blueContactBalls.get(k).getContactSprite().getWidth(), blueContactBalls.get(k).getContactSprite().getHeight(), blueContactBalls.get(k).getContactSprite().getScaleX(), blueContactBalls.get(k).getContactSprite().getScaleY(), blueContactBalls.get(k).getContactSprite().getRotation());
            }
            for (int i = 0; i < blue_ball_bodies.size(); i++) {
                batch.draw(blue_ball_sprites.get(i), blue_ball_sprites.get(i).getX(), blue_ball_sprites.get(i).getY(), blue_ball_sprites.get(i).getOriginX(), blue_ball_sprites.get(i).getOriginY(), blue_ball_sprites.get(i).getWidth(), blue_ball_sprites.get(i).getHeight(), blue_ball_sprites.get(i).getScaleX(), blue_ball_sprites.get(i).getScaleY(), blue_ball_sprites.get(i).getRotation());
            }
        }

        // The overlay is drawn while "Launch" is true, which is the default, and it is drawn last
        // so it covers the whole view. touchDown sets it to false and flushes it.
        if (launch_prefs.getBoolean("Launch", true)) {
            batch.draw(msg_sprite, msg_sprite.getX(), msg_sprite.getY(), msg_sprite.getWidth(), msg_sprite.getHeight());
        }
        batch.end();

    }

    @Override
    public void dispose() {
        // The live red bodies are destroyed first, then world.dispose releases every body still in
        // the world. After that the batch, the map, the renderers and the overlay and hole
        // textures are freed.
        for (Body body : red_ball_bodies) {
            world.destroyBody(body);

        }
        world.dispose();
        batch.dispose();
        tiledMap.dispose();
        tiledMapRenderer.dispose();
        box2DDebugRenderer.dispose();
        msg_sprite.getTexture().dispose();
        red_hole_sprite.getTexture().dispose();
        if (green_hole_sprite != null)
            green_hole_sprite.getTexture().dispose();
        if (blue_hole_sprite != null)
            blue_hole_sprite.getTexture().dispose();
        super.dispose();
    }

    /**
     * Called from inside world.step for each fixture pair that starts touching. Fixture order A/B
     * is arbitrary, so every test checks both orders. A ball touching its own colour's hole is
     * marked as a right-hole ball, and one touching another colour's hole is marked wrong. Either
     * way it leaves the live lists at the same index in both, and removing it also means later
     * contacts of that body match nothing, so it is never queued twice.
     */
    @Override
    public void beginContact(Contact contact) {

        // when red ball contact with red hole
        for (int k = 0; k < red_ball_bodies.size(); k++) {
            if ((contact.getFixtureB().getBody() == red_ball_bodies.get(k) && contact.getFixtureA().getBody() == red_hole_body) || (contact.getFixtureA().getBody() == red_ball_bodies.get(k) && contact.getFixtureB().getBody() == red_hole_body)) {

                ContactObject contactData = new ContactObject();
                red_ball_bodies.get(k).setLinearVelocity(0, 0);
                contactData.setContactBody(red_ball_bodies.get(k));
                contactData.setContactSprite(red_ball_sprites.get(k));
                contactData.setContactWithWrongHole(false);
                redContactBalls.add(contactData);
                red_ball_bodies.remove(k);
                red_ball_sprites.remove(k);

                // Stops the scan: the list has just shifted, and one contact involves at most one
                // red ball.
                break;
            } else if ((contact.getFixtureB().getBody() == red_ball_bodies.get(k) && (contact.getFixtureA().getBody() == green_hole_body || contact.getFixtureA().getBody() == blue_hole_body)) || (contact.getFixtureA().getBody() == red_ball_bodies.get(k) && (contact.getFixtureB().getBody() == green_hole_body || contact.getFixtureB().getBody() == blue_hole_body))) {
                ContactObject contactData = new ContactObject();
                red_ball_bodies.get(k).setLinearVelocity(0, 0);
                contactData.setContactBody(red_ball_bodies.get(k));
                contactData.setContactSprite(red_ball_sprites.get(k));
                contactData.setContactWithWrongHole(true);
                redContactBalls.add(contactData);
                red_ball_bodies.remove(k);
                red_ball_sprites.remove(k);
                break;
            }
        }
        // Green is tested in the same way, against the red and blue holes for a wrong-hole
        // contact.
        if (green_ball_bodies != null) {
            // Green_ball
            for (int k = 0; k < green_ball_bodies.size(); k++) {
                if ((contact.getFixtureB().getBody() == green_ball_bodies.get(k) && contact.getFixtureA().getBody() == green_hole_body) || (contact.getFixtureA().getBody() == green_ball_bodies.get(k) && contact.getFixtureB().getBody() == green_hole_body)) {
                    ContactObject contactData = new ContactObject();
                    green_ball_bodies.get(k).setLinearVelocity(0, 0);
                    contactData.setContactBody(green_ball_bodies.get(k));
                    contactData.setContactSprite(green_ball_sprites.get(k));
                    contactData.setContactWithWrongHole(false);
                    greenContactBalls.add(contactData);
                    green_ball_bodies.remove(k);
                    green_ball_sprites.remove(k);

                    break;
                } else if ((contact.getFixtureB().getBody() == green_ball_bodies.get(k) && (contact.getFixtureA().getBody() == red_hole_body || contact.getFixtureA().getBody() == blue_hole_body)) || (contact.getFixtureA().getBody() == green_ball_bodies.get(k) && (contact.getFixtureB().getBody() == red_hole_body || contact.getFixtureB().getBody() == blue_hole_body))) {
                    ContactObject contactData = new ContactObject();
                    green_ball_bodies.get(k).setLinearVelocity(0, 0);
                    contactData.setContactBody(green_ball_bodies.get(k));
                    contactData.setContactSprite(green_ball_sprites.get(k));
                    contactData.setContactWithWrongHole(true);
                    greenContactBalls.add(contactData);
                    green_ball_bodies.remove(k);
                    green_ball_sprites.remove(k);

                    break;
                }
            }
        }
        // Blue is tested in the same way. This block is skipped on levels whose blue list is null.
        if (blue_ball_bodies != null) {
            // Blue ball
            for (int k = 0; k < blue_ball_bodies.size(); k++) {
                if ((contact.getFixtureB().getBody() == blue_ball_bodies.get(k) && contact.getFixtureA().getBody() == blue_hole_body) || (contact.getFixtureA().getBody() == blue_ball_bodies.get(k) && contact.getFixtureB().getBody() == blue_hole_body)) {
                    ContactObject contactData = new ContactObject();
                    blue_ball_bodies.get(k).setLinearVelocity(0, 0);
                    contactData.setContactBody(blue_ball_bodies.get(k));
                    contactData.setContactSprite(blue_ball_sprites.get(k));
                    contactData.setContactWithWrongHole(false);
                    blueContactBalls.add(contactData);
                    blue_ball_bodies.remove(k);
                    blue_ball_sprites.remove(k);

                    break;
                } else if ((contact.getFixtureB().getBody() == blue_ball_bodies.get(k) && (contact.getFixtureA().getBody() == red_hole_body || contact.getFixtureA().getBody() == green_hole_body)) || (contact.getFixtureA().getBody() == blue_ball_bodies.get(k) && (contact.getFixtureB().getBody() == red_hole_body || contact.getFixtureB().getBody() == green_hole_body))) {
                    ContactObject contactData = new ContactObject();
                    blue_ball_bodies.get(k).setLinearVelocity(0, 0);
                    contactData.setContactBody(blue_ball_bodies.get(k));
                    contactData.setContactSprite(blue_ball_sprites.get(k));
                    contactData.setContactWithWrongHole(true);
                    blueContactBalls.add(contactData);
                    blue_ball_bodies.remove(k);
                    blue_ball_sprites.remove(k);

                    break;
                }
            }
        }
    }

    /**
     * A queued ball keeps sinking even if its body slides off the hole, because nothing happens
     * when a contact ends.
     */
    @Override
    public void endContact(Contact contact) {
    }

    /**
     * Empty: contacts are not changed before they are solved.
     */
    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {

    }

    /**
     * Empty: impulses after solving are not used.
     */
    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }

    /**
     * Taps are ignored while the loading overlay is visible. The first tap with "Launch" still
     * true only clears and saves that flag, without starting play. After that, a tap in PAUSE
     * shows or loads an interstitial, starts play and starts the timer, and during a run (flag 1)
     * a tap opens the pause dialog. Returns true so the tap counts as handled.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (!actionResolver.checkLoadingVisible()) {
            if (launch_prefs.getBoolean("Launch", true)) {
                launch_prefs.putBoolean("Launch", false);
                launch_prefs.flush();
            } else if (state == STATE.PAUSE) {
                actionResolver.showOrLoadInterstitial();
                state = STATE.PLAY;
                flag = 1;
                actionResolver.startTimer();
            } else if (flag == 1) {
                actionResolver.showPauseDialog();
            }

        }
        return true;
    }

    @Override
    public boolean keyDown(int keycode) {
        // The back key stops the timer and goes to the hard level list. Any other key returns
        // false and is left unhandled.
        if (keycode == Input.Keys.BACK) {
            actionResolver.stopTimer();
            myBallGame.setScreen(new HardLevelScreen(myBallGame, actionResolver, level));
            return true;
        }
        return false;
    }

    /**
     * PLAY runs the physics and the hole motion. RESTART, MENU and NEXT are acted on once in draw
     * and then reset to PAUSE. PAUSE and GAMEOVER both take the frozen branch.
     */
    public enum STATE {
        PAUSE, PLAY, RESTART, MENU, NEXT, GAMEOVER
    }
}

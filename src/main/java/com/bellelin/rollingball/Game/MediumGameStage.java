/*
 * Runs one medium-difficulty level of a tilt-to-roll ball game. The constructor loads a Tiled map
 * chosen by level number and builds walls, holes and coloured balls in a Box2D world. Each frame,
 * draw() steps the physics, pushes every free ball by the accelerometer and renders the map, holes
 * and balls. Box2D reports new touches through beginContact, which moves a ball from its colour's
 * live lists into a sinking list and marks whether the hole was its own. draw() then shrinks and
 * destroys sinking balls, and either spawns replacements or shows the completion dialog, while the
 * static state set by touches and dialogs picks what each frame does.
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
import com.bellelin.rollingball.Screen.MediumLevelScreen;

import java.util.ArrayList;

/**
 * The stage registers itself as the world's contact listener and as the input processor in the
 * constructor, so physics contacts, touches and keys all arrive on this one object and share its
 * lists.
 */
public class MediumGameStage extends Stage implements ContactListener, InputProcessor {
    /*==============================Game All Level Global_Variable========*/
    public static int flag=0;
    /**
     * Holes get category WORLD_ENTITY and mask PHYSICS_ENTITY, so a hole fixture only collides
     * with fixtures whose category includes bit 0x1.
     */
    public static short PHYSICS_ENTITY = 0x1;
    public static short WORLD_ENTITY = 0x1 << 1;
    /**
     * Static and public, so code outside this class can set it. Nothing in this class sets
     * RESTART, MENU or NEXT, yet draw() acts on each of them.
     */
    public static STATE state=STATE.PAUSE;
    /**
     * Balls that touched a hole and are shrinking away. The red list is created in the
     * constructor; the green and blue lists are created only by drawGreenBalls and drawBlueBalls,
     * so they stay null on levels that have no ball of that colour.
     */
    ArrayList<ContactObject> redContactBalls;
    ArrayList<ContactObject> greenContactBalls;
    ArrayList<ContactObject> blueContactBalls;
    /*=============================================================*/
    MyBallGame myBallGame;
    ActionResolver actionResolver;
    /**
     * Pixel-unit camera used only for the tile map, while camera below works in world units
     * (pixels divided by PIXELS_TO_METERS). Both cover the same screen area.
     */
    private OrthographicCamera tilemapCamera;
    Box2DDebugRenderer box2DDebugRenderer;
    /*==============================Global_Variable========*/
    World world;
    private SpriteBatch batch;
    private OrthogonalTiledMapRenderer tiledMapRenderer;
    private OrthographicCamera camera;
    private TiledMap tiledMap;
    /**
     * Each body list is parallel to the sprite list of the same colour: index i in one matches
     * index i in the other, so every add and remove touches both lists together. Green and blue
     * lists stay null until their draw method runs.
     */
    private ArrayList<Body> red_ball_bodies;
    private ArrayList<Body> green_ball_bodies;
    private ArrayList<Body> blue_ball_bodies;
    private ArrayList<Sprite> red_ball_sprites;
    private ArrayList<Sprite> green_ball_sprites;
    private ArrayList<Sprite> blue_ball_sprites;
    /**
     * Filled by drawHole from the hole layer's object order: the first object becomes the red
     * hole, the second green and the third blue. A colour whose object is absent keeps null
     * fields, and draw() checks the green and blue sprites for null.
     */
    private Sprite red_hole_sprite;
    private Body red_hole_body;
    private Sprite green_hole_sprite;
    private Body green_hole_body;
    private Sprite blue_hole_sprite;
    private Body blue_hole_body;
    /**
     * Picks the map file, which ball layers are loaded, which lists the completion checks consult,
     * and the stronger green impulse on level 8.
     */
    int level;
    Sprite msg_sprite;
    /**
     * Holds the per-level "levelNLockState" flags that the NEXT branch writes; launch_prefs holds
     * the first-run "Launch" flag and rateus_prefs the "where" key for the one-time rating prompt.
     */
    private final Preferences prefs;
    Preferences launch_prefs;
    Preferences rateus_prefs;

    public MediumGameStage(MyBallGame game, ActionResolver actionResolver, int level) {
        this.myBallGame = game;
        this.actionResolver = actionResolver;
        this.level = level;
        // The statics outlive the previous stage, so a new level must start paused with the pause
        // dialog disabled.
        state = STATE.PAUSE;
        flag=0;

        actionResolver.makeAdInvisible();
        // The loading indicator stays up until the first draw() calls removeLoading, and touchDown
        // ignores touches while it is visible.
        actionResolver.displayLoading();

        // The world must exist before the camera, holes and balls are built, because they all
        // create bodies in it.
        world = WorldUtils.createWorld();
        setupCamera();
        batch = new SpriteBatch();
        box2DDebugRenderer = new Box2DDebugRenderer();
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);

        prefs = Gdx.app.getPreferences("MediumLevelState");
        launch_prefs = Gdx.app.getPreferences("LaunchPrefs");
        rateus_prefs=Gdx.app.getPreferences("RateUsCount");
        tilemapCamera = new OrthographicCamera();
        tilemapCamera.setToOrtho(false, Constants.VIEWPORT_WIDTH, Constants.VIEWPORT_HEIGHT);
        tilemapCamera.update();
        // For example, level 3 loads "levels/medium_level3.tmx".
        tiledMap = new TmxMapLoader().load("levels/medium_level"+level+".tmx");

        tiledMapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        // Set before any world.step, so the first ball-to-hole touch already reaches beginContact.
        world.setContactListener(this);

        // Only the red sinking list is created here; it must exist before draw() runs because red
        // balls are present on every level.
        redContactBalls = new ArrayList<ContactObject>();
        drawMsg();
        WorldUtils.drawWallsObjects(tiledMap);
        drawHole("static");

        // Layer 3 holds red ball positions, layer 4 green and layer 5 blue: level 1 has only red,
        // levels 2 to 4 add green, and level 5 and above add blue.
        drawRedBalls();
        if (level > 1) {
            drawGreenBalls();
        }
        if (level > 4) {
            drawBlueBalls();
        }
    }

    /*=================Draw Sprite===========*/
    private void drawMsg() {
        // The overlay is sized in world units because it is drawn by the batch that uses the
        // world-unit camera, so it fills the whole viewport.
        msg_sprite = new Sprite(new Texture("levels/images/taptostart.png"));
        msg_sprite.setPosition(0, 0);
        msg_sprite.setSize(Constants.VIEWPORT_WIDTH / Constants.PIXELS_TO_METERS, Constants.VIEWPORT_HEIGHT / Constants.PIXELS_TO_METERS);
    }

    private void drawBlueBalls() {
        // Creates its own sinking list together with the body and sprite lists, so a non-null
        // blue_ball_bodies also means blueContactBalls is usable.
        blueContactBalls = new ArrayList<ContactObject>();
        blue_ball_bodies = new ArrayList<Body>();
        blue_ball_sprites = new ArrayList<Sprite>();
        for (MapObject object : tiledMap.getLayers().get(5).getObjects().getByType(EllipseMapObject.class)) {
            Ellipse ellipse = ((EllipseMapObject) object).getEllipse();
            // Uses the far corner of the ellipse bounds, not its centre: an ellipse at x=100 with
            // width 40 places the ball at 140 / PIXELS_TO_METERS.
            Vector2 ball_pos = new Vector2((ellipse.x + ellipse.width) / Constants.PIXELS_TO_METERS, (ellipse.y + ellipse.height) / Constants.PIXELS_TO_METERS);
            Ball dball = WorldUtils.drawBall(ball_pos.x, ball_pos.y, "dball", "blue_ball", actionResolver);
            blue_ball_bodies.add(dball.getBallBody());
            blue_ball_sprites.add(dball.getBallSprite());
        }
    }

    private void drawGreenBalls() {
        greenContactBalls = new ArrayList<ContactObject>();
        green_ball_bodies = new ArrayList<Body>();
        green_ball_sprites = new ArrayList<Sprite>();
        for (MapObject object : tiledMap.getLayers().get(4).getObjects().getByType(EllipseMapObject.class)) {
            Ellipse ellipse = ((EllipseMapObject) object).getEllipse();
            Vector2 ball_pos = new Vector2((ellipse.x + ellipse.width) / Constants.PIXELS_TO_METERS, (ellipse.y + ellipse.height) / Constants.PIXELS_TO_METERS);
            Ball dball = WorldUtils.drawBall(ball_pos.x, ball_pos.y, "dball", "green_ball", actionResolver);
            green_ball_bodies.add(dball.getBallBody());
            green_ball_sprites.add(dball.getBallSprite());
        }
    }

    private void drawRedBalls() {
        red_ball_bodies = new ArrayList<Body>();
        red_ball_sprites = new ArrayList<Sprite>();
        for (MapObject object : tiledMap.getLayers().get(3).getObjects().getByType(EllipseMapObject.class)) {
            Ellipse ellipse = ((EllipseMapObject) object).getEllipse();
            Vector2 ball_pos = new Vector2((ellipse.x + ellipse.width) / Constants.PIXELS_TO_METERS, (ellipse.y + ellipse.height) / Constants.PIXELS_TO_METERS);
            Ball dball = WorldUtils.drawBall(ball_pos.x, ball_pos.y, "dball", "red_ball", actionResolver);
            red_ball_bodies.add(dball.getBallBody());
            red_ball_sprites.add(dball.getBallSprite());
        }
    }

    /**
     * Builds one circular body and sprite for each ellipse in map layer 2. Only the argument
     * "static" (any case) gives static bodies; every other value gives dynamic ones, and the
     * constructor passes "static".
     */
    private void drawHole(String type) {
        BodyDef bodyDef = new BodyDef();
        CircleShape circleShape = new CircleShape();
        FixtureDef fixtureDef = new FixtureDef();
        // The body, shape and fixture definitions are reused on every pass; only the sprite is
        // replaced each time.
        Sprite sprite = null;
        for (int i = 0; i < tiledMap.getLayers().get(2).getObjects().getCount(); i++) {
            Ellipse ellipse = tiledMap.getLayers().get(2).getObjects().getByType(EllipseMapObject.class).get(i).getEllipse();
            if (i == 0) {
                sprite = new Sprite(new Texture("levels/images/win_red_hole.png"));
            } else if (i == 1) {
                sprite = new Sprite(new Texture("levels/images/win_green_hole.png"));
            } else if (i == 2) {
                sprite = new Sprite(new Texture("levels/images/win_blue_hole.png"));
            }
            sprite.setPosition((ellipse.x + ellipse.width), (ellipse.y + ellipse.height));
            // The corner position is first set in pixels, then divided into world units. This is
            // only a starting value, because draw() re-centres the sprite on its body every frame.
            sprite.setPosition(sprite.getX() / Constants.PIXELS_TO_METERS, sprite.getY() / Constants.PIXELS_TO_METERS);
            // The texture's pixel size is enlarged by the device ratio before conversion: a
            // 64-pixel texture with a ratio x of 16 becomes 80 / PIXELS_TO_METERS wide.
            sprite.setSize(((sprite.getWidth() + actionResolver.getRatio().x) / Constants.PIXELS_TO_METERS), ((sprite.getHeight() + actionResolver.getRatio().y) / Constants.PIXELS_TO_METERS));
            // Origin at the centre, so rotation and scale act around the hole's middle.
            sprite.setOrigin(sprite.getWidth() / 2, sprite.getHeight() / 2);

            if (type.equalsIgnoreCase("static")) {
                bodyDef.type = BodyDef.BodyType.StaticBody;
            } else {
                bodyDef.type = BodyDef.BodyType.DynamicBody;
            }
            // Unlike the sprite, the body sits at the ellipse centre: x=100 with width 40 gives
            // 120 / PIXELS_TO_METERS.
            bodyDef.position.set((ellipse.x + (ellipse.width / 2)) / Constants.PIXELS_TO_METERS, (ellipse.y + (ellipse.height / 2)) / Constants.PIXELS_TO_METERS);
            Body body = world.createBody(bodyDef);
            // The collision circle is 0.25 world units smaller than the drawn hole, so a ball only
            // reaches the hole fixture once it overlaps the hole's interior.
            circleShape.setRadius((sprite.getWidth() / 2) - 0.25f);
            fixtureDef.shape = circleShape;
            fixtureDef.filter.categoryBits = WORLD_ENTITY;
            fixtureDef.filter.maskBits = PHYSICS_ENTITY;
            // Box2D copies the shape into the fixture, which is why one CircleShape can be reused
            // on every pass and disposed once after the loop.
            body.createFixture(fixtureDef);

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
        circleShape.dispose();
    }

    /**
     * Penalty for a ball that sank in the wrong hole: it adds two balls of the named colour, or
     * ends the game when the board is already full. Example: with 59 live balls two more are
     * added, giving 61; the next wrong hole then finds 61, which is not below 61, and triggers
     * game over.
     */
    private void createRandomBalls(String name) {

        // Any open dialog is closed before new balls appear or the game-over dialog is shown.
        actionResolver.dismissIfOpenDialog();

        int totalBalls;
        // Blue balls are counted only above level 4, the levels where the blue lists exist;
        // sinking balls are not counted.
        if (level>4){
            totalBalls=red_ball_bodies.size()+green_ball_bodies.size()+blue_ball_bodies.size();
        }else{
            totalBalls=red_ball_bodies.size()+green_ball_bodies.size();
        }
        if (totalBalls < 61) {
            for (int i = 0; i < 2; i++) {
                // Random whole-pixel positions, 30 to 450 across and 30 to 770 up, are converted
                // to world units before the ball is created.
                float y = MathUtils.random(30, 770);
                float x = MathUtils.random(30, 450);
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
        }else{
            // Setting flag to 0 stops touches from opening the pause dialog, and GAMEOVER falls
            // into draw()'s final branch, which holds every ball still.
            state =STATE.GAMEOVER;
            flag=0;
            actionResolver.showGameOverDialog();
        }
    }

    public void setupCamera() {
        camera = new OrthographicCamera();
        // Same viewport as tilemapCamera but measured in world units, so sprites positioned from
        // body coordinates line up with the map.
        camera.setToOrtho(false, Constants.VIEWPORT_WIDTH / Constants.PIXELS_TO_METERS, Constants.VIEWPORT_HEIGHT / Constants.PIXELS_TO_METERS);
        camera.update();
    }

    @Override
    public void draw() {
        // Called every frame, so the loading indicator hides on the first frame.
        actionResolver.removeLoading();

        camera.update();
        // The world steps in every state with a fixed TIME_STEP, 6 velocity and 2 position
        // iterations. beginContact runs inside this call, so the lists are already updated before
        // the loops below read them.
        world.step(Constants.TIME_STEP, 6, 2);
        if (state==STATE.PLAY){
            // Each tilt axis is negated and divided by 100: an accelerometer x reading of 5 gives
            // an impulse of -0.05. The impulse is applied every frame, so velocity builds up for
            // as long as the tilt lasts.
            final Vector2 impulse = new Vector2(-(Gdx.input.getAccelerometerX() * 1) / 100, -(Gdx.input.getAccelerometerY() * 1) / 100);
            if (red_ball_bodies.size()>0){
                for (int i = 0; i < red_ball_bodies.size(); i++) {
                    // Applied at the world centre so the push adds no spin, and the true argument
                    // wakes a sleeping body.
                    red_ball_bodies.get(i).applyLinearImpulse(impulse, red_ball_bodies.get(i).getWorldCenter(), true);                /*======for ROtate==*/
                    red_ball_sprites.get(i).setRotation((float) Math.toDegrees(red_ball_bodies.get(i).getAngle()));
                    // The sprite is centred on the body: body position minus half the sprite size,
                    // with the body angle converted from radians to degrees for rotation.
                    red_ball_sprites.get(i).setPosition(red_ball_bodies.get(i).getPosition().x - (red_ball_sprites.get(i).getWidth() / 2), red_ball_bodies.get(i).getPosition().y - (red_ball_sprites.get(i).getHeight() / 2));
                }
            }
            if (green_ball_bodies != null) {
                if (green_ball_bodies.size() > 0) {
                    for (int i = 0; i < green_ball_bodies.size(); i++) {
                        Vector2 greenImpulse ;
                        // On level 8 green balls get 1.7 times the push: the same reading of 5
                        // gives -0.085 instead of -0.05.
                        if (level==8){
                            greenImpulse = new Vector2(-(Gdx.input.getAccelerometerX() * 1.7f) / 100, -(Gdx.input.getAccelerometerY() * 1.7f) / 100);
                        }else{
                            greenImpulse = impulse;
                        }
                        green_ball_bodies.get(i).applyLinearImpulse(greenImpulse, green_ball_bodies.get(i).getWorldCenter(), true);                /*======for ROtate==*/
                        green_ball_sprites.get(i).setRotation((float) Math.toDegrees(green_ball_bodies.get(i).getAngle()));
                        green_ball_sprites.get(i).setPosition(green_ball_bodies.get(i).getPosition().x - (green_ball_sprites.get(i).getWidth() / 2), green_ball_bodies.get(i).getPosition().y - (green_ball_sprites.get(i).getHeight() / 2));
                    }
                }
            }
            if (blue_ball_bodies != null) {
                if (blue_ball_bodies.size() > 0) {
                    for (int i = 0; i < blue_ball_bodies.size(); i++) {
                        blue_ball_bodies.get(i).applyLinearImpulse(impulse, blue_ball_bodies.get(i).getWorldCenter(), true);                /*======for ROtate==*/
                        blue_ball_sprites.get(i).setRotation((float) Math.toDegrees(blue_ball_bodies.get(i).getAngle()));
                        blue_ball_sprites.get(i).setPosition(blue_ball_bodies.get(i).getPosition().x - (blue_ball_sprites.get(i).getWidth() / 2), blue_ball_bodies.get(i).getPosition().y - (blue_ball_sprites.get(i).getHeight() / 2));
                    }
                }
            }

            // Each sinking ball is pinned by zeroing its velocity every frame, while its sprite
            // shrinks by the frame time in both dimensions. At 60 frames per second a sprite 0.5
            // wide loses about 0.0167 per frame and drops below 0.05 after roughly 27 frames.
            for (int i = 0; i < redContactBalls.size(); i++) {
                redContactBalls.get(i).getContactBody().setLinearVelocity(0, 0);
                redContactBalls.get(i).getContactSprite().setPosition(redContactBalls.get(i).getContactBody().getPosition().x - (redContactBalls.get(i).getContactSprite().getWidth() / 2), redContactBalls.get(i).getContactBody().getPosition().y - (redContactBalls.get(i).getContactSprite().getHeight() / 2));
                redContactBalls.get(i).getContactSprite().setSize(redContactBalls.get(i).getContactSprite().getWidth() - (Gdx.graphics.getDeltaTime()), redContactBalls.get(i).getContactSprite().getHeight() - (Gdx.graphics.getDeltaTime()));
                redContactBalls.get(i).getContactSprite().setOrigin(redContactBalls.get(i).getContactSprite().getWidth() / 2, redContactBalls.get(i).getContactSprite().getHeight() / 2);
                if (redContactBalls.get(i).getContactSprite().getWidth() < 0.05f) {
                    // The body is destroyed here, after world.step has returned, rather than in
                    // beginContact, which Box2D calls while the step is still running.
                    world.destroyBody(redContactBalls.get(i).getContactBody());
                    if (redContactBalls.get(i).isContactWithWrongHole()) {
                        redContactBalls.remove(i);
                        // A wrong hole costs the player: the ball leaves the sinking list and two
                        // new red balls appear, or the game ends if the board is full.
                        createRandomBalls("red_ball");
                    } else {
                        // The level is complete when every live list for this level is empty, the
                        // ball being removed is the last one queued and no ball of another colour
                        // is still sinking.
                        if (((level==1)&&(red_ball_bodies.size()==0)&& (i == redContactBalls.size() - 1))||
                            ((level>1)&&(level<5)&&(red_ball_bodies.size()==0&&green_ball_bodies.size()==0&&greenContactBalls.isEmpty())&& (i == redContactBalls.size() - 1))||
                            ((level>4)&&(red_ball_bodies.size() == 0 && green_ball_bodies.size() == 0&& blue_ball_bodies.size() == 0&&greenContactBalls.isEmpty()&&blueContactBalls.isEmpty())&& (i == redContactBalls.size() - 1))){
                                // Clearing flag stops later touches from opening the pause dialog
                                // while the completion dialog is up; state stays PLAY.
                                flag=0;
                                actionResolver.showGameCompleteDialog();
                        }
                        // Removed only after the check, because the check compares i with the last
                        // index while this ball is still in the list.
                        redContactBalls.remove(i);
                    }
                    // The next ball now stands at i, so it is looked at in this same pass.
                    i--;
                }
            }

            if (green_ball_bodies != null) {
                // Guarded by green_ball_bodies because greenContactBalls is created together with
                // it and is null on level 1.
                for (int i = 0; i < greenContactBalls.size(); i++) {
                    greenContactBalls.get(i).getContactBody().setLinearVelocity(0, 0);
                    greenContactBalls.get(i).getContactSprite().setPosition(greenContactBalls.get(i).getContactBody().getPosition().x - (greenContactBalls.get(i).getContactSprite().getWidth() / 2), greenContactBalls.get(i).getContactBody().getPosition().y - (greenContactBalls.get(i).getContactSprite().getHeight() / 2));
                    greenContactBalls.get(i).getContactSprite().setSize(greenContactBalls.get(i).getContactSprite().getWidth() - (Gdx.graphics.getDeltaTime()), greenContactBalls.get(i).getContactSprite().getHeight() - (Gdx.graphics.getDeltaTime()));
                    greenContactBalls.get(i).getContactSprite().setOrigin(greenContactBalls.get(i).getContactSprite().getWidth() / 2, greenContactBalls.get(i).getContactSprite().getHeight() / 2);
                    if (greenContactBalls.get(i).getContactSprite().getWidth() < 0.05f) {
                        world.destroyBody(greenContactBalls.get(i).getContactBody());
                        if (greenContactBalls.get(i).isContactWithWrongHole()) {
                            greenContactBalls.remove(i);
                            createRandomBalls("green_ball");
                        } else {
                            // Same rule as the red check, but here it is red balls that must not
                            // still be sinking. Level 1 is absent because green balls exist only
                            // above level 1.
                            if (((level>1)&&(level<5)&&(red_ball_bodies.size()==0&&green_ball_bodies.size()==0&&redContactBalls.isEmpty())&& (i == greenContactBalls.size() - 1))||
                                    ((level>4)&&(red_ball_bodies.size() == 0 && green_ball_bodies.size() == 0&& blue_ball_bodies.size() == 0&&redContactBalls.isEmpty()&&blueContactBalls.isEmpty())&& (i == greenContactBalls.size() - 1))){
                                flag=0;
                                actionResolver.showGameCompleteDialog();
                            }
                            greenContactBalls.remove(i);
                        }
                        i--;
                    }
                }
            }

            if (blue_ball_bodies != null) {
                for (int i = 0; i < blueContactBalls.size(); i++) {
                    blueContactBalls.get(i).getContactBody().setLinearVelocity(0, 0);
                    blueContactBalls.get(i).getContactSprite().setPosition(blueContactBalls.get(i).getContactBody().getPosition().x - (blueContactBalls.get(i).getContactSprite().getWidth() / 2), blueContactBalls.get(i).getContactBody().getPosition().y - (blueContactBalls.get(i).getContactSprite().getHeight() / 2));
                    blueContactBalls.get(i).getContactSprite().setSize(blueContactBalls.get(i).getContactSprite().getWidth() - (Gdx.graphics.getDeltaTime()), blueContactBalls.get(i).getContactSprite().getHeight() - (Gdx.graphics.getDeltaTime()));
                    blueContactBalls.get(i).getContactSprite().setOrigin(blueContactBalls.get(i).getContactSprite().getWidth() / 2, blueContactBalls.get(i).getContactSprite().getHeight() / 2);
                    if (blueContactBalls.get(i).getContactSprite().getWidth() < 0.05f) {
                        world.destroyBody(blueContactBalls.get(i).getContactBody());
                        if (blueContactBalls.get(i).isContactWithWrongHole()) {
                            blueContactBalls.remove(i);
                            createRandomBalls("blue_ball");
                        } else {
                            // Blue balls exist only above level 4, so only that case can end the
                            // level from this list.
                            if (((red_ball_bodies.size() == 0 && green_ball_bodies.size() == 0&& blue_ball_bodies.size() == 0&&redContactBalls.isEmpty()&&greenContactBalls.isEmpty())&&(level>4)&&(i == blueContactBalls.size() - 1))){
                                flag=0;
                                actionResolver.showGameCompleteDialog();
                            }
                            blueContactBalls.remove(i);
                        }
                        i--;
                    }
                }
            }
        }else if (state==STATE.RESTART){
            // RESTART rebuilds the same medium level through a new GameScreen; state goes back to
            // PAUSE so the switch is not repeated on the next frame.
            myBallGame.setScreen(new GameScreen(myBallGame,actionResolver,level,"medium"));
            state=STATE.PAUSE;
        }else if (state==STATE.MENU){
            myBallGame.setScreen(new MediumLevelScreen(myBallGame,actionResolver,level));
            state=STATE.PAUSE;
        }else if (state==STATE.NEXT){
            // The rating prompt appears at most once: "where" defaults to "level", and the first
            // NEXT stores "home" and flushes it, so later NEXT frames skip the prompt.
            if (rateus_prefs.getString("where","level").equalsIgnoreCase("level")){
                rateus_prefs.putString("where","home");
                rateus_prefs.flush();
                actionResolver.rateUsDialog();
            }

            // Medium levels run from 1 to 8. NEXT from level 3 stores false under
            // "level4LockState" and opens level 4, while NEXT from level 8 opens level 1 of
            // "hard_slow" without writing any lock flag.
            if ((level+1)<9){
                    prefs.putBoolean("level"+(level+1)+"LockState",false);
                    prefs.flush();
                    myBallGame.setScreen(new GameScreen(myBallGame,actionResolver,level+1,"medium"));
            }else{
                myBallGame.setScreen(new GameScreen(myBallGame,actionResolver,1,"hard_slow"));
            }
            state=STATE.PAUSE;
        } else {
           // PAUSE and GAMEOVER end up here: each live ball is held still every frame and its
           // sprite re-synced, while sinking balls are neither shrunk nor removed, so they freeze
           // mid-shrink.
           for(int i=0;i<red_ball_bodies.size();i++){
               red_ball_bodies.get(i).setLinearVelocity(0,0);
               red_ball_sprites.get(i).setPosition(red_ball_bodies.get(i).getPosition().x - (red_ball_sprites.get(i).getWidth() / 2), red_ball_bodies.get(i).getPosition().y - (red_ball_sprites.get(i).getHeight() / 2));
           }
            if (green_ball_bodies!=null){
                for(int i=0;i<green_ball_bodies.size();i++){
                    green_ball_bodies.get(i).setLinearVelocity(0,0);
                    green_ball_sprites.get(i).setPosition(green_ball_bodies.get(i).getPosition().x - (green_ball_sprites.get(i).getWidth() / 2), green_ball_bodies.get(i).getPosition().y - (green_ball_sprites.get(i).getHeight() / 2));
                }
            }
            if (blue_ball_bodies!=null){
                for(int i=0;i<blue_ball_bodies.size();i++){
                    blue_ball_bodies.get(i).setLinearVelocity(0,0);
                    blue_ball_sprites.get(i).setPosition(blue_ball_bodies.get(i).getPosition().x - (blue_ball_sprites.get(i).getWidth() / 2), blue_ball_bodies.get(i).getPosition().y - (blue_ball_sprites.get(i).getHeight() / 2));
                }
            }
        }

        // Hole sprites follow their bodies every frame; with static bodies they never move, but a
        // dynamic hole would be tracked the same way.
        red_hole_sprite.setPosition(red_hole_body.getPosition().x - (red_hole_sprite.getWidth() / 2), red_hole_body.getPosition().y - (red_hole_sprite.getHeight() / 2));
        if (green_hole_sprite!=null) {
            green_hole_sprite.setPosition(green_hole_body.getPosition().x - (green_hole_sprite.getWidth() / 2), green_hole_body.getPosition().y - (green_hole_sprite.getHeight() / 2));
        }
        if (blue_hole_sprite!=null){
            blue_hole_sprite.setPosition(blue_hole_body.getPosition().x - (blue_hole_sprite.getWidth() / 2), blue_hole_body.getPosition().y - (blue_hole_sprite.getHeight() / 2));
        }
        // The map is drawn with the pixel camera, and everything after it with the world-unit
        // camera through the batch.
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        tiledMapRenderer.setView(tilemapCamera);
        tiledMapRenderer.render();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        // Drawing order sets the layering: holes first, then each colour's sinking balls and then
        // its live balls, and the launch overlay last over everything.
        batch.draw(red_hole_sprite, red_hole_sprite.getX(), red_hole_sprite.getY(), red_hole_sprite.getOriginX(), red_hole_sprite.getOriginY(), red_hole_sprite.getWidth(), red_hole_sprite.getHeight(), red_hole_sprite.getScaleX(), red_hole_sprite.getScaleY(), red_hole_sprite.getRotation());
        if (green_hole_sprite!=null){
            batch.draw(green_hole_sprite, green_hole_sprite.getX(), green_hole_sprite.getY(), green_hole_sprite.getOriginX(), green_hole_sprite.getOriginY(), green_hole_sprite.getWidth(), green_hole_sprite.getHeight(), green_hole_sprite.getScaleX(), green_hole_sprite.getScaleY(), green_hole_sprite.getRotation());
        }
        if (blue_hole_sprite!=null){
            batch.draw(blue_hole_sprite, blue_hole_sprite.getX(), blue_hole_sprite.getY(), blue_hole_sprite.getOriginX(), blue_hole_sprite.getOriginY(), blue_hole_sprite.getWidth(), blue_hole_sprite.getHeight(), blue_hole_sprite.getScaleX(), blue_hole_sprite.getScaleY(), blue_hole_sprite.getRotation());
        }

        for (int i = 0; i < redContactBalls.size(); i++) {
            batch.draw(redContactBalls.get(i).getContactSprite(), redContactBalls.get(i).getContactSprite().getX(), redContactBalls.get(i).getContactSprite().getY(), redContactBalls.get(i).getContactSprite().getOriginX(), redContactBalls.get(i).getContactSprite().getOriginY(), redContactBalls.get(i).getContactSprite().getWidth(), redContactBalls.get(i).getContactSprite().getHeight(), redContactBalls.get(i).getContactSprite().getScaleX(), redContactBalls.get(i).getContactSprite().getScaleY(), redContactBalls.get(i).getContactSprite().getRotation());
        }

        for (int i = 0; i < red_ball_bodies.size(); i++) {
            batch.draw(red_ball_sprites.get(i), red_ball_sprites.get(i).getX(), red_ball_sprites.get(i).getY(), red_ball_sprites.get(i).getOriginX(), red_ball_sprites.get(i).getOriginY(), red_ball_sprites.get(i).getWidth(), red_ball_sprites.get(i).getHeight(), red_ball_sprites.get(i).getScaleX(), red_ball_sprites.get(i).getScaleY(), red_ball_sprites.get(i).getRotation());
        }
        // Green balls are drawn only when a green hole exists, so their drawing depends on the
        // map's hole objects, not on the level number.
        if (green_hole_sprite!=null){
            for (int i = 0; i < greenContactBalls.size(); i++) {
                batch.draw(greenContactBalls.get(i).getContactSprite(), greenContactBalls.get(i).getContactSprite().getX(), greenContactBalls.get(i).getContactSprite().getY(), greenContactBalls.get(i).getContactSprite().getOriginX(), greenContactBalls.get(i).getContactSprite().getOriginY(), greenContactBalls.get(i).getContactSprite().getWidth(), greenContactBalls.get(i).getContactSprite().getHeight(), greenContactBalls.get(i).getContactSprite().getScaleX(), greenContactBalls.get(i).getContactSprite().getScaleY(), greenContactBalls.get(i).getContactSprite().getRotation());
            }
            for (int i = 0; i < green_ball_bodies.size(); i++) {
                batch.draw(green_ball_sprites.get(i), green_ball_sprites.get(i).getX(), green_ball_sprites.get(i).getY(), green_ball_sprites.get(i).getOriginX(), green_ball_sprites.get(i).getOriginY(), green_ball_sprites.get(i).getWidth(), green_ball_sprites.get(i).getHeight(), green_ball_sprites.get(i).getScaleX(), green_ball_sprites.get(i).getScaleY(), green_ball_sprites.get(i).getRotation());
            }
        }

        if (blue_hole_sprite!=null){
            for (int i = 0; i < blueContactBalls.size(); i++) {
                batch.draw(blueContactBalls.get(i).getContactSprite(), blueContactBalls.get(i).getContactSprite().getX(), blueContactBalls.get(i).getContactSprite().getY(), blueContactBalls.get(i).getContactSprite().getOriginX(), blueContactBalls.get(i).getContactSprite().getOriginY(), blueContactBalls.get(i).getContactSprite().getWidth(), blueContactBalls.get(i).getContactSprite().getHeight(), blueContactBalls.get(i).getContactSprite().getScaleX(), blueContactBalls.get(i).getContactSprite().getScaleY(), blueContactBalls.get(i).getContactSprite().getRotation());
            }
            for (int i = 0; i < blue_ball_bodies.size(); i++) {
                batch.draw(blue_ball_sprites.get(i), blue_ball_sprites.get(i).getX(), blue_ball_sprites.get(i).getY(), blue_ball_sprites.get(i).getOriginX(), blue_ball_sprites.get(i).getOriginY(), blue_ball_sprites.get(i).getWidth(), blue_ball_sprites.get(i).getHeight(), blue_ball_sprites.get(i).getScaleX(), blue_ball_sprites.get(i).getScaleY(), blue_ball_sprites.get(i).getRotation());
            }
        }

        // "Launch" defaults to true, so the overlay shows until a touch stores false.
        if (launch_prefs.getBoolean("Launch", true)) {
            batch.draw(msg_sprite, msg_sprite.getX(), msg_sprite.getY(), msg_sprite.getWidth(), msg_sprite.getHeight());
        }
        batch.end();
    }

    @Override
    public void dispose() {
        // Red live bodies are destroyed before world.dispose(), which frees whatever bodies
        // remain. The hole and message textures are released here, and super.dispose() releases
        // the Stage's own resources.
        for (Body b : red_ball_bodies) {
            world.destroyBody(b);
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

    /*===================World Contact Listener===========================*/
    @Override
    public void beginContact(Contact contact) {
        for (int i = 0; i < red_ball_bodies.size(); i++) {
            if ((contact.getFixtureB().getBody() == red_ball_bodies.get(i) && contact.getFixtureA().getBody() == red_hole_body) || (contact.getFixtureA().getBody() == red_ball_bodies.get(i) && contact.getFixtureB().getBody() == red_hole_body)) {
                ContactObject contactData = new ContactObject();
                red_ball_bodies.get(i).setLinearVelocity(0, 0);
                contactData.setContactBody(red_ball_bodies.get(i));
                contactData.setContactSprite(red_ball_sprites.get(i));
                contactData.setContactWithWrongHole(false);
                redContactBalls.add(contactData);
                // Once removed from the live list, the body can no longer match, so each ball is
                // queued at most once even if it touches another hole later.
                red_ball_bodies.remove(i);
                red_ball_sprites.remove(i);
                // A contact has two bodies and one must be a hole, so at most one ball of this
                // colour can match. The break also avoids reading shifted indices after the
                // removal.
                break;
            } else if ((contact.getFixtureB().getBody() == red_ball_bodies.get(i) && (contact.getFixtureA().getBody() == green_hole_body || contact.getFixtureA().getBody() == blue_hole_body)) || (contact.getFixtureA().getBody() == red_ball_bodies.get(i) && (contact.getFixtureB().getBody() == green_hole_body || contact.getFixtureB().getBody() == blue_hole_body))) {
                ContactObject contactData = new ContactObject();
                red_ball_bodies.get(i).setLinearVelocity(0, 0);
                contactData.setContactBody(red_ball_bodies.get(i));
                contactData.setContactSprite(red_ball_sprites.get(i));
                contactData.setContactWithWrongHole(true);
                redContactBalls.add(contactData);
                red_ball_bodies.remove(i);
                red_ball_sprites.remove(i);
                break;
            }
        }

        // Green lists exist only from level 2, so this scan is skipped on level 1.
        if (green_ball_bodies != null) {
            for (int i = 0; i < green_ball_bodies.size(); i++) {
                if ((contact.getFixtureB().getBody() == green_ball_bodies.get(i) && contact.getFixtureA().getBody() == green_hole_body) || (contact.getFixtureA().getBody() == green_ball_bodies.get(i) && contact.getFixtureB().getBody() == green_hole_body)) {
                    ContactObject contactData = new ContactObject();
                    green_ball_bodies.get(i).setLinearVelocity(0, 0);
                    contactData.setContactBody(green_ball_bodies.get(i));
                    contactData.setContactSprite(green_ball_sprites.get(i));
                    contactData.setContactWithWrongHole(false);
                    greenContactBalls.add(contactData);
                    green_ball_bodies.remove(i);
                    green_ball_sprites.remove(i);
                    break;
                } else if ((contact.getFixtureB().getBody() == green_ball_bodies.get(i) && (contact.getFixtureA().getBody() == red_hole_body || contact.getFixtureA().getBody() == blue_hole_body)) || (contact.getFixtureA().getBody() == green_ball_bodies.get(i) && (contact.getFixtureB().getBody() == red_hole_body || contact.getFixtureB().getBody() == blue_hole_body))) {
                    ContactObject contactData = new ContactObject();
                    green_ball_bodies.get(i).setLinearVelocity(0, 0);
                    contactData.setContactBody(green_ball_bodies.get(i));
                    contactData.setContactSprite(green_ball_sprites.get(i));
                    contactData.setContactWithWrongHole(true);
                    greenContactBalls.add(contactData);
                    green_ball_bodies.remove(i);
                    green_ball_sprites.remove(i);
                    break;
                }
            }
        }

        // Blue lists exist only from level 5; below that the scan is skipped.
        if (blue_ball_bodies != null) {
            for (int i = 0; i < blue_ball_bodies.size(); i++) {
                if ((contact.getFixtureB().getBody() == blue_ball_bodies.get(i) && contact.getFixtureA().getBody() == blue_hole_body) || (contact.getFixtureA().getBody() == blue_ball_bodies.get(i) && contact.getFixtureB().getBody() == blue_hole_body)) {
                    ContactObject contactData = new ContactObject();
                    blue_ball_bodies.get(i).setLinearVelocity(0, 0);
                    contactData.setContactBody(blue_ball_bodies.get(i));
                    contactData.setContactSprite(blue_ball_sprites.get(i));
                    contactData.setContactWithWrongHole(false);
                    blueContactBalls.add(contactData);
                    blue_ball_bodies.remove(i);
                    blue_ball_sprites.remove(i);
                    break;
                } else if ((contact.getFixtureB().getBody() == blue_ball_bodies.get(i) && (contact.getFixtureA().getBody() == red_hole_body || contact.getFixtureA().getBody() == green_hole_body)) || (contact.getFixtureA().getBody() == blue_ball_bodies.get(i) && (contact.getFixtureB().getBody() == red_hole_body || contact.getFixtureB().getBody() == green_hole_body))) {
                    ContactObject contactData = new ContactObject();
                    blue_ball_bodies.get(i).setLinearVelocity(0, 0);
                    contactData.setContactBody(blue_ball_bodies.get(i));
                    contactData.setContactSprite(blue_ball_sprites.get(i));
                    contactData.setContactWithWrongHole(true);
                    blueContactBalls.add(contactData);
                    blue_ball_bodies.remove(i);
                    blue_ball_sprites.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * A ball is taken over at its first touch with a hole, so the end of a contact and the solver
     * callbacks need no work.
     */
    @Override
    public void endContact(Contact contact) {
    }

    @Override
    public void preSolve(Contact contact, Manifold manifold) {
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse contactImpulse) {
    }
    /*===================World Contact Listener===========================*/

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Touches are ignored until the first draw() removes the loading indicator.
        if (!actionResolver.checkLoadingVisible()) {
            // The first touch ever only dismisses the tap-to-start overlay and persists that
            // choice; it does not start play.
            if (launch_prefs.getBoolean("Launch", true)) {
                launch_prefs.putBoolean("Launch", false);
                launch_prefs.flush();
            } else {
                // From PAUSE a touch starts play: it shows or loads an interstitial, switches to
                // PLAY, enables the pause dialog and starts the timer.
                if (state == STATE.PAUSE) {
                    actionResolver.showOrLoadInterstitial();
                    state = STATE.PLAY;
                    flag=1;
                    actionResolver.startTimer();
                }else{
                    // In any other state a touch opens the pause dialog only while flag is 1, so
                    // after game over or completion touches do nothing.
                    if(flag==1){
                        actionResolver.showPauseDialog();
                    }
                }
            }
        }
        // Every touch is reported as handled, including ignored ones.
        return true;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back stops the timer and returns to the medium level screen for this level; other keys
        // return false so they stay unhandled.
        if (keycode == Input.Keys.BACK) {
            actionResolver.stopTimer();
            myBallGame.setScreen(new MediumLevelScreen(myBallGame, actionResolver, level));
            return true;
        } else {
            return false;
        }
    }

    /**
     * PLAY runs input and the sinking logic, PAUSE and GAMEOVER hold the balls still, and RESTART,
     * MENU and NEXT are one-shot screen switches that draw() performs once before resetting to
     * PAUSE.
     */
    public enum STATE{
        PAUSE,PLAY,RESTART,MENU,NEXT,GAMEOVER
    }
}

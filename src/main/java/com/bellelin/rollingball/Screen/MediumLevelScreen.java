/*
 * Builds the medium level-select menu from the rectangle objects in layer 1 of a Tiled map,
 * turning each into a scene2d Image on a stage. The constructor loads the map and then places the
 * title on the first rectangle, the back arrow on the last and level buttons on those between. It
 * reads lock flags from the "MediumLevelState" preferences to choose a lock or numbered texture.
 * Clicks on the stage open a GameScreen for the chosen level or return to MainScreen, as the Back
 * key also does through keyDown. render draws the map and then the stage, and dispose frees the
 * textures the draw methods made.
 */
package com.bellelin.rollingball.Screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.bellelin.rollingball.ActionResolver;
import com.bellelin.rollingball.Game.Constants;
import com.bellelin.rollingball.MyBallGame;

import java.util.ArrayList;

/**
 * Serves both as the screen and as the second input processor behind the stage, so it only
 * receives events the stage does not consume.
 */
public class MediumLevelScreen implements Screen, InputProcessor {
    ActionResolver actionResolver;
    /**
     * Not used for choosing a level here; it is only handed back to MainScreen when leaving this
     * screen.
     */
    int level;
    MyBallGame myBallGame;

    private SpriteBatch batch;

    private OrthographicCamera tilemapCamera;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer tiledMapRenderer;
    Stage stage;
    /**
     * Level buttons in map order: index k shows level k + 1 and is map rectangle k + 1. dispose
     * also walks this list to free each button's texture.
     */
    ArrayList<Image> level_imgs;
    Texture backArrow_txr,select_level_txr;

    private final Preferences prefs;

    public MediumLevelScreen(final MyBallGame myBallGame, ActionResolver actionResolver, int level){
        this.actionResolver = actionResolver;
        this.level = level;
        this.myBallGame = myBallGame;
        batch = new SpriteBatch();

        float w = Constants.VIEWPORT_WIDTH;
        float h = Constants.VIEWPORT_HEIGHT;

        tilemapCamera = new OrthographicCamera();
        // Y points up and the camera covers the same width and height as the stage's viewport, so
        // map drawing and stage actors share one coordinate space.
        tilemapCamera.setToOrtho(false, w, h);
        tilemapCamera.update();

        //Load level map
        tiledMap = new TmxMapLoader().load("levels/medium_levelscreen.tmx");
        tiledMapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        Viewport viewport = new StretchViewport(w, h);
        stage = new Stage(viewport);

        // Must be set before drawLevelImages, which reads the lock flags from it.
        prefs = Gdx.app.getPreferences("MediumLevelState");
        drawTitleImage();
        drawBackArrow();
        drawLevelImages();

        // The stage comes first so button clicks reach the images; only events the stage leaves
        // unhandled fall through to this class, such as the Back key.
        Gdx.input.setInputProcessor(new InputMultiplexer(stage, this));

        // Keeps the Android Back key from leaving the app so keyDown can handle it.
        Gdx.input.setCatchBackKey(true);

        actionResolver.makeAdVisible();
        actionResolver.setScreenOff();
    }

    private void drawBackArrow() {

        backArrow_txr = new Texture("levels/images/back_arrow.png");

        int BackArrowLayerIndex = 1;

        MapObjects mapObjects= tiledMap.getLayers().get(BackArrowLayerIndex).getObjects();
        // The count covers all objects in the layer but is used as an index into the rectangles
        // only, so this relies on every object in layer 1 being a rectangle.
        int mapObjectCount = mapObjects.getCount();

        // The back arrow is the last object in the layer
        Rectangle rect = mapObjects.getByType(RectangleMapObject.class).get(mapObjectCount-1).getRectangle();

        Image backarrow_img = new Image(backArrow_txr);

        // With a ratio of (10, 25) and a 100 by 50 rectangle, the arrow becomes 110 by 65 and is
        // drawn 5 units below the rectangle. Any other y value is added to the height as it
        // stands.
        if (actionResolver.getRatio().y == 25){
            backarrow_img.setSize(rect.getWidth() + actionResolver.getRatio().x, rect.getHeight() + 15);
            backarrow_img.setPosition((rect.getX()),(rect.getY()) - 5);
        }else{
            backarrow_img.setSize(rect.getWidth() + actionResolver.getRatio().x, rect.getHeight() + actionResolver.getRatio().y);
            backarrow_img.setPosition((rect.getX()),(rect.getY()));
        }
        backarrow_img.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Passes the stored level back unchanged to the main screen.
                myBallGame.setScreen(new MainScreen(myBallGame,actionResolver, level));
            }
        });
        stage.addActor(backarrow_img);
    }

    private void drawLevelImages() {

        level_imgs = new ArrayList<>();

        int LevelLayerIndex = 1;

        MapObjects mapObjects= tiledMap.getLayers().get(LevelLayerIndex).getObjects();
        int mapObjectCount = mapObjects.getCount();

        // Objects between the title (first) and the back arrow (last) are the level buttons
        for (int i = 1; i < mapObjectCount - 1; i++) {

            Texture level_txr;

            // Index i counts from the map's first rectangle, so i = 1 is the first level button,
            // right after the title.
            Rectangle rect = mapObjects.getByType(RectangleMapObject.class).get(i).getRectangle();

            // Levels 1 to 3 always get their numbered image. From i = 4 the key "level" + i +
            // "LockState" decides; for i = 5 that is "level5LockState". A missing key defaults to
            // true, so a level counts as locked until that flag is stored as false.
            if (i < 4) {
                level_txr = new Texture("levels/images/level" + i + ".png");
            }else {
                if(prefs.getBoolean("level" + i + "LockState",true)){
                    level_txr = new Texture("levels/images/ic_lock.png");
                }else{
                    level_txr = new Texture("levels/images/level" + i + ".png");
                }
            }

            Image level_img = new Image(level_txr);

            if (actionResolver.getRatio().y == 25){
                level_img.setSize(rect.getWidth() + actionResolver.getRatio().x, rect.getHeight() + 15);
            }else{
                level_img.setSize(rect.getWidth() + actionResolver.getRatio().x, rect.getHeight() + actionResolver.getRatio().y);
            }

            level_img.setPosition((rect.getX()),(rect.getY()));

            level_imgs.add(level_img);
            stage.addActor(level_img);
        }

        // Listeners are fixed for list indexes 0 to 7, so the layer needs at least ten rectangles
        // (title, eight levels, arrow); with fewer, get throws IndexOutOfBoundsException while the
        // screen is built.
        level_imgs.get(0).addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myBallGame.setScreen(new GameScreen(myBallGame,actionResolver,1,"medium"));
            }
        });

        level_imgs.get(1).addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 2, "medium"));
            }
        });

        level_imgs.get(2).addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 3, "medium"));
            }
        });

        level_imgs.get(3).addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The flag is read again at click time, while the button texture was picked once
                // at construction.
                if (prefs.getBoolean("level4LockState",true)){
                    actionResolver.showLockAlert();
                }else{
                    myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 4, "medium"));
                }
            }
        });

        level_imgs.get(4).addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (prefs.getBoolean("level5LockState",true)){
                    actionResolver.showLockAlert();
                }else{
                    myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 5, "medium"));
                }
            }
        });

        level_imgs.get(5).addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (prefs.getBoolean("level6LockState",true)){
                    actionResolver.showLockAlert();
                }else{
                    myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 6, "medium"));
                }
            }
        });

        level_imgs.get(6).addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (prefs.getBoolean("level7LockState",true)){
                    actionResolver.showLockAlert();
                }else{
                    myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 7, "medium"));
                }
            }
        });

        level_imgs.get(7).addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (prefs.getBoolean("level8LockState",true)){
                    actionResolver.showLockAlert();
                }else{
                    myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 8, "medium"));
                }
            }
        });

    }

    /**
     * Places the title on the first rectangle of layer 1 at the rectangle's exact size, without
     * the ratio adjustments the buttons use.
     */
    private void drawTitleImage() {

        select_level_txr = new Texture("levels/images/ic_select_level.png");

        int TitleLayerIndex = 1;

        MapObjects mapObjects= tiledMap.getLayers().get(TitleLayerIndex).getObjects();

        Rectangle rect = mapObjects.getByType(RectangleMapObject.class).get(0).getRectangle();

        Image logo_img = new Image(select_level_txr);

        logo_img.setSize(rect.getWidth(), rect.getHeight());
        logo_img.setPosition((rect.getX()),(rect.getY()));

        stage.addActor(logo_img);
    }

    @Override
    public void show() {

    }

    /**
     * Clears to white, draws the tiled map and then the stage on top, so the buttons cover the
     * map. act runs after draw, so action changes show on the next frame.
     */
    @Override
    public void render(float delta) {
        //Clear the screen
        Gdx.gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        tiledMapRenderer.setView(tilemapCamera);
        tiledMapRenderer.render();

        batch.begin();
        stage.draw();
        stage.act(delta);
        batch.end();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    /**
     * Button textures are not kept in fields, so they are reached through each Image's drawable.
     * Image(Texture) wraps its texture in a TextureRegionDrawable, which makes the cast hold.
     */
    @Override
    public void dispose() {
        batch.dispose();
        stage.dispose();
        backArrow_txr.dispose();
        select_level_txr.dispose();
        for (Image img : level_imgs)
            ((TextureRegionDrawable) img.getDrawable()).getRegion().getTexture().dispose();
        tiledMap.dispose();
        tiledMapRenderer.dispose();
    }

    @Override
    public boolean keyDown(int keycode) {
        // Only Back is consumed; it leaves for MainScreen in the same way as the back arrow.
        if(keycode == Input.Keys.BACK){
            myBallGame.setScreen(new MainScreen(myBallGame,actionResolver,level));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // The remaining handlers return false, so these events are left unhandled.
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}

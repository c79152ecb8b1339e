/*
 * Shows a full-viewport splash image and switches to MainScreen once more than three seconds have
 * passed. The constructor resets a stored rate-us counter, hides ads through the ActionResolver,
 * loads a Tiled map and builds a stage holding the splash image. render draws the stage each frame
 * and compares the current time with the start timestamp to decide when to switch.
 */
package com.bellelin.rollingball.Screen;

import com.badlogic.gdx.Gdx;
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
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.bellelin.rollingball.ActionResolver;
import com.bellelin.rollingball.Game.Constants;
import com.bellelin.rollingball.MyBallGame;

public class SplashScreen implements Screen {
    MyBallGame myBallGame;
    Preferences prefs;
    ActionResolver actionResolver;
    /**
     * Passed unchanged to MainScreen when the splash ends.
     */
    int level;

    private SpriteBatch batch;

    private OrthographicCamera tilemapCamera;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer tiledMapRenderer;
    Stage stage;
    Texture logo_txr,splash_circles_txr;

    private long startTime;

    public SplashScreen(MyBallGame myBallGame, ActionResolver actionResolver, int level){
        this.actionResolver = actionResolver;
        this.level = level;
        this.myBallGame = myBallGame;
        prefs = Gdx.app.getPreferences("RateUsCount");
        // Sets the counter to zero each time a splash screen is constructed; flush writes it to
        // storage at once.
        prefs.putInteger("RateUs_Count",0);
        prefs.flush();

        batch = new SpriteBatch();

        float w = Constants.VIEWPORT_WIDTH;
        float h = Constants.VIEWPORT_HEIGHT;

        actionResolver.makeAdInvisible();

        tilemapCamera = new OrthographicCamera();
        tilemapCamera.setToOrtho(false, w, h);
        tilemapCamera.update();

        //Load level map
        tiledMap = new TmxMapLoader().load("levels/splash.tmx");
        tiledMapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        Viewport viewport = new StretchViewport(w, h);
        stage = new Stage(viewport);

        // Taken after the map and stage are built, so the three seconds count from here and
        // loading time before this line is not included.
        startTime = TimeUtils.millis();

        drawLogo();

    }

    private void drawCircles() {
        splash_circles_txr = new Texture("levels/images/splash_circle.png");
        Image circles_img = new Image(splash_circles_txr);
        int TitleLayerIndex = 1;

        MapObjects mapObjects= tiledMap.getLayers().get(TitleLayerIndex).getObjects();

        Rectangle rect = mapObjects.getByType(RectangleMapObject.class).get(1).getRectangle();

        circles_img.setSize(rect.getWidth(), rect.getHeight());
        circles_img.setPosition((rect.getX()),(rect.getY()));

        stage.addActor(circles_img);
    }

    private void drawLogo() {
        logo_txr = new Texture("levels/images/splash.png");

        Image logo_img = new Image(logo_txr);

        // Fills the whole viewport from the origin, so no map rectangle is needed for the logo.
        logo_img.setSize(Constants.VIEWPORT_WIDTH, Constants.VIEWPORT_HEIGHT);
        logo_img.setPosition(0,0);

        stage.addActor(logo_img);
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        //Clear the screen
        Gdx.gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();
        stage.draw();
        stage.act(delta);
        batch.end();

        // Move on to the main screen after three seconds
        if (TimeUtils.millis() > startTime + 3000){
            // With a start time of 10,000 ms, the first frame rendered after 13,000 ms switches
            // screens. Frames up to that point only draw.
            myBallGame.setScreen(new MainScreen(myBallGame,actionResolver,level));
        }
    }

    @Override
    public void resize(int width, int height) {
        // Fits the stretch viewport to the new window size and centres its camera.
        stage.getViewport().update(width, height, true);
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

    @Override
    public void dispose() {

        // Frees the stage, batch, logo texture and map resources built by the constructor.
        stage.dispose();
        batch.dispose();
        logo_txr.dispose();
        tiledMap.dispose();
        tiledMapRenderer.dispose();
    }

}

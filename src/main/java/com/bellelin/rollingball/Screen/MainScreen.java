/*
 * Builds the home menu: a tiled map backdrop under a scene2d stage holding a logo, three
 * difficulty buttons and four buttons that call ActionResolver. Each button takes its place and
 * size from a fixed index among the rectangles of the map's second layer, so the map and stage are
 * created before the draw methods run. The difficulty buttons replace the current screen with the
 * matching level picker and pass the level value on. The stage is the input processor; the Back
 * key is polled every frame in render, and a saved preference decides whether a rate dialog opens
 * on entry.
 */
package com.bellelin.rollingball.Screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.bellelin.rollingball.ActionResolver;
import com.bellelin.rollingball.Game.Constants;
import com.bellelin.rollingball.MyBallGame;

public class MainScreen implements Screen,InputProcessor {
	
	private OrthographicCamera tilemapCamera;
	private TiledMap tiledMap;
	private SpriteBatch batch;
	Texture logo_txr;
	Texture level_txr;
	private OrthogonalTiledMapRenderer tiledMapRenderer;
	Stage stage;
	
	Texture share_txr;
	Texture likeus_txr;
	Texture rate_txr;
	Texture contact_txr;
	private long startTime;
	ActionResolver actionResolver ;
	int level;
	MyBallGame myBallGame;
	Preferences rateus_prefs;
	/**
	 * A field initializer runs when the object is created, before the constructor body, so this
	 * records whether Back was down at that moment; render resets it to false.
	 */
	boolean backHeldOnEntry=Gdx.input.isKeyPressed(Keys.BACK);

	public MainScreen(MyBallGame myBallGame, ActionResolver actionResolver, int level) {
		this.actionResolver = actionResolver;
		this.level = level; 
		this.myBallGame = myBallGame;
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		actionResolver.makeAdInvisible();
		
		// Store named RateUsCount; its key "where" defaults to "level", and only the value "home",
		// in any letter case, opens the rate dialog here.
		rateus_prefs = Gdx.app.getPreferences("RateUsCount");
		System.out.println("wfere--"+rateus_prefs.getString("where", "level"));
		if(rateus_prefs.getString("where", "level").equalsIgnoreCase("home"))
			actionResolver.rateUsDialog();

		tilemapCamera = new OrthographicCamera();
		tilemapCamera.setToOrtho(false, Constants.VIEWPORT_WIDTH, Constants.VIEWPORT_HEIGHT);
		tilemapCamera.update();
		
		tiledMap = new TmxMapLoader().load("levels/mainscreen.tmx");   
		tiledMapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
		StretchViewport stretchViewport = new StretchViewport(Constants.VIEWPORT_WIDTH, Constants.VIEWPORT_HEIGHT);
		stage = new Stage(stretchViewport);
		// Rectangle indices used below on layer 1: 0 logo, 1 easy, 2 medium, 3 hard, 4 rate, 5
		// share, 6 like, 7 contact, so the layer needs at least eight rectangles.
		startTime = TimeUtils.millis();
		
		// Actors are drawn in the order they are added, so a button added later covers an earlier
		// one where they overlap.
		drawLogo();
		drawPlayButton();
		drawRateButton();
		drawShareButton();
		drawLikeUsButton();
		drawContactUs();
		
		// Only the stage receives input, so this class's InputProcessor methods get no events from
		// here.
		Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey( true );
        actionResolver.setScreenOff();
	}

	private void drawContactUs() {
		contact_txr = new Texture( "levels/images/contact_us.png" );
		Image img = new Image(contact_txr);
		// The four action buttons grow by the ratio with no special case; a 60x60 rectangle with
		// ratio (10, 20) gives a 70x80 image.
		Rectangle rectangle = tiledMap.getLayers().get(1).getObjects().getByType(RectangleMapObject.class).get(7).getRectangle();
		img.setSize(rectangle.getWidth()+actionResolver.getRatio().x, rectangle.getHeight()+actionResolver.getRatio().y);
		img.setPosition(rectangle.getX(), rectangle.getY());
		
		img.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				actionResolver.contactUs();
			}
		});
		stage.addActor(img);
	}

	private void drawLikeUsButton() {
		likeus_txr = new Texture( "levels/images/like_us.png" );
		Image img = new Image(likeus_txr);
		Rectangle rectangle = tiledMap.getLayers().get(1).getObjects().getByType(RectangleMapObject.class).get(6).getRectangle();
		img.setSize(rectangle.getWidth()+actionResolver.getRatio().x, rectangle.getHeight()+actionResolver.getRatio().y);
		img.setPosition(rectangle.getX(), rectangle.getY());
		
		img.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				actionResolver.likeUs();
			}
		});
		stage.addActor(img);
	}

	private void drawShareButton() {
		share_txr = new Texture( "levels/images/share.png" );
		Image img = new Image(share_txr);
		Rectangle rectangle = tiledMap.getLayers().get(1).getObjects().getByType(RectangleMapObject.class).get(5).getRectangle();
		img.setSize(rectangle.getWidth()+actionResolver.getRatio().x, rectangle.getHeight()+actionResolver.getRatio().y);
		img.setPosition(rectangle.getX(), rectangle.getY());
		
		img.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				actionResolver.share();
			}
		});
		stage.addActor(img);
	}

	private void drawRateButton() {
		rate_txr = new Texture( "levels/images/rate_us.png" );
		Image img = new Image(rate_txr);
		Rectangle rectangle = tiledMap.getLayers().get(1).getObjects().getByType(RectangleMapObject.class).get(4).getRectangle();
		img.setSize(rectangle.getWidth()+actionResolver.getRatio().x, rectangle.getHeight()+actionResolver.getRatio().y);
		img.setPosition(rectangle.getX(), rectangle.getY());
		
		img.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				actionResolver.rateUs();
			}
		});
		stage.addActor(img);
	}

	private void drawPlayButton() 
	{
		// level_txr is reassigned for each difficulty, so afterwards it holds only the hard
		// texture; the other two are reachable only through their stage actors.
		level_txr = new Texture( "levels/images/ic_esay_level.png" );
		Image easy_img = new Image(level_txr);
		Rectangle rectangle = tiledMap.getLayers().get(1).getObjects().getByType(RectangleMapObject.class).get(1).getRectangle();
		easy_img.setSize(rectangle.getWidth(), rectangle.getHeight());
		easy_img.setPosition(rectangle.getX(), rectangle.getY());
		
		easy_img.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				// Passing level through lets the picker's back action rebuild this screen with the
				// same value.
				myBallGame.setScreen(new EasyLevelScreen(myBallGame, actionResolver, level));
			}
		});
		stage.addActor(easy_img);
		
		level_txr = new Texture( "levels/images/ic_mediam_level.png" );
		Image medium_img = new Image(level_txr);
		rectangle = tiledMap.getLayers().get(1).getObjects().getByType(RectangleMapObject.class).get(2).getRectangle();
		medium_img.setSize(rectangle.getWidth(), rectangle.getHeight());
		medium_img.setPosition(rectangle.getX(), rectangle.getY());
		
		medium_img.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				myBallGame.setScreen(new MediumLevelScreen(myBallGame, actionResolver, level));
			}
		});
		stage.addActor(medium_img);
		
		level_txr = new Texture( "levels/images/ic_hard_level.png" );
		Image hard_img = new Image(level_txr);
		rectangle = tiledMap.getLayers().get(1).getObjects().getByType(RectangleMapObject.class).get(3).getRectangle();
		hard_img.setSize(rectangle.getWidth(), rectangle.getHeight());
		hard_img.setPosition(rectangle.getX(), rectangle.getY());
		
		hard_img.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				myBallGame.setScreen(new HardLevelScreen(myBallGame, actionResolver, level));
			}
		});
		stage.addActor(hard_img);
	}

	private void drawLogo() 
	{
		logo_txr = new Texture( "levels/images/logo.png" );
		Image logo_img = new Image(logo_txr);
		Rectangle rectangle = tiledMap.getLayers().get(1).getObjects().getByType(RectangleMapObject.class).get(0).getRectangle();
		logo_img.setSize(rectangle.getWidth(), rectangle.getHeight());
		logo_img.setPosition(rectangle.getX(), rectangle.getY());
		stage.addActor(logo_img);
	}
	@Override
	public void show() {
		
	}

	@Override
	public void render(float delta) {
		// Clears to white before the map and the stage are drawn.
		Gdx.gl.glClearColor(1, 1, 1, 1);
    	Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    	// BACK is polled rather than handled as an event; only the frame it is pressed in asks for
    	// the exit dialog, however long it is held. A Back still held from the screen that opened
    	// this one is left alone until it is released.
    	if(Gdx.input.isKeyJustPressed(Keys.BACK)){
    		if(!backHeldOnEntry)
    			actionResolver.exitDialog();
    	}else{
    		backHeldOnEntry=false;
    	}
    	tiledMapRenderer.setView(tilemapCamera);
    	tiledMapRenderer.render();
    	
    	batch.begin();
    	stage.draw();
		stage.act(delta);
    	batch.end();
	}

	@Override
	public void resize(int width, int height) {
		// Refits the stage viewport to the new window size and centres its camera; the map camera
		// keeps its original setup.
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
		// Frees every image's texture (the easy and medium ones have no field of their own), the
		// map, its renderer, the stage and the batch.
		for (Actor actor : stage.getActors())
			((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion().getTexture().dispose();
		share_txr.dispose();
		contact_txr.dispose();
		likeus_txr.dispose();
		rate_txr.dispose();
		tiledMap.dispose();
		tiledMapRenderer.dispose();
		stage.dispose();
		batch.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {
		// Returns false; Back is handled by polling in render instead.
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		// Unhandled.
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer,
			int button) {
		// Touches reach the stage's buttons, not this method.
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

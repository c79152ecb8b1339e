/*
 * Builds the hard-difficulty level picker: a tiled map is drawn as the backdrop, and a scene2d
 * stage places a title, one image per level and a back arrow onto the rectangles of the map's
 * second layer. The constructor loads the map before the three draw methods, because each of them
 * reads rectangle positions from it. The stage comes first in an input multiplexer so image clicks
 * reach it, and this class receives the key events. Clicking a level opens GameScreen unless its
 * saved lock flag is set; the back arrow and the Back key both return to MainScreen. dispose frees
 * the textures that the draw methods created.
 */
package com.bellelin.rollingball.Screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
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
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.bellelin.rollingball.ActionResolver;
import com.bellelin.rollingball.Game.Constants;
import com.bellelin.rollingball.MyBallGame;

import java.util.ArrayList;

public class HardLevelScreen  implements Screen,InputProcessor {
	
	private OrthographicCamera tilemapCamera;
	private TiledMap tiledMap;
	private OrthogonalTiledMapRenderer tiledMapRenderer;
	Stage stage;
	Texture select_level_txr;
	MyBallGame myBallGame;
	ActionResolver actionResolver ;
	/**
	 * Only handed back to MainScreen when leaving; the game screens below receive fixed level
	 * numbers instead.
	 */
	int level;
	private SpriteBatch batch;
	/**
	 * Store named HardLevelState holding booleans keyed level<N>LockState; a key that was never
	 * saved reads as true, meaning locked.
	 */
	Preferences prefs;
	Texture backArrow_txr;
	
	/**
	 * Index k holds the image for map rectangle k+1, which is level k+1; the click listeners are
	 * attached by these indices.
	 */
	ArrayList<Image> level_imgs;
	
	
	
	public HardLevelScreen(MyBallGame myBallGame, ActionResolver actionResolver, int level) {
		this.actionResolver = actionResolver;
		this.level = level;
		this.myBallGame = myBallGame;
		batch = new SpriteBatch();
		// Opened before drawLevelImages runs, since that method picks lock or level art from it.
		prefs = Gdx.app.getPreferences("HardLevelState");

		tilemapCamera = new OrthographicCamera();
		// The camera spans the same fixed virtual size as the stage's StretchViewport, so map
		// coordinates and actor positions share one space.
		tilemapCamera.setToOrtho(false, Constants.VIEWPORT_WIDTH, Constants.VIEWPORT_HEIGHT);
		tilemapCamera.update();
		
		tiledMap = new TmxMapLoader().load("levels/hard_levelscreen.tmx");   
		tiledMapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
		StretchViewport stretchViewport = new StretchViewport(Constants.VIEWPORT_WIDTH, Constants.VIEWPORT_HEIGHT);
		stage = new Stage(stretchViewport);
		
		drawTitleImage();
		drawBackArrow();
		drawLevelImages();
		
		// The stage gets events first; a click it handles stops there, and the Back key, which no
		// actor consumes, falls through to keyDown.
		Gdx.input.setInputProcessor(new InputMultiplexer(stage, this));
        // Makes the Android Back key arrive as a key event instead of its default system action.
        Gdx.input.setCatchBackKey( true );
        
        actionResolver.makeAdVisible();
        actionResolver.setScreenOff();
	}
	
	private void drawBackArrow() 
	{
		backArrow_txr = new Texture("levels/images/back_arrow.png");
		// The back arrow is the last rectangle of the object layer
		Rectangle rectangle = tiledMap.getLayers().get(1).getObjects().getByType(RectangleMapObject.class).get( tiledMap.getLayers().get(1).getObjects().getCount()-1).getRectangle();
		
		Image backarrow_img = new Image(backArrow_txr);
	
		// When the ratio's y is exactly 25 the height gets a fixed +15 and the arrow moves down 5;
		// e.g. a 100x50 rectangle with ratio (10, 25) gives a 110x65 image. Any other y is added
		// directly, so ratio (10, 20) gives 110x70.
		if(actionResolver.getRatio().y==25f){
			backarrow_img.setSize(rectangle.getWidth()+actionResolver.getRatio().x ,rectangle.getHeight()+15 );
			backarrow_img.setPosition(rectangle.getX(),rectangle.getY()-5);
		}else{
			backarrow_img.setSize(rectangle.getWidth()+actionResolver.getRatio().x ,rectangle.getHeight()+actionResolver.getRatio().y );
			backarrow_img.setPosition(rectangle.getX(),rectangle.getY());
		}
		backarrow_img.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				myBallGame.setScreen(new MainScreen(myBallGame, actionResolver, level));
			}
		});
		
		stage.addActor(backarrow_img);
		
	}

	private void drawLevelImages() 
	{
		level_imgs = new ArrayList<Image>();
		// Skips object 0 (the title) and the last object (the back arrow); with 14 objects i runs
		// from 1 to 12 and yields 12 images. The twelve listeners below need at least 12 images,
		// or get() throws.
		for(int i = 1; i<tiledMap.getLayers().get(1).getObjects().getCount()-1; i++)
		{
			// Indices into the rectangle-only list match the layer's object count only when every
			// object on the layer is a rectangle.
			Rectangle rectangle = tiledMap.getLayers().get(1).getObjects().getByType(RectangleMapObject.class).get(i).getRectangle();
			
			Texture level_txr;
			// Levels 1 to 3 always show their own art and open without a lock check.
			if(i<4)
				level_txr = new Texture( "levels/images/level"+i+".png" );
			else{
				// Each locked level loads its own lock texture, so every image owns a separate
				// texture that dispose can free.
				if(prefs.getBoolean("level"+i+"LockState", true))
					level_txr = new Texture( "levels/images/ic_lock.png" );
				else
					level_txr = new Texture( "levels/images/level"+i+".png" );
			}
			Image level_img = new Image(level_txr);	
			
			// Same sizing rule as the back arrow, but without the downward shift.
			if(actionResolver.getRatio().y==25f)
				level_img.setSize(rectangle.getWidth()+actionResolver.getRatio().x, rectangle.getHeight()+15);
			else
				level_img.setSize(rectangle.getWidth()+actionResolver.getRatio().x, rectangle.getHeight()+actionResolver.getRatio().y);	
			
			level_img.setPosition(rectangle.getX(), rectangle.getY());
			level_imgs.add(level_img);
			stage.addActor(level_img);
		}
		
		// Levels 1-6 use the slow maps, levels 7-12 the speedy ones
		level_imgs.get(0).addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 1,"hard_slow"));
			}
		});
		level_imgs.get(1).addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 2,"hard_slow"));
			}
		});
		level_imgs.get(2).addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 3,"hard_slow"));
			}
		});
		// From the fourth image on, the lock flag is read again at click time rather than taken
		// from the art chosen when the screen was built.
		level_imgs.get(3).addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				if(prefs.getBoolean("level4LockState", true))
					actionResolver.showLockAlert();
				else
					myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 4,  "hard_slow"));
			}
		});
		level_imgs.get(4).addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				if(prefs.getBoolean("level5LockState", true))
					actionResolver.showLockAlert();
				else
				myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 5,  "hard_slow"));
			}
		});
		level_imgs.get(5).addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				if(prefs.getBoolean("level6LockState", true))
					actionResolver.showLockAlert();
				else
				myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 6,  "hard_slow"));
			}
		});
		// Image index 6 is level 7, which opens speedy map 1; in general level n from 7 to 12
		// opens speedy map n-6, e.g. level 10 opens speedy 4.
		level_imgs.get(6).addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				if(prefs.getBoolean("level7LockState", true))
					actionResolver.showLockAlert();
				else
				myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 1, "hard_speedy"));
			}
		});
		level_imgs.get(7).addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				if(prefs.getBoolean("level8LockState", true))
					actionResolver.showLockAlert();
				else
				myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 2, "hard_speedy"));
			}
		});
		level_imgs.get(8).addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				if(prefs.getBoolean("level9LockState", true))
					actionResolver.showLockAlert();
				else
				myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 3, "hard_speedy"));
			}
		});
		level_imgs.get(9).addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				if(prefs.getBoolean("level10LockState", true))
					actionResolver.showLockAlert();
				else
				myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 4,  "hard_speedy"));
			}
		});
		level_imgs.get(10).addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				if(prefs.getBoolean("level11LockState", true))
					actionResolver.showLockAlert();
				else
				myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 5, "hard_speedy"));
			}
		});
		level_imgs.get(11).addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				if(prefs.getBoolean("level12LockState", true))
					actionResolver.showLockAlert();
				else
				myBallGame.setScreen(new GameScreen(myBallGame, actionResolver, 6, "hard_speedy"));
			}
		});
	}

	private void drawTitleImage() 
	{
		select_level_txr = new Texture( "levels/images/ic_select_level.png" );
		// Rectangle 0 is the title; it keeps the rectangle's exact size, with no ratio added.
		Rectangle rectangle = tiledMap.getLayers().get(1).getObjects().getByType(RectangleMapObject.class).get(0).getRectangle();
		
		Image logo_img = new Image(select_level_txr);		
		logo_img.setSize(rectangle.getWidth(), rectangle.getHeight());
		logo_img.setPosition(rectangle.getX(), rectangle.getY());
		
		stage.addActor(logo_img);
	}

	@Override
	public void show() {
		
	}

	@Override
	public void render(float delta) 
	{
		// Clears to white, then draws the map before the stage so the actors sit on top of it.
		Gdx.gl.glClearColor(1, 1, 1, 1);
    	Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    	tiledMapRenderer.setView(tilemapCamera);
    	tiledMapRenderer.render();
    	
    	batch.begin();
    	// Draws the actors' current state first, then advances their actions by delta for the next
    	// frame.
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

	@Override
	public void dispose() 
	{
		// Each level image's texture is reached through its drawable, which relies on every Image
		// here being built straight from a Texture.
		batch.dispose();
		stage.dispose();
		select_level_txr.dispose();
		backArrow_txr.dispose();
		for (Image img : level_imgs)
			((TextureRegionDrawable) img.getDrawable()).getRegion().getTexture().dispose();
		tiledMap.dispose();
		tiledMapRenderer.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {
		
			// Back leads to a new MainScreen with the same level, like the back arrow.
			if(keycode == Keys.BACK){
				myBallGame.setScreen(new MainScreen(myBallGame, actionResolver, level));
				return true;
			}
			
		// Any other key is left unhandled.
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer,
			int button) {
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

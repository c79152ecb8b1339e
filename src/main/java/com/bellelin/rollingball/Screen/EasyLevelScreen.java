/*
 * Easy-mode level selection screen. Its layout comes from rectangles in object layer 1 of a tiled
 * map: index 0 holds the title, the last object holds the back arrow, and every object between
 * them holds a level button. Lock state is read from the "EasyLevelState" preferences, where a
 * missing key counts as locked. Levels 1 to 3 are never locked. Clicking a button opens a
 * GameScreen with type "easy" or shows a lock alert. The back arrow and the Back key both return
 * to MainScreen with the stored level.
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

public class EasyLevelScreen implements Screen, InputProcessor {

	private SpriteBatch batch;

	private OrthographicCamera tilemapCamera;
	private TiledMap tiledMap;
	private OrthogonalTiledMapRenderer tiledMapRenderer;

	Stage stage;
	int level;
	ActionResolver actionResolver;
	/** Level button images.*/
	ArrayList<Image> level_imgs;

	MyBallGame myBallGame;

	Texture select_level_txr;
	Texture backArrow_txr;

	Preferences prefs;  // for mechanism of locking levels


	public EasyLevelScreen(MyBallGame myBallGame, ActionResolver actionResolver,int level) {

		 this.actionResolver=actionResolver;
		 this.level=level;
		 this.myBallGame=myBallGame;
		batch = new SpriteBatch();
		tilemapCamera = new OrthographicCamera();
		// The camera is sized in the constant viewport units rather than device pixels, so the map
		// is drawn at its designed size.
		tilemapCamera.setToOrtho(false, Constants.VIEWPORT_WIDTH, Constants.VIEWPORT_HEIGHT);
		tilemapCamera.update();

		tiledMap = new TmxMapLoader().load("levels/easy_levelscreen.tmx");
		tiledMapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

		StretchViewport sv=new StretchViewport(Constants.VIEWPORT_WIDTH, Constants.VIEWPORT_HEIGHT);
		stage = new Stage(sv);

		// Must be loaded before drawLevelImages, which reads lock states from it.
		prefs= Gdx.app.getPreferences("EasyLevelState");
		
		drawTitleImage();
		drawBackArrow();
		drawLevelImages();
		// The stage comes first so button touches reach it before this screen. This screen
		// receives the key events it leaves unhandled, such as Back.
		Gdx.input.setInputProcessor(new InputMultiplexer(stage, this));
		// Stops the system Back key from closing the app, so keyDown can handle it instead.
		Gdx.input.setCatchBackKey(true); 
		
		actionResolver.makeAdVisible();
		actionResolver.setScreenOff();
	}


	private void drawBackArrow() {
		backArrow_txr=new Texture("levels/images/back_arrow.png");
		// Index getCount()-1 picks the last object of the layer. This relies on every object in
		// the layer being a rectangle, because getByType filters while getCount does not.
		Rectangle rect = tiledMap.getLayers().get(1).getObjects().getByType(RectangleMapObject.class).get(tiledMap.getLayers().get(1).getObjects().getCount()-1).getRectangle();
		
		Image backarrow_img = new Image(backArrow_txr);
		
		// When the ratio's y is 25, the height is padded by a fixed 15 and the image moved down 5.
		// Otherwise both sizes are padded by the ratio's x and y.
		if(actionResolver.getRatio().y==25){
			backarrow_img.setSize(rect.getWidth()+actionResolver.getRatio().x,rect.getHeight()+15);
			backarrow_img.setPosition(rect.getX(),rect.getY()-5);
		}else{
			backarrow_img.setSize(rect.getWidth()+actionResolver.getRatio().x,rect.getHeight()+actionResolver.getRatio().y);
			backarrow_img.setPosition(rect.getX(),rect.getY());
		}
		backarrow_img.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				myBallGame.setScreen(new MainScreen(myBallGame,actionResolver,level));
			}

		});
		this.stage.addActor(backarrow_img);
	}


	private void drawLevelImages() {
		level_imgs=new ArrayList<Image>();
		// Skips index 0 (the title) and the last index (the back arrow). With 9 objects, i runs 1
		// to 7, giving seven buttons at level_imgs indexes 0 to 6.
		for(int i=1;i<tiledMap.getLayers().get(1).getObjects().getCount()-1;i++){

			Rectangle rect = tiledMap.getLayers().get(1).getObjects().getByType(RectangleMapObject.class).get(i).getRectangle();
			Texture level_txr;
			// Levels 1 to 3 always show their own image and are never checked for a lock.
			if(i<4){
				level_txr=new Texture("levels/images/level"+i+".png");
			}else{
			// The default is true, so a level with no saved key is shown locked until something
			// stores false.
			if (prefs.getBoolean("level"+i+"LockState", true)) {
				// level is locked
				level_txr = new Texture(
						"levels/images/ic_lock.png");
			} else {
				// level is unlocked
				level_txr = new Texture("levels/images/level"+i+".png");
			}
			}
			
			final Image lvl_img = new Image(level_txr);
			
			// Uses the same size rule as the back arrow, but the position is not shifted here.
			if(actionResolver.getRatio().y==25){
				lvl_img.setSize(rect.getWidth()+actionResolver.getRatio().x,rect.getHeight()+15);
			}else{
				lvl_img.setSize(rect.getWidth()+actionResolver.getRatio().x,rect.getHeight()+actionResolver.getRatio().y);
			}
			
			lvl_img.setPosition(rect.getX(),rect.getY());
			level_imgs.add(lvl_img);
			this.stage.addActor(lvl_img);  // add to the stage
		}


		// Each list index is the level number minus one. The listeners below need at least seven
		// buttons, or get throws.
		level_imgs.get(0).addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				myBallGame.setScreen(new GameScreen(myBallGame,actionResolver,1,"easy"));

			}

		});
		level_imgs.get(1).addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				myBallGame.setScreen(new GameScreen(myBallGame,actionResolver,2,"easy"));

			}

		});
		
		level_imgs.get(2).addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				myBallGame.setScreen(new GameScreen(myBallGame,actionResolver,3,"easy"));
			}
		});
		
		level_imgs.get(3).addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Lock state is read again at click time, not taken from the image chosen when the
				// screen was built.
				if (prefs.getBoolean("level4LockState", true)) {
					actionResolver.showLockAlert();
				}else{
					myBallGame.setScreen(new GameScreen(myBallGame,actionResolver,4,"easy"));
				}
			}
		});
		
		level_imgs.get(4).addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (prefs.getBoolean("level5LockState", true)) {
					actionResolver.showLockAlert();
				}else{
					myBallGame.setScreen(new GameScreen(myBallGame,actionResolver,5,"easy"));
				}
			}
		});
		
		level_imgs.get(5).addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (prefs.getBoolean("level6LockState", true)) {
					actionResolver.showLockAlert();
				}else{
					myBallGame.setScreen(new GameScreen(myBallGame,actionResolver,6,"easy"));
				}
			}
		});
		
		level_imgs.get(6).addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (prefs.getBoolean("level7LockState", true)) {
					actionResolver.showLockAlert();
				}else{
					myBallGame.setScreen(new GameScreen(myBallGame,actionResolver,7,"easy"));
				}
			}
		});
	}

	/** Draws the title image.*/
	private void drawTitleImage(){
		select_level_txr=new Texture("levels/images/ic_select_level.png");
		// get the region for the title from object layer
		Rectangle rect = tiledMap.getLayers().get(1).getObjects().getByType(RectangleMapObject.class).get(0).getRectangle();
		
		Image logo_img = new Image(select_level_txr);
		logo_img.setSize(rect.getWidth(),rect.getHeight());
		logo_img.setPosition(rect.getX(),rect.getY());
		this.stage.addActor(logo_img);
	}

	@Override
	public void show() {
	}

	
	@Override
	public void render(float delta) {
		// Clears to white before drawing the map and then the stage on top of it.
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		tiledMapRenderer.setView(tilemapCamera);
		tiledMapRenderer.render();
		batch.begin();
		
		// Drawing before act means actions updated this frame show up on the next frame.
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
	public void dispose() {
		batch.dispose();
		stage.dispose();
		select_level_txr.dispose();
		backArrow_txr.dispose();
		// Level textures are not kept in separate fields, so they are reached through each
		// button's drawable to be freed.
		for (Image img : level_imgs)
			((TextureRegionDrawable) img.getDrawable()).getRegion().getTexture().dispose();
		tiledMap.dispose();
		tiledMapRenderer.dispose();
	}


	@Override
	public boolean keyDown(int keycode) {
		
		// Returns true to consume Back. Every other key returns false and is left to other
		// handlers.
		if (keycode == Keys.BACK) {
			myBallGame.setScreen(new MainScreen(myBallGame,actionResolver,level));
			return true;
		}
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

/*
 * Screen that runs one game stage chosen by the type string. "easy" and "medium" are matched
 * case-insensitively, and any other value gets the hard stage, which also receives the type. Only
 * the matching stage field is created, so the others stay null. render, resize and dispose repeat
 * the same type test to reach the stage that exists. The level and ActionResolver are passed on to
 * whichever stage is built.
 */
package com.bellelin.rollingball.Screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.bellelin.rollingball.ActionResolver;
import com.bellelin.rollingball.Game.EasyGameStage;
import com.bellelin.rollingball.Game.HardGameStage;
import com.bellelin.rollingball.Game.MediumGameStage;
import com.bellelin.rollingball.MyBallGame;

public class GameScreen implements Screen{

	int level;
	ActionResolver actionResolver;
	String type;
	MyBallGame myBallGame;
	EasyGameStage easyGameStage;
	MediumGameStage mediumGameStage;
	HardGameStage hardGameStage;
	
	public GameScreen(MyBallGame myBallGame,ActionResolver actionResolver, int level,String type){
		this.level=level;
		this.actionResolver=actionResolver;
		this.type=type;
		this.myBallGame=myBallGame;
		if(type.equalsIgnoreCase("easy")){
			easyGameStage=new EasyGameStage(myBallGame,actionResolver,level);	
		}else if(type.equalsIgnoreCase("medium")){
			mediumGameStage=new MediumGameStage(myBallGame,actionResolver,level);
		}else{
			hardGameStage=new HardGameStage(myBallGame, actionResolver, level,type);
		}
		
		// Called after the stage is built. The opposite of the setScreenOff call made by the
		// level-selection screen.
		actionResolver.setScreenOn();
	}
	@Override
	public void render(float delta) {
		// Prints a line to the console on every frame.
		System.out.println("Loading..ren");
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if(type.equalsIgnoreCase("easy")){
			// act runs before draw so each frame shows the state updated for this delta.
			easyGameStage.act(delta);
			easyGameStage.draw();
		}else if(type.equalsIgnoreCase("medium")){
			mediumGameStage.act(delta);
			mediumGameStage.draw();
		}else{
			hardGameStage.act(delta);
			hardGameStage.draw();
		}
	}

	@Override
	public void show() {
		
	}

	@Override
	public void resize(int width, int height) {
		if(type.equalsIgnoreCase("easy")){
			// Passing true recentres the camera on the viewport after the size change.
			easyGameStage.getViewport().update(width, height, true);
		}else if(type.equalsIgnoreCase("medium")){
			mediumGameStage.getViewport().update(width, height, true);
		}else{
			hardGameStage.getViewport().update(width, height, true);
		}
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
		// Only the stage that was created is disposed, chosen by the same type test as in the
		// constructor.
		if(type.equalsIgnoreCase("easy")){
			easyGameStage.dispose();
		}else if(type.equalsIgnoreCase("medium")){
			mediumGameStage.dispose();
		}else{
			hardGameStage.dispose();
		}
		
	}

}

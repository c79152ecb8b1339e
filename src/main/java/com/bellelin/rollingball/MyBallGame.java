package com.bellelin.rollingball;

import com.badlogic.gdx.Game;
import com.bellelin.rollingball.Screen.SplashScreen;

public class MyBallGame extends Game {

    ActionResolver actionResolver;

    public static long splash_start_time;

   public static com.bellelin.rollingball.MyBallGame myBallGame;

    int level;
   public MyBallGame(ActionResolver resolver,int level) {
        actionResolver=resolver;
        this.level=level;
        // Static handle to the most recently constructed game; each construction overwrites it.
        myBallGame=this;
        // Taken at construction, before create() runs.
        splash_start_time=System.currentTimeMillis();

    }

    @Override
    public void create() {

        setScreen(new SplashScreen(this,actionResolver,level));


    }

    @Override
    public void render() {

        // Needed so the current screen is rendered.
        super.render();
    }
}

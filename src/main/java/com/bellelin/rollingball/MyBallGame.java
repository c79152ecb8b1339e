package com.bellelin.rollingball;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.bellelin.rollingball.Screen.SplashScreen;

import java.util.ArrayList;

public class MyBallGame extends Game {

    ActionResolver actionResolver;

    public static long splash_start_time;

   public static MyBallGame myBallGame;

    int level;

    // Screens that setScreen has replaced. Each is disposed at the start of the next frame, when
    // none of its code runs any more: a stage switches screens in the middle of its own draw.
    ArrayList<Screen> hiddenScreens = new ArrayList<Screen>();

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
    public void setScreen(Screen screen) {
        if (getScreen() != null)
            hiddenScreens.add(getScreen());
        super.setScreen(screen);
    }

    @Override
    public void render() {
        for (Screen screen : hiddenScreens)
            screen.dispose();
        hiddenScreens.clear();

        // Needed so the current screen is rendered.
        super.render();
    }
}

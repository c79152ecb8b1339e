/*
 * Callbacks the shared game code uses to reach platform features: ad visibility, a loading
 * indicator, dialogs, a timer, screen-on state and social actions.
 */
package com.bellelin.rollingball;

import com.badlogic.gdx.math.Vector2;

public interface ActionResolver {

    public void makeAdInvisible();

    public void makeAdVisible();

    public void displayLoading();
    public void removeLoading();
    /**
     * Reports whether the loading indicator is showing, pairing displayLoading with removeLoading.
     */
    public  boolean checkLoadingVisible();


    public void exitDialog();

    public void exitGame();

    public void showPauseDialog();

    public void dismissIfOpenDialog();

    public void showLockAlert();

    public void showGameOverDialog();

    public void showGameCompleteDialog();


    /**
     * Gives two float values as a libGDX Vector2.
     */
    public Vector2 getRatio();

    public void startTimer();

    public void stopTimer();

    public int getBallHeight();



    public void rateUsDialog();

    public void rateUs();

    public void likeUs();

    public void contactUs();

    public void share();

    public void showOrLoadInterstitial();

    public void setScreenOn();

    public void setScreenOff();

}

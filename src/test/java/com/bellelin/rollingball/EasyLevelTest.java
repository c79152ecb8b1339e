/*
 * Drives the easy tier under Robolectric through the Player and Phone helpers, and checks results
 * against the stage's private fields. Tests open a level from the menu, start play with taps, tilt
 * the simulated phone and run frames until a condition holds. They then read the stage's body
 * lists, the static EasyGameStage.state, and the activity's preferences and views. JUnit builds a
 * new instance per test, so each test gets its own Player, which waits past the splash.
 * EasyGameStage.state is static and outlives any one test.
 */
package com.bellelin.rollingball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.bellelin.rollingball.Game.EasyGameStage;
import com.bellelin.rollingball.phone.Phone;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EasyLevelTest {

    private final Player player = new Player();
    private final Phone phone = player.phone;

    /**
     * Reads a private list field of the current stage by name and returns its i-th Box2D body.
     */
    private Body body(String list, int i) {
        return (Body) ((List<?>) Phone.field(player.stage(), list)).get(i);
    }

    /**
     * Read by reflection; the tests treat an ad that is no longer loaded as shown.
     */
    private InterstitialAd interstitial() {
        return (InterstitialAd) Phone.field(player.activity, "interstitialAd");
    }

    /**
     * An absent lock key counts as locked.
     */
    private boolean locked(int level) {
        return player.locked("EasyLevelState", level);
    }

    /**
     * On a fresh install the first tap only clears the LaunchPrefs Launch flag and leaves the
     * stage paused. The second tap starts play, and a left tilt then carries ball 0 more than half
     * a unit right within 1.2 s.
     */
    @Test
    public void firstTapHidesTapToStartNextStartsPlayAndTiltRollsTheBalls() {
        player.openLevel("easy", 1);
        phone.tap(240, 400);
        assertFalse(player.activity.getSharedPreferences("LaunchPrefs", Context.MODE_PRIVATE).getBoolean("Launch", true));
        assertEquals(EasyGameStage.STATE.PAUSE, EasyGameStage.state);
        Vector2 start = body("ball_bodies", 0).getPosition().cpy();
        phone.tap(240, 400);
        assertEquals(EasyGameStage.STATE.PLAY, EasyGameStage.state);
        assertTrue(interstitial().isLoaded());
        phone.tilt(-5, 0);
        phone.waitSeconds(1.2);
        // An accelerometer x of -5 pushes the balls toward positive world x.
        assertTrue(body("ball_bodies", 0).getPosition().x > start.x + 0.5f);
        assertTrue(player.activity.sec >= 1);
    }

    /**
     * Tilting toward one corner sinks every ball of level one. The complete dialog then shows a
     * time and the menu, restart and next buttons.
     */
    @Test
    public void levelOneClearsWhenEveryBallIsInAndNextOpensLevelTwo() {
        player.openLevel("easy", 1);
        player.startPlay();
        phone.tilt(5, 5);
        // A time beginning 00:0 means the level cleared in under ten seconds.
        player.runUntil("level complete", 10, () -> player.dialogs().contains("\"Time 00:0"));
        assertEquals(0, player.balls("ball_bodies"));
        assertTrue(player.dialogs().endsWith("[iv_menu] [iv_restart] [iv_next]"));
        player.next();
        assertTrue(player.screen(), player.screen().startsWith("GameScreen easy 2 PAUSE"));
        assertFalse(locked(2));
        // A no-longer-loaded interstitial after Next means it was shown.
        assertFalse("the interstitial is shown", interstitial().isLoaded());
    }

    /**
     * On level three, tilting right then down sinks the white balls while the red ball stays up,
     * and no dialog may show yet. Tilting up then sinks the red ball last and clears the level.
     */
    @Test
    public void redBallLevelClearsOnlyWhenTheRedBallSinksLastAndNextUnlocksLevelFour() {
        player.openLevel("easy", 3);
        player.startPlay();
        phone.tilt(5, 0);
        phone.waitSeconds(2);
        phone.tilt(0, 5);
        player.runUntil("white balls in", 8, () -> player.balls("ball_bodies") == 0 && ((List<?>) Phone.field(player.stage(), "contactBalls")).isEmpty());
        phone.waitSeconds(0.5);
        assertEquals("", player.dialogs());
        phone.tilt(0, -5);
        player.untilComplete(8);
        assertFalse("the sunk red ball's body is gone", player.screen().contains("red ball"));
        // With launch_count at 3 when Next is pressed, the interstitial must stay loaded, i.e. not
        // be shown.
        player.activity.getSharedPreferences("RollingBall", Context.MODE_PRIVATE).edit().putInt("launch_count", 3).commit();
        player.next();
        assertTrue("no interstitial on the third launch count", interstitial().isLoaded());
        assertTrue(player.screen(), player.screen().startsWith("GameScreen easy 4 PAUSE"));
        assertFalse(locked(4));
        // Only the level after the cleared one unlocks.
        assertTrue(locked(5));
        phone.back();
        assertEquals("EasyLevelScreen, locked: 5 6 7", player.screen());
        player.tapLevel(4);
        assertTrue(player.screen(), player.screen().startsWith("GameScreen easy 4"));
    }

    /**
     * Sinking the red ball while white balls remain brings a new red sprite back and leaves at
     * least four balls in play, with no dialog.
     */
    @Test
    public void redBallSunkWithBallsLeftComesBackWithRandomBalls() {
        player.openLevel("easy", 3);
        player.startPlay();
        phone.tilt(5, 0);
        phone.waitSeconds(2);
        // Kept by identity, so a returned red ball shows up as a different sprite reference.
        Object red = Phone.field(player.stage(), "redBallSprite");
        phone.tilt(0, -5);
        player.runUntil("red ball back", 6, () -> Phone.field(player.stage(), "redBallSprite") != red);
        assertTrue(player.balls("ball_bodies") >= 4);
        assertEquals("", player.dialogs());
        assertEquals(EasyGameStage.STATE.PLAY, EasyGameStage.state);
    }

    /**
     * Level five starts with 56 balls, and tilts alternate for up to 40 rounds until a dialog
     * appears. Reaching 61 or more balls, five added, ends the game with a dialog that has no Next
     * button.
     */
    @Test
    public void sixtyOneBallsEndTheGame() {
        player.unlock("EasyLevelState", 5);
        player.openLevel("easy", 5);
        assertEquals(56, player.balls("ball_bodies"));
        player.startPlay();
        for (int i = 0; i < 40 && !player.dialogs().contains("[iv_menu]"); i++) {
            phone.tilt(5, 0);
            phone.waitSeconds(1);
            phone.tilt(5, -5);
            phone.waitSeconds(1.5);
        }
        assertTrue(player.balls("ball_bodies") >= 61);
        assertTrue(player.dialogs().endsWith("[iv_menu] [iv_restart]"));
        phone.click("iv_menu");
        phone.frame();
        assertTrue(player.screen().startsWith("EasyLevelScreen"));
    }

    @Test
    public void pauseDialogResumesRestartsAndGoesToTheMenuWhileTheClockStops() {
        player.openLevel("easy", 2);
        player.startPlay();
        phone.waitSeconds(2.1);
        phone.tap(240, 400);
        assertTrue(player.dialogs().endsWith("[iv_menu] [iv_restart] [iv_play]"));
        assertEquals(EasyGameStage.STATE.PAUSE, EasyGameStage.state);
        // The activity's sec counter must not advance while paused.
        int sec = player.activity.sec;
        phone.waitSeconds(2.1);
        assertEquals(sec, player.activity.sec);
        phone.click("iv_play");
        assertEquals(EasyGameStage.STATE.PLAY, EasyGameStage.state);

        Object stage = player.stage();
        phone.tap(240, 400);
        phone.click("iv_restart");
        phone.frame();
        // Restart must build a new stage object, compared by reference.
        assertNotSame(stage, player.stage());
        assertTrue(player.screen(), player.screen().startsWith("GameScreen easy 2 PAUSE"));

        player.startPlay();
        phone.tap(240, 400);
        phone.click("iv_menu");
        phone.frame();
        assertTrue(player.screen().startsWith("EasyLevelScreen"));
    }

    /**
     * The window keeps the screen on only while a level is open, and Back out of a level stops and
     * resets the clock.
     */
    @Test
    public void backInALevelStopsTheTimerAndScreenStaysOnOnlyInLevels() {
        assertFalse(player.activity.layout.getKeepScreenOn());
        player.openLevel("easy", 1);
        assertTrue(player.activity.layout.getKeepScreenOn());
        player.startPlay();
        phone.waitSeconds(1.1);
        Texture message = ((Sprite) Phone.field(player.stage(), "msg_sprite")).getTexture();
        phone.back();
        assertTrue(player.screen().startsWith("EasyLevelScreen"));
        // A disposed texture reports handle 0, so this shows the level freed its message texture
        // on leaving.
        assertEquals("the left level's textures are freed", 0, message.getTextureObjectHandle());
        assertFalse(player.activity.layout.getKeepScreenOn());
        phone.waitSeconds(1.1);
        assertEquals(0, player.activity.sec);
    }

    @Test
    public void levelSixHoleDriftsWithTiltAndLevelSevenHolesMove() {
        player.unlock("EasyLevelState", 6);
        player.unlock("EasyLevelState", 7);
        player.openLevel("easy", 6);
        player.startPlay();
        Vector2 hole = body("hole_bodies", 0).getPosition().cpy();
        phone.tilt(0, -5);
        phone.waitSeconds(1);
        assertTrue(body("hole_bodies", 0).getPosition().y > hole.y + 0.05f);
        phone.back();
        // The phone is levelled before opening level seven, so its holes are seen moving without
        // tilt.
        phone.tilt(0, 0);
        player.tapLevel(7);
        phone.tap(240, 400);
        Vector2 first = body("hole_bodies", 0).getPosition().cpy(), second = body("hole_bodies", 1).getPosition().cpy();
        phone.waitSeconds(1);
        // assertNotEquals with a delta fails when the values differ by 0.3 or less, so the hole
        // must move farther than that.
        assertNotEquals(first.y, body("hole_bodies", 0).getPosition().y, 0.3f);
        assertNotEquals(second.x, body("hole_bodies", 1).getPosition().x, 0.2f);
    }
}

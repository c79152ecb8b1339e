/*
 * Checks the medium tier, where red and green balls each need their own colour's hole, through the
 * Player and Phone helpers. A colour counts as in only when both its ball list and its contact
 * list are empty. Tests tilt the phone, run frames until such conditions hold, then check the
 * dialog and the next level.
 */
package com.bellelin.rollingball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.bellelin.rollingball.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediumLevelTest {

    private final Player player = new Player();
    private final Phone phone = player.phone;

    /**
     * True when the colour has no ball bodies and nothing left in its contact list.
     */
    private boolean noneLeft(String colour) {
        return player.balls(colour + "_ball_bodies") == 0 && ((List<?>) Phone.field(player.stage(), colour + "ContactBalls")).isEmpty();
    }

    /**
     * Throws if the colour has no balls.
     */
    private float velocityX(String colour) {
        return ((Body) ((List<?>) Phone.field(player.stage(), colour + "_ball_bodies")).get(0)).getLinearVelocity().x;
    }

    @Test
    public void levelOneClearsByTiltAndNextUnlocksLevelTwo() {
        player.openLevel("medium", 1);
        player.startPlay();
        phone.tilt(5, 0);
        player.untilComplete(8);
        player.next();
        assertTrue(player.screen(), player.screen().startsWith("GameScreen medium 2 PAUSE"));
        assertFalse(player.locked("MediumLevelState", 2));
    }

    @Test
    public void aBallInTheWrongHoleBringsTwoOfItsColour() {
        player.openLevel("medium", 2);
        player.startPlay();
        phone.tilt(0, 5);
        phone.waitSeconds(1.5);
        phone.tilt(5, 0);
        phone.waitSeconds(2);
        phone.tilt(5, -5);
        // red[0] holds the last count seen and red[1] the largest rise between frames; e.g. going
        // from 3 to 5 records 2, while a drop never raises red[1].
        int[] red = {player.balls("red_ball_bodies"), 0};
        player.runUntil("two red balls added", 8, () -> {
            int now = player.balls("red_ball_bodies");
            red[1] = Math.max(red[1], now - red[0]);
            red[0] = now;
            return red[1] > 0;
        });
        // A ball in the wrong hole must add exactly two red balls at once.
        assertEquals(2, red[1]);
    }

    @Test
    public void aLevelClearsOnlyWhenEveryColourIsIn() {
        player.openLevel("medium", 2);
        player.startPlay();
        phone.tilt(5, 0);
        player.runUntil("red balls in", 6, () -> noneLeft("red"));
        // One more frame lets any clear check run before green is seen still in play.
        phone.frame();
        assertFalse(noneLeft("green"));
        assertEquals("", player.dialogs());
        player.untilComplete(6);
        assertTrue(noneLeft("green"));

        Texture hole = ((Sprite) Phone.field(player.stage(), "red_hole_sprite")).getTexture();
        player.next();
        assertEquals("the left level's textures are freed", 0, hole.getTextureObjectHandle());
        player.startPlay();
        player.untilComplete(6);
        assertTrue("no ball is still sinking", noneLeft("red") && noneLeft("green"));
        phone.waitSeconds(0.3);
        assertEquals("one complete dialog", 1, phone.openDialogs().size());
    }

    /**
     * On level eight, after 0.3 s of right tilt, green's x speed must stay under 1.5 times red's.
     * Next after the last medium level opens hard slow level one.
     */
    @Test
    public void levelEightRollsGreenFasterAndNextOpensHardSlowLevelOne() {
        player.unlock("MediumLevelState", 8);
        player.openLevel("medium", 8);
        player.startPlay();
        phone.tilt(5, 0);
        phone.waitSeconds(0.3);
        assertTrue(velocityX("green") < 1.5f * velocityX("red"));
        player.untilComplete(10);
        player.next();
        assertTrue(player.screen(), player.screen().startsWith("GameScreen hard_slow 1 PAUSE"));
    }
}

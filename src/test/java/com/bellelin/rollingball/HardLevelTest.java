/*
 * Checks the hard tier's coloured holes, read by reflection from the stage's colour_hole_body
 * fields, through the Player and Phone helpers. Buttons 1 to 6 open the slow set and 7 to 12 the
 * speedy set, which the screen descriptions show as hard_slow and hard_speedy with in-set numbers.
 * Next after button 12 wraps round to easy level one.
 */
package com.bellelin.rollingball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.bellelin.rollingball.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HardLevelTest {

    private final Player player = new Player();
    private final Phone phone = player.phone;

    /**
     * Builds the field name from the colour, e.g. red gives red_hole_body.
     */
    private Body hole(String colour) {
        return (Body) Phone.field(player.stage(), colour + "_hole_body");
    }

    private boolean locked(int button) {
        return player.locked("HardLevelState", button);
    }

    /** The complete dialog as the stage opens it on a cleared level, then its Next button. */
    private void next() {
        // Opens the complete dialog directly instead of clearing the level, so Next can be tested
        // on any level.
        player.activity.showGameCompleteDialog();
        player.next();
    }

    /**
     * Measures how far the red hole moves in one second of play without changing tilt. It then
     * backs out to the main menu, using the level screen's arrow at (60, 730).
     */
    private float holeTravel(String tier, int button) {
        player.openLevel(tier, button);
        player.startPlay();
        Vector2 start = hole("red").getPosition().cpy();
        phone.waitSeconds(1);
        float travel = hole("red").getPosition().dst(start);
        phone.back();
        phone.tap(60, 730);
        return travel;
    }

    @Test
    public void slowLevelOneClearsByTiltWhileItsHolesMove() {
        player.openLevel("hard", 1);
        player.startPlay();
        Vector2 red = hole("red").getPosition().cpy(), green = hole("green").getPosition().cpy();
        phone.tilt(5, 0);
        phone.waitSeconds(1);
        assertTrue(hole("red").getPosition().y > red.y + 0.5f);
        assertTrue(hole("green").getPosition().dst(green) > 0.2f);
        player.untilComplete(12);
    }

    /**
     * Level four clears within five seconds without tilt; colours sinking together must still open
     * exactly one dialog.
     */
    @Test
    public void coloursSinkingTogetherShowOneCompleteDialog() {
        player.unlock("HardLevelState", 4);
        player.openLevel("hard", 4);
        player.startPlay();
        player.untilComplete(5);
        phone.waitSeconds(0.5);
        assertEquals(1, phone.openDialogs().size());
    }

    /**
     * Speedy holes must cover more than 1.5 times the slow distance in a second; e.g. a slow 0.6
     * needs a speedy distance above 0.9.
     */
    @Test
    public void holesMoveFasterOnSpeedyThanOnSlowAndStandStillInPause() {
        player.unlock("HardLevelState", 7);
        float slow = holeTravel("hard", 1);
        float speedy = holeTravel("hard", 7);
        assertTrue(slow > 0.5f);
        assertTrue(speedy > 1.5f * slow);
        player.openLevel("hard", 2);
        Vector2 paused = hole("green").getPosition().cpy();
        phone.waitSeconds(0.5);
        // Exact Vector2 equality, so any drift before play starts fails.
        assertEquals(paused, hole("green").getPosition());
    }

    /**
     * Level twelve's three holes are static bodies at (2.4, 4), each with one circle fixture of
     * radius 0.2 offset by (0.45, 0.45), as the body file gives them.
     */
    @Test
    public void levelSixHolesAreTheJsonBodiesAndTurnOneAfterAnother() {
        player.unlock("HardLevelState", 12);
        player.openLevel("hard", 12);
        for (String colour : new String[]{"red", "green", "blue"}) {
            Body body = hole(colour);
            assertEquals(BodyDef.BodyType.StaticBody, body.getType());
            assertEquals(new Vector2(2.4f, 4f), body.getPosition());
            Fixture fixture = body.getFixtureList().first();
            assertEquals(new Vector2(0.45f, 0.45f), ((CircleShape) fixture.getShape()).getPosition());
            assertEquals(0.2f, fixture.getShape().getRadius(), 1e-6f);
        }
        // When green starts turning, red has already passed -1 radian and blue has not moved, so
        // the holes turn red, green, blue in turn.
        player.runUntil("green turns", 4, () -> hole("green").getAngle() != 0);
        assertTrue(hole("red").getAngle() < -1f);
        assertEquals(0, hole("blue").getAngle(), 0);
        player.runUntil("blue turns", 4, () -> hole("blue").getAngle() != 0);
        assertTrue(hole("green").getAngle() < -1f);
    }

    @Test
    public void nextUnlocksAndOpensTheFollowingHardLevel() {
        player.openLevel("hard", 2);
        Texture hole = ((Sprite) Phone.field(player.stage(), "green_hole_sprite")).getTexture();
        next();
        assertEquals("the left level's textures are freed", 0, hole.getTextureObjectHandle());
        // Button 3 is slow level three.
        assertTrue(player.screen(), player.screen().startsWith("GameScreen hard_slow 3 PAUSE"));
        assertFalse(locked(3));
        assertTrue(locked(4));

        player.unlock("HardLevelState", 6);
        phone.back();
        player.tapLevel(6);
        next();
        // Button 6 is the last slow level, so Next opens speedy level one and unlocks button 7.
        assertTrue(player.screen(), player.screen().startsWith("GameScreen hard_speedy 1 PAUSE"));
        assertFalse(locked(7));
        phone.back();
        assertEquals("HardLevelScreen, locked: 4 5 8 9 10 11 12", player.screen());
        player.tapLevel(7);
        assertTrue(player.screen(), player.screen().startsWith("GameScreen hard_speedy 1 PAUSE"));

        next();
        assertTrue(player.screen(), player.screen().startsWith("GameScreen hard_speedy 2 PAUSE"));
        assertFalse(locked(8));
        assertTrue(locked(9));

        player.unlock("HardLevelState", 12);
        phone.back();
        player.tapLevel(12);
        next();
        // Next on button 12 leaves the hard tier for easy level one.
        assertTrue(player.screen(), player.screen().startsWith("GameScreen easy 1 PAUSE"));
    }
}

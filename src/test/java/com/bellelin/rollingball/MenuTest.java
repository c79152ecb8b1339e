/*
 * Checks the main menu and level screens by tapping screen coordinates and taking each started
 * intent from Robolectric's activity shadow. It covers the tier buttons, the rate, share, like and
 * contact buttons, and the exit dialog on Back. It also covers the rate prompt driven by
 * launch_count, the level locks kept in each tier's preferences, and the banner and managed
 * texture count across screens.
 */
package com.bellelin.rollingball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.badlogic.gdx.graphics.Texture;
import com.bellelin.rollingball.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private final Player player = new Player();
    private final Phone phone = player.phone;

    /**
     * Takes the next intent the activity started, or null if none; each call consumes one.
     */
    private Intent started() {
        return shadowOf(player.activity).getNextStartedActivity();
    }

    /**
     * Taps at y 520, 420 and 320 open easy, medium and hard, and (60, 730) is the level screen's
     * back arrow. Each tier starts with levels 1 to 3 unlocked.
     */
    @Test
    public void difficultyButtonsOpenTheirLevelScreens() {
        phone.tap(240, 520);
        assertEquals("EasyLevelScreen, locked: 4 5 6 7", player.screen());
        phone.tap(60, 730);
        phone.tap(240, 420);
        assertEquals("MediumLevelScreen, locked: 4 5 6 7 8", player.screen());
        phone.tap(60, 730);
        phone.tap(240, 320);
        assertEquals("HardLevelScreen, locked: 4 5 6 7 8 9 10 11 12", player.screen());
    }

    /**
     * The four buttons along y 165 start, left to right, the store page, a share text, the like
     * page and a mail chooser.
     */
    @Test
    public void rateShareLikeAndContactStartTheirIntents() {
        phone.tap(75, 165);
        assertEquals("market://details?id=com.example.rollingball", started().getDataString());
        phone.tap(185, 165);
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("RollingBall"));
        phone.tap(295, 165);
        Intent like = started();
        // The like intent is handed to a real LikeUsActivity to check the page its WebView loads.
        LikeUsActivity likeUs = Robolectric.buildActivity(LikeUsActivity.class, like).setup().get();
        WebView page = (WebView) ((ViewGroup) likeUs.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.studio.example/rollingball", shadowOf(page).getLastLoadedUrl());
        phone.tap(405, 165);
        Intent contact = started();
        // The mailto intent sits inside the chooser under EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, contact.getAction());
        assertEquals("mailto:info@studio.example", ((Intent) contact.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    /**
     * Two Back presses still leave one exit dialog. A key down without a key up, standing for a
     * held Back, opens it only once.
     */
    @Test
    public void backOnTheMainMenuOpensOneExitDialog() {
        phone.back();
        phone.back();
        assertEquals(1, phone.openDialogs().size());
        assertTrue(player.dialogs(), player.dialogs().contains("\"Exit Application\""));
        assertTrue(phone.click("No"));
        assertEquals(0, phone.openDialogs().size());
        View window = player.activity.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        phone.frame();
        assertTrue(phone.click("No"));
        phone.frame();
        assertEquals("a held Back asks once", 0, phone.openDialogs().size());
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        phone.back();
        // Rate App opens the store without finishing the activity, while Yes finishes it.
        assertTrue(phone.click("Rate App"));
        assertEquals("market://details?id=com.bellelin.rollingball", started().getDataString());
        assertFalse(player.activity.isFinishing());
        phone.back();
        assertTrue(phone.click("Yes"));
        assertTrue(player.activity.isFinishing());
    }

    /**
     * Clearing a level and pressing Next sets where to home in RateUsCount and takes launch_count
     * to 2, without a prompt. Returning to the main menu then brings the third count, and the Rate
     * Now dialog appears.
     */
    @Test
    public void rateUsPromptShowsOnTheThirdCountAfterALevelIsCleared() {
        player.openLevel("easy", 1);
        player.startPlay();
        phone.tilt(5, 5);
        player.untilComplete(10);
        player.next();
        assertEquals("home", player.activity.getSharedPreferences("RateUsCount", Context.MODE_PRIVATE).getString("where", ""));
        assertEquals(2, player.activity.getSharedPreferences("RollingBall", Context.MODE_PRIVATE).getInt("launch_count", 0));
        assertFalse(player.dialogs().contains("Rate Now"));
        phone.back();
        phone.tap(60, 730);
        assertEquals("MainScreen", player.screen());
        assertTrue(player.dialogs(), player.dialogs().contains("[Rate Now]"));
        phone.click("Rate Now");
        assertEquals("market://details?id=com.bellelin.rollingball", started().getDataString());
    }

    /**
     * A level whose lock flag is unset shows a lock alert when tapped; setting level4LockState to
     * false opens it on the next visit. Hard button 7 is likewise opened through HardLevelState.
     */
    @Test
    public void levelsFromFourStayLockedUntilTheirPrefIsCleared() {
        phone.tap(240, 520);
        player.tapLevel(4);
        assertTrue(player.dialogs().contains("\"Level Lock Alert\""));
        phone.click("OK");
        assertEquals("EasyLevelScreen, locked: 4 5 6 7", player.screen());

        player.unlock("EasyLevelState", 4);
        phone.tap(60, 730);
        phone.tap(240, 520);
        assertEquals("EasyLevelScreen, locked: 5 6 7", player.screen());
        player.tapLevel(4);
        // The first 23 characters are exactly "GameScreen easy 4 PAUSE".
        assertEquals("GameScreen easy 4 PAUSE", player.screen().substring(0, 23));

        phone.back();
        phone.tap(60, 730);
        player.openLevel("hard", 7);
        assertTrue(player.dialogs().contains("\"Level Lock Alert\""));
        phone.click("OK");
        player.unlock("HardLevelState", 7);
        phone.tap(60, 730);
        player.openLevel("hard", 7);
        assertTrue(player.screen(), player.screen().startsWith("GameScreen hard_speedy 1 PAUSE"));
    }

    /**
     * The banner shows on a level screen, and its tap at (180, 60) opens another game's store
     * page. Back to the main menu hides it.
     */
    @Test
    public void levelScreensGoBackByArrowAndBackKeyAndShowTheBanner() {
        // Counted before any level screen opens. The count must match after all three screens are
        // left, so each screen must dispose its textures.
        int textures = Texture.getNumManagedTextures();
        phone.tap(240, 420);
        assertEquals(View.VISIBLE, player.activity.iv_banner.getVisibility());
        phone.tap(180, 60);
        assertEquals("market://details?id=com.example.balltrap", started().getDataString());
        phone.back();
        assertEquals("MainScreen", player.screen());
        assertEquals(View.GONE, player.activity.iv_banner.getVisibility());
        assertEquals(0, phone.openDialogs().size());
        phone.tap(240, 320);
        phone.tap(60, 730);
        assertEquals("MainScreen", player.screen());
        phone.tap(240, 320);
        phone.back();
        assertEquals("MainScreen", player.screen());
        phone.tap(240, 520);
        phone.back();
        assertEquals("MainScreen", player.screen());
        assertEquals("the left screens' textures are freed", textures, Texture.getNumManagedTextures());
    }
}

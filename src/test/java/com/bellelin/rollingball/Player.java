package com.bellelin.rollingball;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bellelin.rollingball.phone.Phone;

import java.util.List;
import java.util.function.BooleanSupplier;

/** A player at the phone: the game started and past the splash, and the buttons the maps lay out. */
class Player {

    final Phone phone = new Phone();
    final AndroidLauncher activity = phone.activity;

    Player() {
        phone.waitSeconds(3.2);
    }

    /** From the main menu, the level button of a tier ("easy", "medium", "hard"), as numbered on it. */
    void openLevel(String tier, int button) {
        phone.tap(240, tier.equals("easy") ? 520 : tier.equals("medium") ? 420 : 320);
        tapLevel(button);
    }

    /** On a level screen, the level button numbered so. */
    void tapLevel(int button) {
        phone.tap(75 + 110 * ((button - 1) % 4), 585 - 120 * ((button - 1) / 4));
    }

    /** The first tap ever hides "Tap to start"; the next starts play. */
    void startPlay() {
        if (activity.getSharedPreferences("LaunchPrefs", Context.MODE_PRIVATE).getBoolean("Launch", true)) {
            phone.tap(240, 400);
        }
        phone.tap(240, 400);
    }

    void unlock(String prefs, int button) {
        activity.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putBoolean("level" + button + "LockState", false).commit();
    }

    boolean locked(String prefs, int button) {
        return activity.getSharedPreferences(prefs, Context.MODE_PRIVATE).getBoolean("level" + button + "LockState", true);
    }

    /** Frames until done, for at most that many seconds of play at 60 fps. */
    void runUntil(String what, double seconds, BooleanSupplier done) {
        for (long frames = Math.round(seconds * 60); frames > 0 && !done.getAsBoolean(); frames--) {
            phone.frame();
        }
        assertTrue(what + "\n" + phone.describe(), done.getAsBoolean());
    }

    /** Plays on until the level complete dialog shows. */
    void untilComplete(double seconds) {
        runUntil("level complete", seconds, () -> dialogs().contains("\"Time"));
    }

    /** The Next button of the level complete dialog, and the frame that acts on it. */
    void next() {
        phone.click("iv_next");
        phone.frame();
    }

    String screen() {
        return phone.describeScreen();
    }

    Object stage() {
        return Phone.stage(phone.screen());
    }

    int balls(String list) {
        return ((List<?>) Phone.field(stage(), list)).size();
    }

    String dialogs() {
        return phone.describeDialogs();
    }
}

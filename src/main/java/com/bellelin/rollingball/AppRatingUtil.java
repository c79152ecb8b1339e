/*
 * Keeps a launch counter in the preferences named by the app_name string and shows a rate prompt
 * when that counter reaches exactly three. Each call reads the count, adds one and commits it
 * before deciding. The Rate Now button opens this package's store page through a market URI,
 * falling back to the store's web page.
 */
package com.bellelin.rollingball;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts calls in "launch_count" of the preferences named after the app, and on the third asks
 * the player to rate the game.
 */
public class AppRatingUtil {

    /**
     * Compared with ==, so only the call that stores 3 prompts; counts 1, 2 and 4 onward skip it.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 3;

    public static void app_launched(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first call stores 1.
        int launch_count = prefs.getInt("launch_count", 0) + 1;
        // commit() writes synchronously and returns after the write.
        prefs.edit().putInt("launch_count", launch_count).commit();

        if (launch_count == LAUNCHES_UNTIL_PROMPT) {
            // The context must be able to host a dialog, such as an Activity.
            new AlertDialog.Builder(context)
                    .setTitle("Rate " + context.getString(R.string.app_name))
                    .setMessage("If you enjoy playing, please take a moment to rate it.")
                    .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // If no installed activity handles the market scheme,
                                // startActivity throws ActivityNotFoundException.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                            }
                        }
                    })
                    .setNegativeButton("Later", null)
                    .show();
        }
    }
}

package com.bellelin.rollingball;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the game's like page, opened from the main menu's Like us button.
 */
public class LikeUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getString(R.string.like_us_url));
    }
}

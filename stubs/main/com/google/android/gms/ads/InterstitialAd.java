// Stand-in for AdMob's InterstitialAd (ad services are not rebuilt here): nothing is fetched.
// loadAd makes an ad "loaded" and tells the listener; show() consumes a loaded ad, counts it as
// seen by the player and tells onAdClosed, as if the player closed it at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private int shown;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            shown++;
            adListener.onAdClosed();
        }
    }
}

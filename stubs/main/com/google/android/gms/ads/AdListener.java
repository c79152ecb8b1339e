// Stand-in for AdMob's AdListener (ad services are not rebuilt here): the callbacks
// AndroidLauncher overrides, told by the InterstitialAd stand-in.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}

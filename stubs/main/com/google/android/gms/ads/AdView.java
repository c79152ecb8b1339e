// Stand-in for AdMob's AdView (ad services are not rebuilt here): AndroidLauncher only
// declares a field of this type.
package com.google.android.gms.ads;

public class AdView {
}

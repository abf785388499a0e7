// Stand-in for the AdMob interstitial (not served): this Pro build shows no ads.
package com.google.android.gms.ads;

public final class InterstitialAd {
}

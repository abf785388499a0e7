/*
 * Ad fragment that keeps the AdMob banner and interstitial in fields and implements the base
 * createAdView contract; getAdView gives package code access to the banner.
 */
package net.zalralio.moon.ad;

import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobFragment extends AdFragment {

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    // Lets the banner listener toggle the ad view's visibility
    AdView getAdView() {
        return mAdView;
    }

    @Override
    protected void createAdView(View view, int container) {
    }

    protected void requestNewInterstitial() {
    }

    protected void showInterstitial(boolean force) {
    }

}

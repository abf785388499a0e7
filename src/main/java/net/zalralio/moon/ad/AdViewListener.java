package net.zalralio.moon.ad;

import android.view.View;

import com.google.android.gms.ads.AdListener;

// Shows the banner once an ad has loaded and hides it when loading fails
class AdViewListener extends AdListener {

    final AdMobFragment fragment;

    AdViewListener(AdMobFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded() {
        // getAdView() must already hold the banner when an ad loads.
        fragment.getAdView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // GONE also gives the banner's layout space back.
        fragment.getAdView().setVisibility(View.GONE);
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdClosed() {
    }
}

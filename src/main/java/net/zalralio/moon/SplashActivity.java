/*
 * Launch screen that prepares app-wide services and then names PoliciesActivity as the screen to
 * open next. onPreSplash applies the remote config, initializes the avatar provider, sets up
 * weather only when a stored location exists, and initializes horoscopes. mustShowSplash defers to
 * the application's splash setting. The onCreate, onStart and onResume overrides stamp Firebase
 * app-start timestamps before delegating to the superclass.
 */
package net.zalralio.moon;

import android.os.Bundle;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.perf.metrics.AppStartTrace;

import net.zalralio.horoscope.api.Horoscope;
import net.zalralio.moon.providers.AvatarProvider;
import net.zalralio.moon.ui.AbstractSplashActivity;
import net.zalralio.moon.ui.policies.PoliciesActivity;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.Utils;
import net.zalralio.weather.Weather;

public class SplashActivity extends AbstractSplashActivity<PoliciesActivity> {

    private static final String TAG = LogHelper.makeLogTag(SplashActivity.class);
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onPreSplash() {
        requestNewInterstitial();

        MoonphasesApplication.applyRemoteConfig(this);

        AvatarProvider.init();

        // Weather needs coordinates, so with no stored location it is left uninitialized in this
        // method.
        final LatLng latLng = Utils.getLocation(MoonphasesApplication.getAppContext());
        if (latLng != null) {
            // Enum valueOf requires the stored unit string to match a Scale constant name exactly,
            // otherwise it throws IllegalArgumentException.
            Weather.init(this, Weather.Scale.valueOf(MoonphasesApplication.getDefaultMetricWeather()), 30, latLng.latitude, latLng.longitude);
        }
        Horoscope.init("/moonphases/", 15);

    }

    @Override
    protected void onPostSplash() {
        LogHelper.d(TAG, "App opened...");
    }

    @Override
    protected int getSplashLayout() {
        return R.layout.activity_splash;
    }

    @Override

    protected boolean mustShowSplash() {
        return MoonphasesApplication.isShowSplashEnabled();
    }

    @Override
    protected void startAnimations() {

    }

    @Override
    protected Class<PoliciesActivity> getAppClass() {
        return PoliciesActivity.class;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after the superclass teardown and passes the app's open-interstitial setting as the
        // force flag.
        showInterstitial(MoonphasesApplication.isAdInterstitialOnOpenEnabled());
    }

    protected void requestNewInterstitial() {

    }

    protected void showInterstitial(boolean force) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stamped before super.onCreate so the recorded time also covers the superclass work;
        // onStart and onResume below follow the same order.
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("net.zalralio.moon.SplashActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("net.zalralio.moon.SplashActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("net.zalralio.moon.SplashActivity");
        super.onStart();
    }
}

/*
 * Robolectric tests of the weather screen, reached through MoonphasesActivity's drawer and fed by
 * the stub server's /stub/weather data. openWeather() loads two places built by place() and grants
 * location permissions. showWeatherScreen() builds the activity and selects the weather item, and
 * close() waits for any fetch to end before tearing down. The ViewSwitcher shows child 1 while
 * there is no forecast and child 0 once one is shown.
 */
package net.zalralio.moon.ui.weather;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.zalralio.moon.MoonphasesActivity;
import net.zalralio.moon.R;
import net.zalralio.moon.TestSupport;
import net.zalralio.moon.model.utils.SeasonUtil;
import net.zalralio.moon.util.Utils;
import net.zalralio.weather.Weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherFragmentTest {

    @Rule
    public final ExternalResource server = TestSupport.server();
    /**
     * Kept so that close() can destroy whichever activity the test built last.
     */
    private ActivityController<MoonphasesActivity> controller;

    /** Five days in the stub server's format: temperatures from base (°C), OpenWeatherMap condition id. */
    private static String place(String name, String country, double lat, double lon, int base, int id) {
        // For day i, each temperature is an offset from base + i: day +3, min -2, max +5, night
        // and morn +0, eve +1. With base 10, day 0 has min 8 and max 15, day 1 has min 9, and day
        // 4 has max 19.
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            days.append(i > 0 ? "," : "").append(String.format("{\"temp\":{\"day\":%d,\"min\":%d,\"max\":%d,\"night\":%d,"
                    + "\"eve\":%d,\"morn\":%d},\"id\":%d,\"main\":\"Main\",\"description\":\"Desc\",\"icon\":\"01d\","
                    + "\"pressure\":1012,\"humidity\":60,\"speed\":4.5,\"deg\":90,\"clouds\":20}",
                    base + i + 3, base + i - 2, base + i + 5, base + i, base + i + 1, base + i, id));
        }
        // lat and lon go through %s, so their double text is used as it is.
        return String.format("{\"name\":\"%s\",\"country\":\"%s\",\"lat\":%s,\"lon\":%s,\"days\":[%s]}", name, country, lat, lon, days);
    }

    @Before
    public void openWeather() throws Exception {
        // Weather is finished before new stub data is loaded, so this test starts from a finished
        // Weather.
        Weather.finish();
        // Madrid gets base 20 and condition 800; London gets base 10 and condition 500.
        TestSupport.call("PUT", "/stub/weather", "[" + place("Madrid", "ES", 40.42, -3.70, 20, 800)
                + "," + place("London", "GB", 51.51, -0.13, 10, 500) + "]");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.default_config);
    }

    private MoonphasesActivity showWeatherScreen() {
        controller = Robolectric.buildActivity(MoonphasesActivity.class).setup();
        MoonphasesActivity activity = controller.get();
        activity.onNavigationItemSelected(activity.<NavigationView>findViewById(R.id.nav_view)
                .getMenu().findItem(R.id.nav_weather));
        // Idling runs the work posted by the selection, so the weather views exist when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(MoonphasesActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int shownChild(MoonphasesActivity activity) {
        return ((ViewSwitcher) activity.findViewById(R.id.viewSwitcherWeather)).getDisplayedChild();
    }

    @After
    public void close() {
        // Any fetch must be over before the activity is destroyed and Weather is finished.
        TestSupport.await(() -> !Weather.isFetching());
        if (controller != null)
            controller.pause().stop().destroy();
        Weather.finish();
    }

    @Test
    public void showsTheNearestForecastOnReloadAndRefetchesInTheOtherScale() {
        // The stored location 51.3, 0.1 is far nearer London than Madrid, so London's forecast is
        // the one chosen.
        Utils.storeLocation(RuntimeEnvironment.getApplication(), new LatLng(51.3, 0.1));
        MoonphasesActivity activity = showWeatherScreen();
        // Before the reload, no forecast is shown.
        assertEquals(1, shownChild(activity));

        activity.findViewById(R.id.reloadWeather).performClick();
        TestSupport.await(() -> shownChild(activity) == 0);
        // The country code GB is shown as its full name.
        assertEquals("London, United Kingdom", text(activity, R.id.tvWeatherLocationCity));
        // The current temperature of 10 is base + 0 for day 0, and that same day gives min 8 and
        // max 15.
        assertEquals("10°C", text(activity, R.id.tvWeatherTemp));
        assertEquals("8°C min", text(activity, R.id.tvWeatherTempMin));
        assertEquals("15°C max", text(activity, R.id.tvWeatherTempMax));
        // Condition 500 is shown as Showers, with the weather_color_11 icon.
        assertEquals("Showers", text(activity, R.id.tvWeatherState));
        ImageView icon = activity.findViewById(R.id.ivWeatherCurrent);
        assertEquals(R.drawable.weather_color_11, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Wind, humidity, pressure and cloud come from the stub's 4.5, 60, 1012 and 20.
        assertEquals("4.5m/s", text(activity, R.id.tvWeatherWind));
        assertEquals("60.0%", text(activity, R.id.tvWeatherHumidity));
        assertEquals("1012.0hPa", text(activity, R.id.tvWeatherPressure));
        assertEquals("20%", text(activity, R.id.tvWeatherCloudy));
        assertEquals("9°C", text(activity, R.id.tvForecastMin1));
        assertEquals("19°C", text(activity, R.id.tvForecastMax4));
        assertEquals(String.format(activity.getString(R.string.text_date_days), SeasonUtil.daysToWinter()),
                text(activity, R.id.tvSeasonWinter));

        // Setting pref_weather_metric to Fahrenheit makes the screen fetch again, so the test
        // waits for the new text: 10°C is 50°F.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_weather_metric", "Fahrenheit").commit();
        TestSupport.await(() -> text(activity, R.id.tvWeatherTemp).equals("50°F"));
        // 4.5 m/s is about 10.066 mph, shown as 10.07; the day-4 max of 19°C is 66.2°F, shown as
        // 66.
        assertEquals("10.07mph", text(activity, R.id.tvWeatherWind));
        assertEquals("66°F", text(activity, R.id.tvForecastMax4));
    }

    @Test
    public void showsNoDataWithoutLocationOrWhenTheFetchFails() throws Exception {
        // Without a stored location, the screen stays on child 1.
        MoonphasesActivity activity = showWeatherScreen();
        assertEquals(1, shownChild(activity));
        controller.pause().stop().destroy();

        Utils.storeLocation(RuntimeEnvironment.getApplication(), new LatLng(40.0, -3.0));
        // With the stub data set to null, the reload finds no forecast and the switcher stays on
        // child 1.
        TestSupport.call("PUT", "/stub/weather", "null");
        activity = showWeatherScreen();
        activity.findViewById(R.id.reloadWeather).performClick();
        TestSupport.await(() -> !Weather.isFetching());
        assertEquals(1, shownChild(activity));
    }
}

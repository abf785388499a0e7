/*
 * Robolectric tests of the home-screen widgets. ShadowAppWidgetManager places the providers, whose
 * timers fill their mRemoteViews on a background thread, and the tests read those views by
 * applying them into a FrameLayout. setUp grants location permissions and stores a London location
 * for the weather widget. tearDown disables every kind so that no timer thread outlives a test,
 * and it sets the dark layout back, because the light choice is shared by all kinds. check()
 * places, reads, taps and removes one widget, while timers() and started() find the Timer threads
 * that a call starts.
 */
package net.zalralio.moon.ui.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zalralio.moon.R;
import net.zalralio.moon.SplashActivity;
import net.zalralio.moon.TestSupport;
import net.zalralio.moon.model.Moon;
import net.zalralio.moon.model.utils.PhaseUtils;
import net.zalralio.moon.util.StringUtils;
import net.zalralio.moon.util.Utils;
import net.zalralio.weather.Weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Rule
    public final ExternalResource server = TestSupport.server();
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.default_config);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Utils.storeLocation(app, new LatLng(51.51, -0.13));
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Stops the timer of each kind of widget and the weather, and chooses dark again. */
    @After
    public void tearDown() {
        // A fresh instance is enough here: a kind's timer is stopped through any instance of it,
        // as the timer test also shows with new MoonPhasesWidgetMedium().
        for (AbstractMoonPhasesWidget kind : new AbstractMoonPhasesWidget[]{new MoonPhasesWidgetSmall(),
                new MoonPhasesWidgetMedium(), new MoonPhasesWidgetLarge(), new MoonPhasesWidgetXLarge(), new MoonPhasesWidgetWeatherLarge()})
            kind.onDisabled(app);
        // The last argument, true, chooses dark again; the configure test switches to light, and
        // that choice holds for every kind.
        AbstractMoonPhasesWidget.updateAppWidget(app, null, 0, true);
    }

    /**
     * The provider's views as a launcher shows them, once its timer has filled each view of the
     * (id, text) pairs; the timer fills them on its own thread, one after the other.
     */
    private View shown(AbstractMoonPhasesWidget provider, Object... texts) {
        // A one-element array lets the await lambda hand the applied view back.
        View[] view = new View[1];
        TestSupport.await(() -> {
            try {
                // apply() can throw while the timer thread is still changing the views; that
                // counts as not ready yet, and the check is retried.
                view[0] = provider.mRemoteViews.apply(app, new FrameLayout(app));
            } catch (RuntimeException stillFilling) {
                return false;
            }
            // texts alternates an Integer view id and its expected text, so it needs an even
            // length; any mismatch means the timer has not reached that view yet.
            for (int i = 0; i < texts.length; i += 2)
                if (!texts[i + 1].toString().equals(text(view[0], (Integer) texts[i])))
                    return false;
            return true;
        });
        return view[0];
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Adds the widget as a launcher does, waits for the views it shows, checks a tap on them and removes it. */
    private void check(Class<? extends AbstractMoonPhasesWidget> type, Object... texts) {
        // Every kind is given the same host layout here; the views that are read come from the
        // provider's own mRemoteViews.
        int id = widgets.createWidget(type, R.layout.widget_view_small);
        AbstractMoonPhasesWidget provider = (AbstractMoonPhasesWidget) widgets.getAppWidgetProviderFor(id);
        // A tap on the root view must start SplashActivity.
        shown(provider, texts).findViewById(R.id.widget).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Deleting and then disabling stops this kind's timer before the next check.
        provider.onDeleted(app, new int[]{id});
        provider.onDisabled(app);
    }

    @Test
    public void eachWidgetShowsTheDayAndOpensTheApp() throws Exception {
        StringBuilder days = new StringBuilder();
        // All five days are the same: min 8, max 15, condition 500.
        for (int i = 0; i < 5; i++)
            days.append(i > 0 ? "," : "").append("{\"temp\":{\"day\":12,\"min\":8,\"max\":15,\"night\":9,\"eve\":11,"
                    + "\"morn\":10},\"id\":500,\"main\":\"Rain\",\"description\":\"light rain\",\"icon\":\"10d\","
                    + "\"pressure\":1012,\"humidity\":60,\"speed\":4.5,\"deg\":90,\"clouds\":20}");
        TestSupport.call("PUT", "/stub/weather",
                "[{\"name\":\"Greenwich\",\"country\":\"GB\",\"lat\":51.51,\"lon\":-0.13,\"days\":[" + days + "]}]");
        // Finishing Weather after the stub data is replaced means the weather widget fetches that
        // data.
        Weather.finish();
        // The expected texts are built from today's Moon computed here, so they follow the date
        // the test runs on.
        Moon today = PhaseUtils.getDay(Calendar.getInstance());
        String phase = app.getString(today.getPhaseName());
        String date = app.getString(R.string.moon_Current_Date_Title) + ": " + StringUtils.formatDate(today.getPhaseDate());

        check(MoonPhasesWidgetSmall.class, R.id.text, phase, R.id.date, date);
        check(MoonPhasesWidgetMedium.class, R.id.widgetPhaseName, phase, R.id.widgetPhaseDate, date,
                R.id.widgetPhaseIlumination, String.format(app.getString(R.string.moon_Ilumination_Title),
                        today.getPercentage() + "%", app.getString(today.isWaning() ? R.string.moon_Wan_Title : R.string.moon_Wax_Title)));
        check(MoonPhasesWidgetLarge.class, R.id.widgetPhaseName, phase,
                R.id.widgetPhaseSunRise, String.format(app.getString(R.string.moon_sunRise_Title), today.getSunRise()));
        check(MoonPhasesWidgetXLarge.class, R.id.widgetPhaseName, phase, R.id.widgetTVFishing, app.getString(today.getFishingName()),
                R.id.widgetPhaseNextFullDate, app.getString(R.string.moon_Next_Full_Title) + ": " + StringUtils.formatDate(today.getNextFull()));
        // Greenwich in GB is shown as Greenwich, United Kingdom, with max and min taken from the
        // stub days.
        check(MoonPhasesWidgetWeatherLarge.class, R.id.widgetPhaseName, phase, R.id.widgetPhaseDate, date,
                R.id.widgetWeatherCity, "Greenwich, United Kingdom", R.id.widgetWeatherMaxMin, "15°C max / 8°C min");
    }

    /** The timer threads alive now. */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        // java.util.Timer names its threads Timer- followed by a number, which is how they are
        // picked out here.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Timer-"))
                timers.add(thread);
        return timers;
    }

    /** The one timer thread that the update starts. */
    private static Thread started(Runnable update) {
        Set<Thread> before = timers();
        update.run();
        Set<Thread> started = timers();
        // What remains are the threads that appeared while the update ran.
        started.removeAll(before);
        // The update must start exactly one new timer.
        assertEquals(1, started.size());
        return started.iterator().next();
    }

    @Test
    public void eachKindOfWidgetKeepsOneTimerWhileOneOfItsWidgetsIsPlaced() {
        // Holds two small widget ids, which are later passed together to onUpdate.
        int[] small = new int[2];
        // The first small widget starts one timer, and the medium widget then starts its own.
        Thread first = started(() -> small[0] = widgets.createWidget(MoonPhasesWidgetSmall.class, R.layout.widget_view_small));
        int[] medium = new int[1];
        Thread mediumTimer = started(() -> medium[0] = widgets.createWidget(MoonPhasesWidgetMedium.class, R.layout.widget_view_medium));

        // Another small widget, then the periodic update: each replaces the timer of the small ones.
        Thread second = started(() -> small[1] = widgets.createWidget(MoonPhasesWidgetSmall.class, R.layout.widget_view_small));
        // Placing a second small widget ends the first small timer.
        TestSupport.await(() -> !first.isAlive());
        // A periodic onUpdate with both ids replaces the small timer again, while the medium timer
        // keeps running.
        Thread periodic = started(() -> new MoonPhasesWidgetSmall().onUpdate(app, AppWidgetManager.getInstance(app), small));
        TestSupport.await(() -> !second.isAlive());
        assertTrue(mediumTimer.isAlive());

        // One small widget removed, the other one is still refreshed; the last medium one removed, its timer stops.
        new MoonPhasesWidgetSmall().onDeleted(app, new int[]{small[0]});
        new MoonPhasesWidgetMedium().onDeleted(app, medium);
        // The medium timer stops only after its last widget is deleted and onDisabled is called.
        new MoonPhasesWidgetMedium().onDisabled(app);
        TestSupport.await(() -> !mediumTimer.isAlive());
        // periodic was started for both small ids, so it keeps running after small[0] is removed.
        assertTrue(periodic.isAlive());
    }

    @Test
    public void configureChoosesTheLightLayoutForTheNextUpdate() {
        int id = widgets.createWidget(MoonPhasesWidgetMedium.class, R.layout.widget_view_medium);
        AbstractMoonPhasesWidget provider = (AbstractMoonPhasesWidget) widgets.getAppWidgetProviderFor(id);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, MoonPhasesWidgetMedium.class);
        // The widget info gives the configure screen the provider component that it addresses its
        // update to.
        widgets.putWidgetInfo(id, info);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        AppWidgetConfigure screen = Robolectric.buildActivity(AppWidgetConfigure.class, configure).setup().get();
        ((Switch) screen.findViewById(R.id.darkSwitch)).setChecked(false);
        // Closing after darkSwitch is unchecked returns RESULT_OK together with the widget id.
        screen.findViewById(R.id.closeButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The host sends the new widget no first update: the screen asks its provider for one.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast must be an update addressed to this provider and carrying only this
        // id.
        Intent update = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(info.provider, update.getComponent());
        assertArrayEquals(new int[]{id}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));

        // The next update inflates the light medium layout.
        provider.onUpdate(app, AppWidgetManager.getInstance(app), new int[]{id});
        assertEquals(R.layout.widget_view_medium_light, provider.mRemoteViews.getLayoutId());
        provider.onDeleted(app, new int[]{id});
        provider.onDisabled(app);
        // The light choice carries over to every other kind.
        assertEquals(R.layout.widget_view_small_light, new MoonPhasesWidgetSmall().getWidgetLayout());
        assertEquals(R.layout.widget_view_large_light, new MoonPhasesWidgetLarge().getWidgetLayout());
        assertEquals(R.layout.widget_view_xlarge_light, new MoonPhasesWidgetXLarge().getWidgetLayout());
        assertEquals(R.layout.widget_view_weather_large_light, new MoonPhasesWidgetWeatherLarge().getWidgetLayout());

        // Opened without a widget id, the screen closes and the widget is not added.
        screen = Robolectric.buildActivity(AppWidgetConfigure.class).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}

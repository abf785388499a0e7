/*
 * Large moon widget that adds a weather block to the moon fields. onUpdate starts the base timer
 * and then, if a location is known, starts Weather and registers this instance as its listener in
 * place of the one before. Each tick fills the moon fields and then writes the held weather
 * snapshot into the same views. When Weather reports new data, onWeatherReaded copies it in and
 * pushes the views without waiting for the next tick. The timer runs every 45 minutes rather than
 * hourly, and onDisabled stops listening and ends Weather before the base class cancels the timer.
 */
package net.zalralio.moon.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.TimeUnit;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.model.Moon;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.Utils;
import net.zalralio.weather.Weather;
import net.zalralio.weather.WeatherInfo;
import net.zalralio.weather.WeatherListener;

public class MoonPhasesWidgetWeatherLarge extends AbstractMoonPhasesWidget implements WeatherListener {
    private static final String TAG = LogHelper.makeLogTag(MoonPhasesWidgetWeatherLarge.class);
    /**
     * The instance registered with Weather. Each onUpdate registers itself in place of the one
     * before.
     */
    private static MoonPhasesWidgetWeatherLarge listening;
    /**
     * Latest weather snapshot, null until onUpdate finds a location or the first callback arrives.
     * While it is null, every weather field is skipped.
     */
    private WeatherInfo mWheather;
    /**
     * Condition names indexed by Weather's current condition code, loaded from resources in
     * onUpdate.
     */
    private String[] conditionNames;
    @Override
    protected Class<?> getWidgetClass() {
        return MoonPhasesWidgetWeatherLarge.class;
    }
    @Override
    protected int getWidgetLayout() {
        return isDark() ? R.layout.widget_view_weather_large : R.layout.widget_view_weather_large_light;
    }

    @Override
    protected void updateWidgetValues(RemoteViews remoteViews, Moon day) {
        // Keeps updateWeather and a later onWeatherReaded writing into, and pushing, the views
        // this tick is filling.
        mRemoteViews = remoteViews;

        remoteViews.setImageViewBitmap(R.id.widgetPhaseImage, getPhaseImage(day));
        remoteViews.setTextViewText(R.id.widgetPhaseDate, getPhaseDate(day));
        remoteViews.setTextViewText(R.id.widgetPhaseName, getPhaseName(day));
        remoteViews.setTextViewText(R.id.widgetPhaseAge, getPhaseAge(day));
        remoteViews.setTextViewText(R.id.widgetPhaseAngle, getPhaseAngle(day));
        remoteViews.setTextViewText(R.id.widgetPhaseIlumination, getPhaseIlumination(day));
        remoteViews.setTextViewText(R.id.widgetPhaseMoonRise, getPhaseMoonRise(day));
        remoteViews.setTextViewText(R.id.widgetPhaseMoonSet, getPhaseMoonSet(day));
        remoteViews.setTextViewText(R.id.widgetPhaseSunRise, getPhaseSunRise(day));
        remoteViews.setTextViewText(R.id.widgetPhaseSunSet, getPhaseSunSet(day));

        remoteViews.setViewVisibility(R.id.widgetZodiacName, (MoonphasesApplication.isZodiacEnabled()) ? View.VISIBLE:View.GONE);
        remoteViews.setTextViewText(R.id.widgetZodiacName, getZodiacName(day));
        // Weather goes in last, from whatever snapshot is held, and the base task then pushes the
        // views.
        updateWeather();
    }

    /**
     * 45 × 60 × 1000 = 2,700,000 ms between ticks, shorter than the base class's hour, with the
     * first tick at once.
     */
    private static final long NOTIFY_INTERVAL = TimeUnit.MILLISECONDS.convert(45, TimeUnit.MINUTES);
    private static final long NOTIFY_INTERVAL_START = TimeUnit.MILLISECONDS.convert(0, TimeUnit.SECONDS);

    @Override
    protected long getDelayNotify() {
        return NOTIFY_INTERVAL;
    }
    @Override
    protected long getStartingNotify() {
        return NOTIFY_INTERVAL_START;
    }

    private void updateWeather() {
        // Each tick starts from new views, so without a snapshot the weather views show their
        // layout defaults.
        if(mWheather!=null && mRemoteViews!=null) {
            mRemoteViews.setImageViewResource(R.id.widgetWeatherImage, mWheather.getCurrentConditionIconId());
            // With no country, getState gives an empty string and the line ends in a comma, e.g.
            // "Lisbon, ".
            mRemoteViews.setTextViewText(R.id.widgetWeatherCity, mWheather.getLocationCity() + ", " + getState());
            mRemoteViews.setTextViewText(R.id.widgetWeatherName, getCurrentCondition());
            mRemoteViews.setTextViewText(R.id.widgetWeatherCurrent, getCurrentTemperature());
            // Uses the first forecast entry. For example, high 24, low 15 and unit "°C" give "24°C
            // max / 15°C min".
            mRemoteViews.setTextViewText(R.id.widgetWeatherMaxMin, mWheather.getForecastInfo1().getForecastTempHigh() + mWheather.getUnitTemperature() +
                    " max / " + mWheather.getForecastInfo1().getForecastTempLow() + mWheather.getUnitTemperature() + " min");
        }
    }
    private String getState(){
        String state = mWheather.getLocationCountry();
        if(state==null||state.isEmpty())
            state = "";
        return state;
    }

    private String getCurrentTemperature() {
        return mWheather.getCurrentTemp() + mWheather.getUnitTemperature();
    }

    private CharSequence getCurrentCondition() {
        // For example, with 10 names, code 12 shows conditionNames[9].
        int code = mWheather.getCurrentCode();
        // Codes beyond the known names fall back to the last entry
        return code >= conditionNames.length ? conditionNames[conditionNames.length - 1] : conditionNames[code];
    }

    @Override
    public void onWeatherReaded() {
        Log.d(TAG, "Widget Weather Readed...");
        // Re-reads the snapshot and pushes the views from the latest tick, so the moon fields stay
        // as they were.
        mWheather = Weather.getWeatherInfo();
        updateWeather();
        updateWidget();
    }
    @Override
    public void onDisabled(Context context) {
        // The last weather widget is gone. Stops listening before Weather.finish(), then the base
        // class cancels the timer.
        Weather.removeListener(listening);
        Weather.finish();
        super.onDisabled(context);
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Without a stored location, Weather is neither started nor listened to, and the widget
        // shows only moon data.
        LatLng latLng = Utils.getLocation(context);
        if(latLng!=null) {
            // The scale comes from the app setting by enum name, so that setting must spell a
            // Weather.Scale constant exactly or valueOf throws.
            Weather.init(context, Weather.Scale.valueOf(MoonphasesApplication.getDefaultMetricWeather()),
                    45, latLng.latitude, latLng.longitude);
            // Drops the listener added by the previous onUpdate, so callbacks go to the newest
            // provider object and not also to an earlier one.
            Weather.removeListener(listening);
            Weather.addListener(listening = this);
            // Picks up any snapshot Weather already holds, so a tick can show weather before the
            // callback fires.
            mWheather =  Weather.getWeatherInfo();
        }
        // Reloaded on every update, so a language change applies from the next update.
        conditionNames = context.getResources().getStringArray(R.array.app_weather_type_names);
    }
}

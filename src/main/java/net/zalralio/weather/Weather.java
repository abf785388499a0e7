/*
 * Keeps one process-wide instance that fetches a five-day OpenWeatherMap forecast for a fixed
 * coordinate through WeatherClient, converts it into a WeatherInfo and notifies registered
 * WeatherListeners. init builds the instance and starts a single-thread scheduler that calls
 * fetchWeather every sleep minutes, and refresh triggers an extra fetch. The result, the listener
 * list and the fetching flag are static, so they outlive finish. Callers must call init before
 * refresh, because refresh does nothing while no instance exists, and getWeatherInfo returns null
 * until the first successful fetch.
 */
package net.zalralio.weather;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.client.volley.WeatherClientDefault;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.zalralio.weather.util.LogUtils;

public class Weather {

    /**
     * Null before init and again after finish, so init can build a fresh instance with a new
     * scheduler.
     */
    private static Weather mWeather;

    public enum Scale {
        Celsius,
        Fahrenheit
    }

    private static Context app;
    /**
     * Replaced as a whole only on success, so readers never see a half-filled object; it keeps the
     * last result after a failed fetch or finish.
     */
    private static WeatherInfo info;   

    /**
     * Minutes between scheduled fetches; start turns it into seconds.
     */
    private static int sleep;
    private static Scale temperature;
    private static ArrayList<WeatherListener> listeners = new ArrayList<WeatherListener>();

    private double lon = 60.950000762939453125;
    private double lat = 34.580001831054687500;
    private static ScheduledExecutorService scheduler;
    /**
     * Guards against overlapping requests: it is set before a request and cleared in each of the
     * three callbacks, so it stays true until one of them runs.
     */
    private static boolean fetching = false;

    /**
     * Rebuilt by initialize whenever the scale changes, because the unit system is fixed in its
     * config.
     */
    private WeatherClient client;

    // Constructor
    private Weather(Context context, Scale temp, int sleepMinutes, double lat1, double lon1) {
        app = context;
        lon = lon1;
        lat = lat1;
        sleep = sleepMinutes;
        temperature = temp;
        scheduler = Executors.newScheduledThreadPool(1);

        setFetching(false);
        initialize();
    }

    private void initialize() {
        try {
            WeatherConfig config = new WeatherConfig();
            // Celsius maps to the metric system and Fahrenheit to the imperial one, so the
            // provider returns values already in the chosen unit.
            config.unitSystem = temperature == Scale.Celsius ? WeatherConfig.UNIT_SYSTEM.M
                    : WeatherConfig.UNIT_SYSTEM.I;
            config.numDays = 5;
            config.ApiKey = app.getResources().getString(R.string.app_weather_apikey);

            client = (new WeatherClient.ClientBuilder())
                    .attach(app)
                    .httpClient(WeatherClientDefault.class)
                    .provider(new OpenweathermapProviderType())
                    .config(config)
                    .build();
        } catch (Throwable t) {
            // On failure client keeps its previous value, which is null on the first call.
            t.printStackTrace();
        }
    }

    public static void addListener(WeatherListener subject) {
        listeners.add(subject);
    }

    public static void removeListener(WeatherListener subject) {
        listeners.remove(subject);
    }

    // Fetch Weather Information
    private synchronized void fetchWeather() {
        LogUtils.sDebug("Fetching Weather");
        if (!isFetching()) {
            setFetching(true);
            // A new request starts only when none is pending; otherwise the call just logs and
            // returns.
            client.getForecastWeather(new WeatherRequest(lon, lat), new WeatherClient.ForecastWeatherEventListener() {
                @Override
                public void onWeatherRetrieved(WeatherForecast current) {
                    WeatherInfo weatherInfo = new WeatherInfo();
                    List<DayForecast> list = current.getForecast();
                    parseCurrentWeatherInfo(weatherInfo, current);
                    // The loop bound comes from WeatherInfo's own list, so the provider's list
                    // must hold at least that many days or get(i) throws.
                    for (int i = 0; i < weatherInfo.getForecastInfoList().size(); i++) {
                        parseForecastInfo(weatherInfo, list, i);
                    }

                    // The flag is cleared before listeners run, so a listener that calls refresh
                    // can start a new fetch.
                    info = weatherInfo;
                    setFetching(false);
                    LogUtils.sDebug("Fetching Weather Ready");
                    for (WeatherListener listener : listeners) {
                        listener.onWeatherReaded();
                    }
                }

                @Override
                public void onWeatherError(WeatherLibException wle) {
                    setFetching(false);
                }

                @Override
                public void onConnectionError(Throwable t) {
                    setFetching(false);
                }
            });
        }
    }

    protected void parseCurrentWeatherInfo(WeatherInfo weatherInfo, WeatherForecast f) {
        // The current conditions are taken from the first forecast day, and the current
        // temperature is that day's morning value.
        DayForecast w = f.getForecast(0);
        weatherInfo.setDescription(w.weather.currentCondition.getDescr());
        weatherInfo.setLanguage("XX");
        weatherInfo.setLastBuildDate(new Date());
        weatherInfo.setLocationCity(w.weather.location.getCity());
        weatherInfo.setLocationRegion(w.weather.location.getRegion());
        weatherInfo.setLocationCountry(getCountryName(w));
        weatherInfo.setUnitDistance(f.getUnit().distanceUnit);
        weatherInfo.setUnitPressure(f.getUnit().pressureUnit);
        weatherInfo.setUnitSpeed(f.getUnit().speedUnit);
        weatherInfo.setUnitTemperature(f.getUnit().tempUnit);
        weatherInfo.setWindChill("" + w.weather.wind.getChill());
        weatherInfo.setWindDirection("" + w.weather.wind.getDeg());
        weatherInfo.setWindSpeed("" + w.weather.wind.getSpeed());
        weatherInfo.setAtmosphereHumidity("" + w.weather.currentCondition.getHumidity());
        weatherInfo.setAtmosphereVisibility("" + w.weather.currentCondition.getVisibility());
        weatherInfo.setAtmospherePressure("" + w.weather.currentCondition.getPressure());
        weatherInfo.setAtmosphereRising("NN");
        weatherInfo.setAtmosphereCloud("" + w.weather.clouds.getPerc());
        weatherInfo.setAstronomySunrise("" + w.weather.location.getSunrise());
        weatherInfo.setAstronomySunset("" + w.weather.location.getSunset());
        weatherInfo.setConditionTitle("Title");
        weatherInfo.setConditionLat("" + w.weather.location.getLatitude());
        weatherInfo.setConditionLon("" + w.weather.location.getLongitude());
        weatherInfo.setCurrentCode(w.weather.currentCondition.getWeatherCode().getCode());
        weatherInfo.setCurrentText(w.weather.currentCondition.getCondition());
        weatherInfo.setCurrentTemp(Math.round(w.forecastTemp.morning));
        weatherInfo.setCurrentConditionDate(new Date());
    }

    private String getCountryName(DayForecast w) {
        // An empty language with the provider's country code gives the country name in the
        // device's default locale, for example "FR" gives "France" in English.
        Locale loc = new Locale("", w.weather.location.getCountry());
        return loc.getDisplayCountry();
    }

    private void parseForecastInfo(WeatherInfo weatherInfo, List<DayForecast> forecastList, int i) {
        WeatherInfo.ForecastInfo fi = weatherInfo.getForecastInfoList().get(i);

        DayForecast df = forecastList.get(i);
        fi.setForecastCode(df.weather.currentCondition.getWeatherCode().getCode());
        fi.setForecastText(df.weather.currentCondition.getCondition());
        // The timestamp is in seconds and Date needs milliseconds; 1000L makes the product long,
        // so 1,700,000,000 becomes 1,700,000,000,000 without int overflow.
        fi.setForecastDate(new Date(df.timestamp * 1000L));
        fi.setForecastDay("" + i);
        // Math.round rounds half up, so 21.5 becomes 22 and -3.5 becomes -3.
        fi.setForecastTempHigh(Math.round(df.forecastTemp.max));
        fi.setForecastTempLow(Math.round(df.forecastTemp.min));
    }

    // Starts a Fetch Weather
    public static void refresh() {
        // Reuses the current scale, so the client is not rebuilt; before init temperature is null,
        // but the null instance check still ends the call safely.
        refresh(temperature);
    }

    // Starts a Fetch Weather
    public static void refresh(Scale temp) {

        if (mWeather != null) {

            // temp must not be null here; a changed scale rebuilds the client before the fetch, so
            // the new data comes back in the new unit.
            if (!temp.equals(temperature)) {
                temperature = temp;
                mWeather.initialize();
            }

            mWeather.fetchWeather();
        } else {
            LogUtils.sDebug("Unable to Update: Weather is not ready yet!");
        }
    }

    public static boolean isInited() {
        return mWeather != null;
    }

    public static void init(Context context, Scale temp, int sleep, double lat1, double lon1) {
        // A second init while an instance exists is ignored, even with different coordinates or
        // scale.
        if (mWeather == null) {
            mWeather = new Weather(context, temp, sleep, lat1, lon1);
            mWeather.start();
            LogUtils.sDebug("Weather Inited!");
        }
    }

    private void start() {
        try {
            // The first run comes after 5 seconds, then every sleep*60 seconds, for example 15
            // minutes gives 900 seconds; sleep must be positive, because a zero period throws
            // IllegalArgumentException, which is not caught here.
            scheduler.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    fetchWeather();
                }

            }, 5, sleep * 60, TimeUnit.SECONDS);
        } catch (RejectedExecutionException e) {
            LogUtils.sError(e.getMessage());
        }
    }

    private void stop() {
        // shutdownNow interrupts a running task and cancels later runs; a request already sent to
        // the client can still call back and update info.
        scheduler.shutdownNow();
    }

    public static void finish() {
        if (mWeather != null) {
            mWeather.stop();
        }

        mWeather = null;
        LogUtils.sDebug("Weather Finished!");
    }

    public static WeatherInfo getWeatherInfo() {
        return info;
    }

    public static synchronized boolean isFetching() {
        return Weather.fetching;
    }

    public static synchronized void setFetching(boolean fetching) {
        Weather.fetching = fetching;
    }
}

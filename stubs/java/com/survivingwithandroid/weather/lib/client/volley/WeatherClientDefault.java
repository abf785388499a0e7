// Stand-in for weatherlib's volley client (not served): the served StandardHttpClient, fetching off the main thread and answering on it.
package com.survivingwithandroid.weather.lib.client.volley;

import android.os.Handler;
import android.os.Looper;

import com.survivingwithandroid.weather.lib.StandardHttpClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

public class WeatherClientDefault extends StandardHttpClient {

    @Override
    public void getForecastWeather(final WeatherRequest request, final ForecastWeatherEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final ForecastWeatherEventListener onMain = new ForecastWeatherEventListener() {
            @Override
            public void onWeatherRetrieved(final WeatherForecast forecast) {
                main.post(() -> listener.onWeatherRetrieved(forecast));
            }

            @Override
            public void onWeatherError(final WeatherLibException e) {
                main.post(() -> listener.onWeatherError(e));
            }

            @Override
            public void onConnectionError(final Throwable t) {
                main.post(() -> listener.onConnectionError(t));
            }
        };
        Thread thread = new Thread(() -> super.getForecastWeather(request, onMain), "weather-client");
        thread.setDaemon(true);
        thread.start();
    }
}

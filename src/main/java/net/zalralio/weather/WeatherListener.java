/*
 * Weather calls this on each registered listener after a successful fetch.
 */
package net.zalralio.weather;

public interface WeatherListener {

    void onWeatherReaded();

}

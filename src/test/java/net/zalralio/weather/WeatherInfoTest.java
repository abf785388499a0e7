/*
 * Checks that WeatherInfo turns a condition code into its numbered drawable, in the weather_color_
 * set for current conditions and the weather_vclouds_ set for a forecast day, and that codes 1000
 * and -1 give each set's _na drawable.
 */
package net.zalralio.weather;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WeatherInfoTest {

    @Test
    public void weatherCodesPickTheirIconsAndUnknownCodesTheNotAvailableOne() {
        WeatherInfo info = new WeatherInfo();
        WeatherInfo.ForecastInfo day = info.getForecastInfo5();
        info.setCurrentCode(47);
        day.setForecastCode(0);
        assertEquals(R.drawable.weather_color_47, info.getCurrentConditionIconId());
        assertEquals(R.drawable.weather_vclouds_0, day.getForecastConditionIconId());

        // The same info and day objects are reused, so each icon must follow the code set last,
        // not the first one.
        info.setCurrentCode(1000);
        day.setForecastCode(-1);
        assertEquals(R.drawable.weather_color_na, info.getCurrentConditionIconId());
        assertEquals(R.drawable.weather_vclouds_na, day.getForecastConditionIconId());
    }
}

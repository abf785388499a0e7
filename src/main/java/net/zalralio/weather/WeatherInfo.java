/*
 * Holds one weather reading as plain fields set one by one, plus a fixed list of five forecast
 * days that the constructor creates empty and that are filled in place. Most values are kept as
 * strings exactly as given; only the condition codes, temperatures and dates are typed. The
 * condition codes of the current reading and of each forecast day are turned into drawable
 * resource ids by looking up a field of R.drawable by name, and the two icon sets share one
 * lookup.
 */
package net.zalralio.weather;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One reading: the current conditions and five forecast entries, filled by Weather.
 */
public class WeatherInfo {

    private String description;
    private String language;
    private Date lastBuildDate;
    private String locationCity;
    private String locationRegion;
    private String locationCountry;
    private String unitDistance;
    private String unitPressure;
    private String unitSpeed;
    private String unitTemperature;
    private String windChill;
    private String windDirection;
    private String windSpeed;
    private String atmosphereHumidity;
    private String atmosphereVisibility;
    private String atmospherePressure;
    private String atmosphereRising;
    private String atmosphereCloud;
    private String astronomySunrise;
    private String astronomySunset;
    private String conditionTitle;
    private String conditionLat;
    private String conditionLon;
    /**
     * Condition code that getIconId maps to an icon; it is 0 until set, and 0 has an icon of its
     * own.
     */
    private int currentCode;
    private String currentText;
    private int currentTemp;
    private Date currentConditionDate;
    /**
     * Final and created with five entries, so indexes 0 to 4 exist unless a caller shrinks the
     * list returned by getForecastInfoList.
     */
    private final List<ForecastInfo> forecastInfoList = new ArrayList<ForecastInfo>();

    public WeatherInfo() {
        // The five entries exist before any setter runs, so a reading with no forecast still
        // yields entries whose codes and temperatures are 0 and whose dates are null.
        for (int i = 0; i < 5; i++) {
            forecastInfoList.add(new ForecastInfo());
        }
    }

    /**
     * Weather codes 0..47 have an icon of the given set; any other code (1000 is not available)
     * gets the set's "_na" icon.
     */
    private static int getIconId(String set, int code) {
        // Builds the field name from the set prefix: code 32 in the color set gives
        // weather_color_32, while -1 or 48 give weather_color_na.
        String name = set + (code >= 0 && code <= 47 ? String.valueOf(code) : "na");
        try {
            // Reflection reads the int in the generated resource field; null is passed as the
            // target because the field is static.
            return R.drawable.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            // A missing icon name fails loudly instead of returning a wrong id.
            throw new IllegalStateException(name, e);
        }
    }

    public int getCurrentConditionIconId() {
        // The current condition uses the color icon set; forecast days use the vclouds set.
        return getIconId("weather_color_", currentCode);
    }

    public List<ForecastInfo> getForecastInfoList() {
        // Returns the live list, not a copy, so the numbered getters see any changes made through
        // it.
        return forecastInfoList;
    }

    public ForecastInfo getForecastInfo1() {
        // The five numbered getters map 1 to 5 onto indexes 0 to 4.
        return forecastInfoList.get(0);
    }

    public ForecastInfo getForecastInfo2() {
        return forecastInfoList.get(1);
    }

    public ForecastInfo getForecastInfo3() {
        return forecastInfoList.get(2);
    }

    public ForecastInfo getForecastInfo4() {
        return forecastInfoList.get(3);
    }

    public ForecastInfo getForecastInfo5() {
        return forecastInfoList.get(4);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLastBuildDate(Date lastBuildDate) {
        this.lastBuildDate = lastBuildDate;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }

    public void setLocationRegion(String locationRegion) {
        this.locationRegion = locationRegion;
    }

    public String getLocationCountry() {
        return locationCountry;
    }

    public void setLocationCountry(String locationCountry) {
        this.locationCountry = locationCountry;
    }

    public void setUnitDistance(String unitDistance) {
        this.unitDistance = unitDistance;
    }

    public String getUnitPressure() {
        return unitPressure;
    }

    public void setUnitPressure(String unitPressure) {
        this.unitPressure = unitPressure;
    }

    public String getUnitSpeed() {
        return unitSpeed;
    }

    public void setUnitSpeed(String unitSpeed) {
        this.unitSpeed = unitSpeed;
    }

    public String getUnitTemperature() {
        return unitTemperature;
    }

    public void setUnitTemperature(String unitTemperature) {
        this.unitTemperature = unitTemperature;
    }

    public void setWindChill(String windChill) {
        this.windChill = windChill;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getAtmosphereHumidity() {
        return atmosphereHumidity;
    }

    public void setAtmosphereHumidity(String atmosphereHumidity) {
        this.atmosphereHumidity = atmosphereHumidity;
    }

    public void setAtmosphereVisibility(String atmosphereVisibility) {
        this.atmosphereVisibility = atmosphereVisibility;
    }

    public String getAtmospherePressure() {
        return atmospherePressure;
    }

    public void setAtmospherePressure(String atmospherePressure) {
        this.atmospherePressure = atmospherePressure;
    }

    public void setAtmosphereRising(String atmosphereRising) {
        this.atmosphereRising = atmosphereRising;
    }

    public String getAtmosphereCloud() {
        return atmosphereCloud;
    }

    public void setAtmosphereCloud(String atmosphereCloud) {
        this.atmosphereCloud = atmosphereCloud;
    }

    public void setAstronomySunrise(String astronomySunrise) {
        this.astronomySunrise = astronomySunrise;
    }

    public void setAstronomySunset(String astronomySunset) {
        this.astronomySunset = astronomySunset;
    }

    public void setConditionTitle(String conditionTitle) {
        this.conditionTitle = conditionTitle;
    }

    public void setConditionLat(String conditionLat) {
        this.conditionLat = conditionLat;
    }

    public void setConditionLon(String conditionLon) {
        this.conditionLon = conditionLon;
    }

    public int getCurrentCode() {
        return currentCode;
    }

    public void setCurrentCode(int currentCode) {
        this.currentCode = currentCode;
    }

    public void setCurrentText(String currentText) {
        this.currentText = currentText;
    }

    public int getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(int currentTemp) {
        this.currentTemp = currentTemp;
    }

    public Date getCurrentConditionDate() {
        // Null until set; nothing here parses the date or gives it a default.
        return currentConditionDate;
    }

    public void setCurrentConditionDate(Date currentConditionDate) {
        this.currentConditionDate = currentConditionDate;
    }

    /**
     * One forecast day.
     */
    public static class ForecastInfo {
        /**
         * Static nested class, so it calls the outer private getIconId without an outer instance.
         * Its fields start at 0 or null, like the outer ones.
         */
        private int forecastCode;
        private String forecastText;
        private Date forecastDate;
        private String forecastDay;
        /**
         * High and low are stored exactly as given, with no ordering kept between them.
         */
        private int forecastTempHigh;
        private int forecastTempLow;

        public int getForecastConditionIconId() {
            // Uses the vclouds set, so code 48 here gives weather_vclouds_na.
            return getIconId("weather_vclouds_", forecastCode);
        }

        public void setForecastCode(int forecastCode) {
            this.forecastCode = forecastCode;
        }

        public void setForecastText(String forecastText) {
            this.forecastText = forecastText;
        }

        public Date getForecastDate() {
            return forecastDate;
        }

        public void setForecastDate(Date forecastDate) {
            this.forecastDate = forecastDate;
        }

        public void setForecastDay(String forecastDay) {
            this.forecastDay = forecastDay;
        }

        public int getForecastTempHigh() {
            return forecastTempHigh;
        }

        public void setForecastTempHigh(int forecastTempHigh) {
            this.forecastTempHigh = forecastTempHigh;
        }

        public int getForecastTempLow() {
            return forecastTempLow;
        }

        public void setForecastTempLow(int forecastTempLow) {
            this.forecastTempLow = forecastTempLow;
        }
    }
}

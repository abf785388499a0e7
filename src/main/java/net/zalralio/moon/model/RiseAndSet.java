/*
 * Immutable value holding four rise/set times as ready-made strings, plus the coordinates they
 * belong to. The constructor only copies its arguments and does no parsing or range check.
 */
package net.zalralio.moon.model;

/**
 * Sun and moon rise/set times ("HH:MM") for one day at one place.
 */
public class RiseAndSet {

    /**
     * Stored exactly as passed; no getter reformats or validates them, so the caller owns the
     * "HH:MM" formatting.
     */
    private final String sunRise;
    private final String sunSet;
    private final String moonRise;
    private final String moonSet;
    /**
     * Elevation, latitude and longitude are adjacent double parameters in the constructor, so
     * passing them in the wrong order compiles and silently mixes them up.
     */
    private final double latitude;
    private final double longitude;

    /**
     * elevation: the observer's height; every caller passes 0.0 (sea level) and nothing reads it.
     */
    public RiseAndSet(String sunRise, String sunSet, String moonRise, String moonSet, double elevation,
                      double latitude, double longitude) {
        this.sunRise = sunRise;
        this.sunSet = sunSet;
        this.moonRise = moonRise;
        this.moonSet = moonSet;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getSunRise() {
        return sunRise;
    }

    public String getSunSet() {
        return sunSet;
    }

    public String getMoonRise() {
        return moonRise;
    }

    public String getMoonSet() {
        return moonSet;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

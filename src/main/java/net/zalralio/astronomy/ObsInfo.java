/*
 * Pairs an observer's latitude and longitude; RiseSet.altitude reads both degree values through it
 * at every sample.
 */
package net.zalralio.astronomy;

/**
 * Where the observer stands.
 */
public class ObsInfo {

    private final Latitude latitude;
    private final Longitude longitude;

    public ObsInfo(Latitude latitude, Longitude longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Latitude getLatitude() {
        return latitude;
    }

    public Longitude getLongitude() {
        return longitude;
    }
}

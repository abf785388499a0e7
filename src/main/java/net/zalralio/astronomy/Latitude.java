/*
 * Immutable holder of a latitude in degrees; the value is stored as given, with no range check.
 */
package net.zalralio.astronomy;

/**
 * Geographic latitude in degrees, north positive.
 */
public class Latitude {

    private final double degrees;

    public Latitude(double degrees) {
        this.degrees = degrees;
    }

    public double getDegrees() {
        return degrees;
    }
}

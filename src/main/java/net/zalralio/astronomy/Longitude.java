/*
 * Immutable holder of a longitude in degrees; the value is stored as given, with no range check.
 */
package net.zalralio.astronomy;

/**
 * Geographic longitude in degrees, east positive.
 */
public class Longitude {

    private final double degrees;

    public Longitude(double degrees) {
        this.degrees = degrees;
    }

    public double getDegrees() {
        return degrees;
    }
}

/*
 * Computes approximate equatorial coordinates of the sun or the moon from a Julian Date: series
 * give the ecliptic longitude and latitude, which are then rotated by the obliquity of the
 * ecliptic. Results go into the ra, dec and horizon fields instead of being returned. A caller
 * must therefore read them after update and before any other update on the same instance, as
 * RiseSet.altitude does at each sample.
 */
package net.zalralio.astronomy;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.tan;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

/**
 * Low-precision geocentric positions of the sun and the moon (Astronomical Almanac series, good
 * to a few arc minutes for the sun and about 0.3 degrees for the moon), and the altitude at which
 * each crosses the horizon.
 */
public class PlanetData {

    /** Right ascension, declination and horizon altitude of the last body computed, in degrees. */
    double ra, dec, horizon;

    /**
     * Computes the position of body (0 the sun, RiseSet.MOON the moon) at Julian Date jd.
     */
    void update(int body, double jd) {
        // Days since J2000.0, which is Julian Date 2451545.0.
        double n = jd - 2451545.0;
        double eps = toRadians(23.439 - 0.0000004 * n);
        double lambda, beta;
        if (body == RiseSet.MOON) {
            // Julian centuries since J2000.0; the lunar arguments below grow in degrees per
            // century.
            double t = n / 36525.0;
            lambda = 218.32 + 481267.881 * t
                    + 6.29 * sinDeg(135.0 + 477198.87 * t) - 1.27 * sinDeg(259.3 - 413335.36 * t)
                    + 0.66 * sinDeg(235.7 + 890534.22 * t) + 0.21 * sinDeg(269.9 + 954397.74 * t)
                    - 0.19 * sinDeg(357.5 + 35999.05 * t) - 0.11 * sinDeg(186.5 + 966404.03 * t);
            beta = 5.13 * sinDeg(93.3 + 483202.02 * t) + 0.28 * sinDeg(228.2 + 960400.89 * t)
                    - 0.28 * sinDeg(318.3 + 6003.15 * t) - 0.17 * sinDeg(217.6 - 407332.21 * t);
            // Horizontal parallax in degrees. At its constant term alone, the moon's horizon is
            // 0.7275 × 0.9508 − 0.5667 ≈ 0.125 degrees.
            double parallax = 0.9508 + 0.0518 * cosDeg(134.9 + 477198.85 * t)
                    + 0.0095 * cosDeg(259.2 - 413335.38 * t) + 0.0078 * cosDeg(235.7 + 890534.23 * t)
                    + 0.0028 * cosDeg(269.9 + 954397.70 * t);
            // Parallax lowers the moon, refraction and its semi-diameter raise it.
            horizon = 0.7275 * parallax - 0.5667;
        } else {
            double l = 280.460 + 0.9856474 * n;
            double g = 357.528 + 0.9856003 * n;
            // Mean longitude plus a two-term equation of centre in the mean anomaly g; the sun's
            // ecliptic latitude is taken as zero.
            lambda = l + 1.915 * sinDeg(g) + 0.020 * sinDeg(2 * g);
            beta = 0;
            // Refraction (34') and semi-diameter (16') at the upper limb.
            horizon = -0.833;
        }
        double lam = toRadians(lambda), bet = toRadians(beta);
        // atan2 keeps the quadrant, so the right ascension lies in −180..180 degrees. RiseSet uses
        // it unnormalized, since only the cosine of the hour angle enters.
        ra = toDegrees(atan2(sin(lam) * cos(eps) - tan(bet) * sin(eps), cos(lam)));
        dec = toDegrees(asin(sin(bet) * cos(eps) + cos(bet) * sin(eps) * sin(lam)));
    }

    private static double sinDeg(double d) {
        return sin(toRadians(d));
    }

    private static double cosDeg(double d) {
        return cos(toRadians(d));
    }
}

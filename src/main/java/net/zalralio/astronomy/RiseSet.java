/*
 * Finds the rise and set of the sun or the moon for one local day. getTimes steps through hourly
 * altitude samples, and crossing bisects the hour in which the sign changes. altitude recomputes
 * the body's position through the shared PlanetData on every call.
 */
package net.zalralio.astronomy;

import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

/**
 * Rise and set of the sun or the moon: the altitude is sampled every hour of the local day and
 * each crossing of the body's horizon is refined by bisection.
 */
public class RiseSet {

    /**
     * Body code that PlanetData.update tests for; any other value is treated as the sun.
     */
    static final int MOON = 1;

    private static final double STEP = 1.0 / 24;

    /**
     * jd is the Julian Date (UT) of the observer's local midnight. Returns the first rise and the
     * first set of that day as fractions of the day, -1 for an event that does not happen.
     */
    public static TimePair getTimes(int body, double jd, ObsInfo obs, PlanetData planetData) {
        double rise = -1, set = -1;
        double before = altitude(body, jd, obs, planetData);
        // Stops once both events are found. Each hour compares the altitude at its start with the
        // one at its end; for example, below at 06:00 and above at 07:00 puts the rise in [0.25,
        // 0.2917].
        for (int hour = 0; hour < 24 && (rise < 0 || set < 0); hour++) {
            double t = hour * STEP;
            double after = altitude(body, jd + t + STEP, obs, planetData);
            if (before < 0 && after >= 0 && rise < 0) {
                rise = crossing(body, jd, t, obs, planetData);
            } else if (before >= 0 && after < 0 && set < 0) {
                set = crossing(body, jd, t, obs, planetData);
            }
            before = after;
        }
        // A crossing at a fraction of 1 or more is reported as -1.
        return new TimePair(rise < 1 ? rise : -1, set < 1 ? set : -1);
    }

    /**
     * Bisects [t, t + STEP] down to about a second.
     */
    private static double crossing(int body, double jd, double t, ObsInfo obs, PlanetData pd) {
        double lo = t, hi = t + STEP;
        boolean rising = altitude(body, jd + lo, obs, pd) < 0;
        // One hour is 3600 s; twelve halvings bring the interval to about 0.88 s.
        while (hi - lo > 1.0 / 86400) {
            double mid = (lo + hi) / 2;
            if ((altitude(body, jd + mid, obs, pd) < 0) == rising) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return (lo + hi) / 2;
    }

    /**
     * Altitude of the body above its horizon, in degrees, at Julian Date jd.
     */
    private static double altitude(int body, double jd, ObsInfo obs, PlanetData pd) {
        pd.update(body, jd);
        // Greenwich mean sidereal time in degrees. Adding the east longitude gives local sidereal
        // time, and subtracting the right ascension gives the hour angle.
        double gmst = 280.46061837 + 360.98564736629 * (jd - 2451545.0);
        double hourAngle = toRadians(gmst + obs.getLongitude().getDegrees() - pd.ra);
        double lat = toRadians(obs.getLatitude().getDegrees());
        double dec = toRadians(pd.dec);
        double h = asin(sin(lat) * sin(dec) + cos(lat) * cos(dec) * cos(hourAngle));
        // Zero exactly at the body's rise or set altitude; for the sun, that is the centre at
        // −0.833 degrees.
        return toDegrees(h) - pd.horizon;
    }
}

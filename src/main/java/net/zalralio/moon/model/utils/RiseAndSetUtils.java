/*
 * Produces sunrise, sunset, moonrise and moonset strings for a date through the astronomy
 * library's RiseSet, at the location from Utils.getLocation. The public overload fetches that
 * location and the private one computes. Without a location, every time is formatted from -1.0 and
 * the coordinates are zero.
 */
package net.zalralio.moon.model.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.GregorianCalendar;

import net.zalralio.astronomy.DateOps;
import net.zalralio.astronomy.Latitude;
import net.zalralio.astronomy.Longitude;
import net.zalralio.astronomy.ObsInfo;
import net.zalralio.astronomy.PlanetData;
import net.zalralio.astronomy.RiseSet;
import net.zalralio.astronomy.TimeOps;
import net.zalralio.astronomy.TimePair;
import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.model.RiseAndSet;
import net.zalralio.moon.model.helpers.AbstractHelper;
import net.zalralio.moon.util.Utils;

public class RiseAndSetUtils extends AbstractHelper {

    /**
     * Shared by every call and reset to the requested date each time, so overlapping calls would
     * overwrite each other's date.
     */
    private static GregorianCalendar now;

    static
    {
        now = new GregorianCalendar();
    }

    private static RiseAndSet getRiseSet(LatLng location, Date dateInputIn)
    {
        now.setTime(dateInputIn);
        RiseAndSet rad;

        if (location != null)
        {
            // The time zone and daylight saving offsets, in days, plus 0.5 are subtracted from the
            // calendar day number to give jd.
            double offSet = (TimeOps.tzOffsetInDays() + TimeOps.dstOffsetInDays(now) + 0.5);
            double jd = DateOps.calendarToDay(now) - offSet;

            double dfLatIn = location.latitude;
            double dfLonIn = location.longitude;

            // The same date and observer position feed both lookups; 1 selects the Moon and 0 the
            // Sun.
            TimePair moon = RiseSet.getTimes(1/* MOON*/, jd, new ObsInfo(new Latitude(dfLatIn), new Longitude(dfLonIn)), new PlanetData());
            TimePair sun = RiseSet.getTimes(0/* SUN*/, jd, new ObsInfo(new Latitude(dfLatIn), new Longitude(dfLonIn)), new PlanetData());

            rad = new RiseAndSet(TimeOps.formatTime(sun.a), TimeOps.formatTime(sun.b), TimeOps.formatTime(moon.a), TimeOps.formatTime(moon.b), 0.0, dfLatIn, dfLonIn);
        } else {
            rad = new RiseAndSet(TimeOps.formatTime(-1.0), TimeOps.formatTime(-1.0), TimeOps.formatTime(-1.0), TimeOps.formatTime(-1.0), 0.0, 0.0, 0.0);
        }
        return rad;
    }

    public static RiseAndSet getRiseSet(Date dateInputIn) {
        return getRiseSet(Utils.getLocation(MoonphasesApplication.getAppContext()), dateInputIn);
    }

}

/*
 * Classifies dates into seasons and counts days to each season start. It uses fixed boundary dates
 * built for the year current when the class loads. Boundaries are compared only as day-of-year
 * numbers, so the year of a Calendar passed in plays no part. When MoonphasesApplication reports
 * the southern hemisphere, each result is swapped for the opposite season.
 */
package net.zalralio.moon.model.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.model.helpers.AbstractHelper;
import net.zalralio.moon.util.DateUtils;

public class SeasonUtil extends AbstractHelper{

    /**
     * Read once at class load; the boundary calendars below keep this year for the life of the
     * process.
     */
    private static int year = GregorianCalendar.getInstance().get(Calendar.YEAR);


    public enum Season{
        SUMMER(0), AUTUMN(1), WINTER(2), SPRING(3), Undefined(99);
        private int id;
        Season(int value){
            this.id = value;
        }

        public int getId() {
            return id;
        }
    }

    private static GregorianCalendar springstart = new GregorianCalendar(year, Calendar.MARCH, 21);
    private static GregorianCalendar springend = new GregorianCalendar(year, Calendar.JUNE, 20);
    private static GregorianCalendar summerstart = new GregorianCalendar(year, Calendar.JUNE, 21);
    private static GregorianCalendar summerend = new GregorianCalendar(year, Calendar.SEPTEMBER, 20);
    private static GregorianCalendar fallstart = new GregorianCalendar(year, Calendar.SEPTEMBER, 21);
    private static GregorianCalendar fallend = new GregorianCalendar(year, Calendar.DECEMBER, 20);
    private static GregorianCalendar winterstart = new GregorianCalendar(year, Calendar.DECEMBER, 21);
    private static GregorianCalendar winterend = new GregorianCalendar(year, Calendar.MARCH, 20);

    /**
     * Indexed by Season id; Undefined (99) gets the last entry.
     */
    private static final Integer[] images = {R.drawable.ic_summer, R.drawable.ic_autumn, R.drawable.ic_winter, R.drawable.ic_spring, R.drawable.ic_action_about};

    public static int getCurrentImage(Season season){
        return season.getId() == 99 ? images[4] : images[season.getId()];
    }

    /**
     * In the southern hemisphere each count targets the opposite boundary, so summer there is
     * counted to winterstart.
     */
    public static int daysToSummer(){
        return MoonphasesApplication.isSouthernHemisphere() ? daysTo(winterstart) :  daysTo(summerstart);
    }
    public static int daysToWinter(){
        return MoonphasesApplication.isSouthernHemisphere() ? daysTo(summerstart) : daysTo(winterstart);
    }
    public static int daysToSpring(){
        return MoonphasesApplication.isSouthernHemisphere() ? daysTo(fallstart) : daysTo(springstart);
    }
    public static int daysToFall(){
        return MoonphasesApplication.isSouthernHemisphere() ? daysTo(springstart) : daysTo(fallstart);
    }

    /**
     * Subtracts today's day of year from the boundary's. A boundary already passed, or falling
     * today, gets this year's length added. Example: today is day 300 and the boundary is day 80
     * in a 365-day year, so −220 + 365 = 145. On the boundary day itself, 0 becomes 365 or 366.
     */
    private static int daysTo(GregorianCalendar c){
        Calendar today = GregorianCalendar.getInstance();
        int today_date = today.get(Calendar.DAY_OF_YEAR);
        int boundary_date = c.get(Calendar.DAY_OF_YEAR);

        int days;
        if ((days = boundary_date - today_date) > 0)
            return days;
        else return days + today.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    public static Season getCurrent(){
        return getCurrent(Calendar.getInstance());
    }

    /**
     * The first three tests each accept start through end inclusive. Winter wraps past the year
     * end, where winterend precedes winterstart by day of year, so winter is the fall-through. In
     * the southern hemisphere each season maps to its opposite.
     */
    public static Season getCurrent(Calendar instance) {
        Season returnMe;
        int dateToday = instance.get(Calendar.DAY_OF_YEAR);

        if (dateToday > springstart.get(Calendar.DAY_OF_YEAR)
                && dateToday < springend.get(Calendar.DAY_OF_YEAR)
                ||
                dateToday == (springstart.get(Calendar.DAY_OF_YEAR))
                        ||
                        dateToday == (springend.get(Calendar.DAY_OF_YEAR))) {

            returnMe = MoonphasesApplication.isSouthernHemisphere() ? Season.AUTUMN : Season.SPRING;
        } else if (dateToday > summerstart.get(Calendar.DAY_OF_YEAR)
                && dateToday < summerend.get(Calendar.DAY_OF_YEAR)
                ||
                dateToday == (summerstart.get(Calendar.DAY_OF_YEAR))
                        ||
                        dateToday == (summerend.get(Calendar.DAY_OF_YEAR))) {
            returnMe = MoonphasesApplication.isSouthernHemisphere() ? Season.WINTER : Season.SUMMER;
        } else if (dateToday > fallstart.get(Calendar.DAY_OF_YEAR)
                && dateToday < fallend.get(Calendar.DAY_OF_YEAR)
                ||
                dateToday == (fallstart.get(Calendar.DAY_OF_YEAR))
                        ||
                        dateToday == (fallend.get(Calendar.DAY_OF_YEAR))) {
            returnMe = MoonphasesApplication.isSouthernHemisphere() ? Season.SPRING : Season.AUTUMN;
        } else {
            returnMe = MoonphasesApplication.isSouthernHemisphere() ? Season.SUMMER : Season.WINTER;
        }
        return returnMe;
    }

    /**
     * True on day 172 in any year. It is also true on day 356 when DateUtils.isLeapYear reports
     * the Calendar's own year as leap, and on day 355 otherwise.
     */
    public static boolean isSolsticio(Calendar mCurrentDate) {
        boolean aux = false;
        int date = mCurrentDate.get(Calendar.DAY_OF_YEAR);
        boolean leap = DateUtils.isLeapYear(mCurrentDate.get(Calendar.YEAR));
        if(leap){
            if(date==172||date==356){
                aux = true;
            }
        }else{
            if(date==172||date==355){
                aux = true;
            }
        }
        return aux;
    }

    /**
     * Any day of year below 200 counts, whatever the hemisphere.
     */
    public static boolean isSummer(Calendar mCurrentDate) {
        int date = mCurrentDate.get(Calendar.DAY_OF_YEAR);
        return date < 200;
    }


    /**
     * The isToday checks compare only day of year against each start boundary.
     */
    public static boolean isTodaySummer(Calendar instance) {
        return summerstart.get(Calendar.DAY_OF_YEAR) == instance.get(Calendar.DAY_OF_YEAR);
    }
    public static boolean isTodayWinter(Calendar instance) {
        return winterstart.get(Calendar.DAY_OF_YEAR) == instance.get(Calendar.DAY_OF_YEAR);
    }
    public static boolean isTodayFall(Calendar instance) {
        return fallstart.get(Calendar.DAY_OF_YEAR) == instance.get(Calendar.DAY_OF_YEAR);
    }
    public static boolean isTodaySpring(Calendar instance) {
        return springstart.get(Calendar.DAY_OF_YEAR) == instance.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True on any of the four season start days.
     */
    public static boolean isNewSeason(Calendar mCurrentDate) {
        return isTodayFall(mCurrentDate) ||
                isTodaySpring(mCurrentDate) ||
                isTodaySummer(mCurrentDate) ||
                isTodayWinter(mCurrentDate);
    }

}

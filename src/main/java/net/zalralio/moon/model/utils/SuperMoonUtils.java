/*
 * Keeps a fixed set of supermoon dates in a static map that is filled once at class load. The map
 * is keyed by year and day of year, so a lookup matches a calendar day whatever its time. include
 * tests a date, getSuperMoons lists the events and getSuperMoon rebuilds a Calendar from a key.
 * Each value is a nested SuperMoon that presents one date as an Event, and adding under an
 * existing key replaces the earlier event.
 */
package net.zalralio.moon.model.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

import net.zalralio.moon.R;
import net.zalralio.moon.model.helpers.AbstractHelper;
import net.zalralio.moon.providers.Event;
import net.zalralio.moon.util.DateUtils;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.StringUtils;

public class SuperMoonUtils extends AbstractHelper {

    private static String TAG = LogHelper.makeLogTag(SuperMoonUtils.class);

    /**
     * Supermoons indexed by a key built from the year and the day of the year.
     */
    private static TreeMap<String, SuperMoon> supermoons = new TreeMap();

    /**
     * Only year and day of year must match; the time of day of date is ignored.
     */
    public static boolean include(Calendar date) {
        return supermoons.containsKey(getKey(date));
    }

    public static void addSuperMoon(Calendar date, SuperMoon superMoon) {
        String key = getKey(date);
        Log.d(TAG, "Add SuperMoon key:" + key);
        supermoons.put(key, superMoon);
    }

    /**
     * The day of year is appended without padding, so September 9, 2014 (day 252) gives "_2014252"
     * and February 2, 2018 (day 33) gives "_201833". The TreeMap orders keys as text, which sorts
     * by year for four-digit years.
     */
    private static String getKey(Calendar date) {
        return '_' + String.valueOf(date.get(Calendar.YEAR))
                + date.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Reverses getKey by reading characters 1–4 as the year and the rest as the day of year, so it
     * needs a four-digit year. "_2014252" gives September 9, 2014, at the current time of day.
     */
    public static Calendar getSuperMoon(String key) {
        Calendar superMoon = Calendar.getInstance();
        superMoon.set(Calendar.YEAR, Integer.parseInt(key.substring(1, 5)));
        superMoon.set(Calendar.DAY_OF_YEAR, Integer.parseInt(key.substring(5)));
        Log.d(TAG, "Super Moon: " + superMoon.getTime().toString());
        return superMoon;
    }

    public static ArrayList<SuperMoon> getSuperMoons() {
        return new ArrayList(supermoons.values());
    }

    /**
     * Registers the known supermoon dates:
     *
     * - September 9, 2014
     * - November 14, 2016
     * - February 2, 2018
     * - January 21, 2023
     * - November 25, 2034
     * - January 13, 2036
     *
     */
    private static void create() {
        // Each date needs its own Calendar because SuperMoon keeps the reference it is given;
        // reusing one instance would leave every event on the last date set. set changes only the
        // date, so each event keeps the time of day at class load.
        Calendar date = Calendar.getInstance();
        date = Calendar.getInstance();
        date.set(2014, Calendar.SEPTEMBER, 9);
        addSuperMoon(date, new SuperMoon(date));
        date = Calendar.getInstance();
        date.set(2016, Calendar.NOVEMBER, 14);
        addSuperMoon(date, new SuperMoon(date));
        date = Calendar.getInstance();
        date.set(2018, Calendar.FEBRUARY, 2);
        addSuperMoon(date, new SuperMoon(date));
        date = Calendar.getInstance();
        date.set(2023, Calendar.JANUARY, 21);
        addSuperMoon(date, new SuperMoon(date));
        date = Calendar.getInstance();
        date.set(2034, Calendar.NOVEMBER, 25);
        addSuperMoon(date, new SuperMoon(date));
        date = Calendar.getInstance();
        date.set(2036, Calendar.JANUARY, 13);
        addSuperMoon(date, new SuperMoon(date));
    }

    static {
        // Static initializers run in textual order, so the map above exists here; moving this
        // block higher would call addSuperMoon before the map is created.
        create();
        Log.d(TAG, "All SuperMoons created");
    }

    public static class SuperMoon implements Event {

        private Calendar date;

        public SuperMoon(Calendar date) {
            this.date = date;
        }

        @Override
        public String getName(Context context) {
            return StringUtils.formatDate(date) + " - " + context.getString(R.string.moon_label_Supermoon);
        }

        @Override
        public String getDescription(Context context) {
            return context.getString(R.string.moon_Description_Supermoon);
        }

        @Override
        public String getFullDescription(Context context) {
            // A day count below zero selects the past-tense template, and its absolute value fills
            // the template in either case.
            long elapsed = DateUtils.daysBetween(System.currentTimeMillis(), getTimestamp());

            String when = String.format(elapsed<0 ? context.getString(R.string.eclipse_when_past):context.getString(R.string.eclipse_when),
                    Math.abs(elapsed));
            return getName(context) + when + context.getString(R.string.moon_Description_Supermoon);
        }

        @Override
        public int getNameId() {
            return R.string.moon_label_Supermoon;
        }

        @Override
        public int getImageId() {
            return R.drawable.mp16;
        }

        @Override
        public long getTimestamp() {
            return date.getTimeInMillis();
        }

        @Override
        public String getEventType() {
            return "TYPE_SUPERMOON";
        }
    }
}

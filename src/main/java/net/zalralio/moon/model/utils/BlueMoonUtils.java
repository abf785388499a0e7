/*
 * Keeps a static registry of fixed dates, each wrapped as a BlueMoon event, in a TreeMap keyed by
 * a string built from year and day of year. The static initializer fills it once through create,
 * after which include checks whether a Calendar's day is registered, getBlueMoons copies the
 * entries out in key order and getBlueMoon turns a key back into a Calendar. BlueMoon adapts one
 * Calendar to the Event interface, building its texts from string resources and the day count
 * between now and its date.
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

public class BlueMoonUtils extends AbstractHelper {

    private static TreeMap<String, BlueMoon> bluemoons;
    /**
     * Declared before the static block, so it is set before create logs with it.
     */
    private static String TAG = LogHelper.makeLogTag(BlueMoonUtils.class);

    static {
        // Must be assigned before create runs, because every addBlueMoon call puts into this map.
        bluemoons = new TreeMap<>();
        create();
        Log.d(TAG, "All bluemoon created");
    }

    public static boolean include (Calendar cal) {
        return bluemoons.containsKey(getKey(cal));
    }

    /**
     * A second entry for the same day replaces the first, as TreeMap.put does.
     */
    public static void addBlueMoon(Calendar cal, BlueMoon bm) {
        String key = getKey(cal);
        Log.d(TAG, "Add BlueMoon key:" + key);
        bluemoons.put(key, bm);
    }

    /**
     * Day of year is not zero-padded: July 31, 2015 is day 212, giving "_2015212", while January
     * 31, 2018 gives "_201831"; keys compare as strings, so within one year day 100 sorts before
     * day 90.
     */
    private static String getKey(Calendar cal) {
        return '_' + Integer.toString(cal.get(Calendar.YEAR)) +
                Integer.toString(cal.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Expects a four-digit year at positions 1 to 4 and the day after it, so "_2015212" yields day
     * 212 of 2015; time of day comes from the current clock.
     */
    public static Calendar getBlueMoon(String key) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(key.substring(1, 5)));
        cal.set(Calendar.DAY_OF_YEAR, Integer.parseInt(key.substring(5)));
        Log.d(TAG, "Blue Moon: " + cal.getTime().toString());

        return cal;
    }

    public static ArrayList<BlueMoon> getBlueMoons() {
        return new ArrayList<BlueMoon>(bluemoons.values());
    }

    private static void create() {

        // Months are zero-based, so 6 is July; each date gets its own Calendar because BlueMoon
        // keeps the reference, and reusing one would move every earlier entry's date.
        Calendar cal = Calendar.getInstance();
        cal.set(2015, 6, 31);
        BlueMoon bm = new BlueMoon(cal);
        BlueMoonUtils.addBlueMoon(cal, bm);
        cal = Calendar.getInstance();
        cal.set(2018, 0, 31);
        bm = new BlueMoon(cal);
        BlueMoonUtils.addBlueMoon(cal, bm);
        cal = Calendar.getInstance();
        cal.set(2018, 2, 31);
        bm = new BlueMoon(cal);
        BlueMoonUtils.addBlueMoon(cal, bm);
        cal = Calendar.getInstance();
        cal.set(2020, 9, 31);
        bm = new BlueMoon(cal);
        BlueMoonUtils.addBlueMoon(cal, bm);
        cal = Calendar.getInstance();
        cal.set(2023, 7, 31);
        bm = new BlueMoon(cal);
        BlueMoonUtils.addBlueMoon(cal, bm);
        cal = Calendar.getInstance();
        cal.set(2026, 4, 31);
        bm = new BlueMoon(cal);
        BlueMoonUtils.addBlueMoon(cal, bm);
        cal = Calendar.getInstance();
        cal.set(2028, 11, 31);
        bm = new BlueMoon(cal);
        BlueMoonUtils.addBlueMoon(cal, bm);
        cal = Calendar.getInstance();
        cal.set(2031, 8, 30);
        bm = new BlueMoon(cal);
        BlueMoonUtils.addBlueMoon(cal, bm);
        cal = Calendar.getInstance();
        cal.set(2034, 6, 31);
        bm = new BlueMoon(cal);
        BlueMoonUtils.addBlueMoon(cal, bm);
        cal = Calendar.getInstance();
        cal.set(2037, 0, 31);
        bm = new BlueMoon(cal);
        BlueMoonUtils.addBlueMoon(cal, bm);
        cal = Calendar.getInstance();
        cal.set(2037, 2, 31);
        bm = new BlueMoon(cal);
        BlueMoonUtils.addBlueMoon(cal, bm);

    }

    public static class BlueMoon implements Event {

        private Calendar cal;

        public BlueMoon(Calendar cal) {
            this.cal = cal;
        }

        @Override
        public String getName(Context context) {
            return StringUtils.formatDate(cal) + " - " + context.getString(R.string.moon_label_Blue);
        }

        @Override
        public String getDescription(Context context) {
            return context.getString(R.string.moon_Description_Blue);
        }

        @Override
        public String getFullDescription(Context context) {
            // A negative count selects the past-tense template; either way the absolute value
            // fills it.
            long days = DateUtils.daysBetween(System.currentTimeMillis(), getTimestamp());
            String tmp;
            if (days < 0) {
                tmp = context.getString(R.string.eclipse_when_past);
            }else{
                tmp = context.getString(R.string.eclipse_when);
            }
            tmp = String.format(tmp, Math.abs(days));

            return getName(context) + tmp + context.getString(R.string.moon_Description_Blue);
        }

        @Override
        public int getNameId() {
            return R.string.moon_label_Blue;
        }

        @Override
        public int getImageId() {
            return R.drawable.mp_blue;
        }

        @Override
        public long getTimestamp() {
            return cal.getTimeInMillis();
        }

        @Override
        public String getEventType() {
            return "TYPE_BLUEMOON";
        }
    }
}

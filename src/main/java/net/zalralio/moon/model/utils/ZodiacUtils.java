/*
 * Estimates which zodiac sign the Moon is in on a given day and supplies each sign's name, image
 * and description. The public getZodiacSign turns the date into a day number and derives an
 * approximate longitude in degrees. The private overload then maps that angle to one of twelve
 * 30-degree signs. A Zodiac value indexes names, images and the description string array, so all
 * three must list the signs in enum order.
 */
package net.zalralio.moon.model.utils;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

import net.zalralio.moon.R;

import static java.lang.Math.PI;
import static java.lang.Math.floor;
import static java.lang.Math.sin;

public class ZodiacUtils {

    /**
     * Values for the names of the zodiac signs.
     */
    private static final Integer names[] = new Integer[]{
            R.string.zodiac_label_aries,
            R.string.zodiac_label_taurus,
            R.string.zodiac_label_gemini,
            R.string.zodiac_label_cancer,
            R.string.zodiac_label_leo,
            R.string.zodiac_label_virgo,
            R.string.zodiac_label_libra,
            R.string.zodiac_label_scorpio,
            R.string.zodiac_label_sagittarius,
            R.string.zodiac_label_capricorn,
            R.string.zodiac_label_aquarius,
            R.string.zodiac_label_pisces
    };
    /**
     * Drawables for the symbols of the zodiac signs.
     */
    public static final Integer images[] = new Integer[]{
            R.drawable.zaries,
            R.drawable.ztaurus,
            R.drawable.zgemini,
            R.drawable.zcancer,
            R.drawable.zleo,
            R.drawable.zvirgo,
            R.drawable.zlibra,
            R.drawable.zscorpio,
            R.drawable.zsagittarius,
            R.drawable.zcapricorn,
            R.drawable.zaquarius,
            R.drawable.zpisces
    };

    /**
     * Zodiac enumeration.
     */
    public static enum Zodiac {

        /**
         * Values 0–11 index the twelve-entry arrays. Undefined's 99 lies past their end, so
         * getName, getImage and getDescription throw ArrayIndexOutOfBoundsException for it.
         */
        Aries(0), Taurus(1), Gemini(2), Cancer(3), Leo(4), Virgo(5), Libra(6), Scorpio(7),
        Sagittarius(8), Capricorn(9), Aquarius(10), Pisces(11), Undefined(99);

        private int value;

        private Zodiac(int value) {
            this.value = value;
        }

        public int getName() { return names[value]; }

        public int getImage() {
            return images[value];
        }

        public String getDescription(Context context) {
            String[] descriptions = context.getResources().getStringArray(R.array.zodiac_descriptions_array);
            return descriptions[this.value];
        }
    }

    public static Zodiac getZodiacSign(Calendar date) {
        // Get current date
        TimeZone tz = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(tz);

        // Keep current hour minute second
        date.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        // These sets change the caller's Calendar in place; the steps below read only its year,
        // month and day.
        date.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        date.set(Calendar.SECOND, calendar.get(Calendar.SECOND));

        // Calculate moon ecliptic longitude for this date
        double y,m,d,A, B, jd, IP, DP, RP, L;
        y = date.get(Calendar.YEAR);
        m = date.get(Calendar.MONTH)+1;
        d = date.get(Calendar.DAY_OF_MONTH);
        // January and February give A = 1 (floor of 1.1 and 1.0) and March to December give 0.
        // With the shift below, the year starts in March: March becomes month 0, and January and
        // February become months 10 and 11 of the previous year.
        A = floor((12-m)/10);
        y = y-A;
        m = m+9;
        if (m >= 12) {
            m = m-12;
        }
        jd = floor(365.25*(y + 4712)) + floor(30.6*m+0.5) + d + 59;
        // Gregorian calendar correction
        if (jd > 2299160) {
            B = floor(0.75*floor((y/100)+49))-38;
            jd = jd -B;
        }
        // Each term divides the distance from a fixed day number by a period, keeps the fraction
        // and, for IP and RP, turns it into radians. For January 6, 2000: jd = 2451563 − 13 =
        // 2451550, IP ≈ 0.9966, RP ≈ 0.5572 and DP ≈ 0.7877. L is then ≈ 283.6 − 2.2 + 0.5 ≈
        // 281.8, which is Capricorn.
        IP = (jd-2451550.1)/29.530588853;
        IP = IP-floor(IP);
        IP = PI*2*IP;
        RP = (jd-2451562.2)/27.55454988;
        RP = RP - floor(RP);
        if (RP < 0.0) {
            RP++;
        }
        RP = PI * 2 * RP;
        DP = (jd-2451555.8)/27.321582241;
        DP = DP - floor(DP);
        // 360·DP lies in [0, 360) and the sine terms add at most ±8.3, so L stays between about
        // −8.3 and 368.3. One wrap in the overload brings any such value into range.
        L = 360 * DP + 6.3*sin(RP) + 1.3*sin(2*IP-RP) + 0.7*sin(2*IP);
        return getZodiacSign(L);
    }

    /**
     * Maps longitude to 30-degree bands starting at Aries. A value above 360 is wrapped once, so
     * 364.7 becomes 4.7 (Aries), and exactly 360 also returns Aries; a value below 0, such as
     * -2.9, becomes 357.1 (Pisces).
     */
    private static Zodiac getZodiacSign(double position) {

        if (position > 360) {
            position -= 360;
        }
        if (position < 0) {
            position += 360;
        }
        // Bands are half-open, so a boundary value such as exactly 30.0 belongs to the next sign,
        // Taurus.
        if (position < 30) {
            return Zodiac.Aries;
        } else if (position < 60) {
            return Zodiac.Taurus;
        } else if (position < 90) {
            return Zodiac.Gemini;
        } else if (position < 120) {
            return Zodiac.Cancer;
        } else if (position < 150) {
            return Zodiac.Leo;
        } else if (position < 180) {
            return Zodiac.Virgo;
        } else if (position < 210) {
            return Zodiac.Libra;
        } else if (position < 240) {
            return Zodiac.Scorpio;
        } else if (position < 270) {
            return Zodiac.Sagittarius;
        } else if (position < 300) {
            return Zodiac.Capricorn;
        } else if (position < 330) {
            return Zodiac.Aquarius;
        } else if (position < 360) {
            return Zodiac.Pisces;
        } else {
            return Zodiac.Aries;
        }
    }
}

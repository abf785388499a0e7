/*
 * Checks the Moon values that PhaseUtils.getDay gives for fixed dates: phase name, image,
 * illumination, next full moon, zodiac, sun and moon rise and set at a stored place, eclipse and
 * event days, and southern-hemisphere images. Every date is taken at noon in UTC, which setUp
 * makes the default zone and tearDown undoes. Several checks call getters again on the same Moon
 * after a location or preference change, so those values must be worked out when the getter is
 * called.
 */
package net.zalralio.moon.model;

import android.Manifest;
import android.app.Application;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import net.zalralio.moon.R;
import net.zalralio.moon.model.utils.PhaseUtils;
import net.zalralio.moon.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the moon screens rest on, in UTC (London keeps UTC in January).
 */
@RunWith(RobolectricTestRunner.class)
public class MoonTest {

    private final TimeZone zone = TimeZone.getDefault();
    private Application app;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * month is a zero-based Calendar constant. Taking noon keeps each date clear of midnight in
     * UTC.
     */
    private static Moon day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, 12, 0, 0);
        return PhaseUtils.getDay(c);
    }

    /**
     * commit writes at once, so the next getter call already sees the new setting.
     */
    private void southern(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_southern_enable", on).commit();
    }

    /** Minutes between two "HH:MM" times. */
    private static int minutes(String a, String b) {
        // Expects "HH:MM" with a two-digit hour. Example: minutes("07:59", "08:02") = |479 - 482|
        // = 3. A "--:--" argument throws NumberFormatException.
        return Math.abs(Integer.parseInt(a.substring(0, 2)) * 60 + Integer.parseInt(a.substring(3))
                - Integer.parseInt(b.substring(0, 2)) * 60 - Integer.parseInt(b.substring(3)));
    }

    @Test
    public void phaseOfKnownDays() {
        // Full moon 2024-01-25 17:54 UTC, new moon 2024-01-11 11:57 UTC.
        Moon full = day(2024, Calendar.JANUARY, 25);
        assertEquals(R.string.moon_label_Full, full.getPhaseName());
        // Near full rather than exactly 100, because noon is hours away from the full moon itself.
        assertTrue(full.getPercentage() >= 98);
        Moon dark = day(2024, Calendar.JANUARY, 11);
        assertEquals(R.string.moon_label_New, dark.getPhaseName());
        // The next full moon may be off by up to one hour.
        assertEquals(1706205240000L, day(2024, Calendar.JANUARY, 20).getNextFull(), 3600000L);
        assertEquals(R.drawable.mp1, dark.getPhaseImage());
        // 2025-05-22 the moon stands at 357 degrees: Pisces, not Aries.
        assertEquals(R.string.zodiac_label_pisces, day(2025, Calendar.MAY, 22).getZodiacName());
    }

    @Test
    public void riseAndSetAtTheStoredPlace() {
        Moon moon = day(2024, Calendar.JANUARY, 15);
        // Before any location is stored, sunrise shows the "--:--" placeholder.
        assertEquals("--:--", moon.getSunRise());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permissions are granted first. The moon object from above is queried again afterwards,
        // so its times must come from the location stored now.
        Utils.storeLocation(app, new LatLng(51.5074, -0.1278));
        // London, 2024-01-15: sunrise 07:59, sunset 16:21.
        assertTrue(minutes("07:59", moon.getSunRise()) <= 3);
        assertTrue(minutes("16:21", moon.getSunSet()) <= 3);
        assertEquals(51.5074, moon.getDecimalLatitude(), 1e-9);
        // 2024-01-03 the moon sets before noon and rises only after midnight.
        Moon lastQuarter = day(2024, Calendar.JANUARY, 3);
        // No moonrise on this calendar day gives the placeholder, while moonset still has a time.
        assertEquals("--:--", lastQuarter.getMoonRise());
        assertFalse("--:--".equals(lastQuarter.getMoonSet()));
        // Moon times may differ by up to ten minutes, sun times by up to three.
        assertTrue(minutes("00:12", day(2024, Calendar.JANUARY, 4).getMoonRise()) <= 10);
    }

    @Test
    public void eventDaysAndSouthernImages() {
        Moon blue = day(2023, Calendar.AUGUST, 31);
        assertEquals(R.string.moon_label_Blue, blue.getPhaseName());
        assertEquals(R.drawable.mp_blue, blue.getPhaseImage());
        assertEquals(R.string.moon_label_Supermoon, day(2016, Calendar.NOVEMBER, 14).getPhaseName());
        Moon red = day(2018, Calendar.JULY, 27);
        assertTrue(red.isEclipse() && red.isRedMoon());
        assertEquals(R.drawable.mp_red, red.getRedMoonImage());
        Moon solar = day(2017, Calendar.AUGUST, 21);
        assertTrue(solar.isEclipse());
        assertFalse(solar.isRedMoon());
        assertEquals(R.drawable.ic_eclipse_sun, solar.getEclipseImage());
        // A plain full moon must not count as an eclipse.
        assertFalse(day(2024, Calendar.JANUARY, 25).isEclipse());
        // The partial lunar eclipse of 16-17 July 2019.
        assertTrue(day(2019, Calendar.JULY, 16).isEclipse());
        assertFalse(day(2019, Calendar.JANUARY, 16).isEclipse());

        // Southern mode must switch to the rmp image set, including for Moon objects made before
        // the switch.
        southern(true);
        assertEquals(R.drawable.rmp_blue, blue.getPhaseImage());
        assertEquals(R.drawable.rmp_red, red.getRedMoonImage());
        assertEquals(R.drawable.rmp1, day(2024, Calendar.JANUARY, 11).getPhaseImage());
        assertEquals(R.drawable.rmp16, blue.getFullPhaseImage());
        southern(false);
        // Turning it back off restores the northern image.
        assertEquals(R.drawable.mp16, blue.getFullPhaseImage());
    }
}

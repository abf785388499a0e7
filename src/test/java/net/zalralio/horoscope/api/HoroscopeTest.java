/*
 * Checks the horoscope feed end to end. The test puts a twelve-sign JSON feed on the stub server,
 * starts Horoscope and waits until the entries are read. It then opens the main screen and
 * compares its zodiac card with the current moon's sign. Finally Horoscope is restarted with an
 * unreadable feed to show that the entries come back from the cache.
 */
package net.zalralio.horoscope.api;

import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.zalralio.moon.MoonphasesActivity;
import net.zalralio.moon.R;
import net.zalralio.moon.TestSupport;
import net.zalralio.moon.model.utils.PhaseUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HoroscopeTest {

    private static final String[] SIGNS = {"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra",
            "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces"};
    @Rule
    public final ExternalResource server = TestSupport.server();

    @Test
    public void theFeedIsReadCachedAndShownOnHomesZodiacCard() throws Exception {
        StringBuilder feed = new StringBuilder();
        // The first object opens the array with [ and later ones are joined by commas, giving
        // [{"title":"Aries","text":"Today for Aries"},{...}; the closing ] is added when the feed
        // is sent.
        for (String sign : SIGNS)
            feed.append(feed.length() > 0 ? "," : "[").append("{\"title\":\"").append(sign)
                    .append("\",\"text\":\"Today for ").append(sign).append("\"}");
        TestSupport.call("PUT", "/stub/horoscope/en", feed + "]");
        // finish runs before init so that any state from an earlier run is dropped and init starts
        // fresh.
        Horoscope.finish();
        Horoscope.init("/horoscope-test/", 15);
        // Index 4 is Leo in SIGNS, so the wait ends only once that entry carries the new text.
        TestSupport.await(() -> Horoscope.isReady() && "Today for Leo".equals(Horoscope.getZodiac(4).getDescription()));

        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.default_config);
        MoonphasesActivity activity = Robolectric.buildActivity(MoonphasesActivity.class).setup().get();
        // getZodiacNumber is used as an index into SIGNS, so it must lie between 0 and 11.
        String sign = SIGNS[PhaseUtils.getCurrentMoon().getZodiacNumber()];
        assertEquals("Today for " + sign, ((TextView) activity.findViewById(R.id.tvZodiac_Text)).getText().toString());
        activity.findViewById(R.id.moonCardZodiac).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The next start answers from the cache, even while the feed can't be read.
        Horoscope.finish();
        // The feed body becomes the JSON literal null, which has no entries to read.
        TestSupport.call("PUT", "/stub/horoscope/en", "null");
        Horoscope.init("/horoscope-test/", 15);
        // Asserted with no wait, so init has to load the cached entries before it returns.
        assertEquals("Today for Leo", Horoscope.getZodiac(4).getDescription());
        Horoscope.finish();
    }
}

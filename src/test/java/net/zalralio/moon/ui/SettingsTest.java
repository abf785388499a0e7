/*
 * Exercises the settings screen as a user reaches it: opens it from the main screen's drawer, taps
 * each preference row, and checks the effect in the app's getters, the main screen's moon image,
 * scheduled alarms and the pickers' dialogs. The `settings` field is shared with `tap`, so it must
 * hold the built activity before any tap. The steps on the message count depend on each other: the
 * count accepted first is the one the cancelled drag must leave in place.
 */
package net.zalralio.moon.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import net.zalralio.moon.MoonphasesActivity;
import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.model.utils.PhaseUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Built inside the test from the intent the drawer started, and read by `tap` for its
     * preference list.
     */
    private SettingsActivity settings;

    /** Taps the preference's row, as the user does. */
    private void tap(String key) {
        // Row clicking goes through the ListView, so the preference runs its own click handling as
        // on a device rather than having its value set directly.
        Preference preference = settings.findPreference(key);
        ListView list = settings.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++)
            if (rows.getItem(i) == preference) {
                list.performItemClick(null, i, rows.getItemId(i));
                return;
            }
        // Reached only when no row of the list holds the preference, for example a wrong key; the
        // key becomes the failure message.
        throw new AssertionError(key);
    }

    private static int imageOf(ImageView view) {
        // Robolectric records the resource id a drawable was created from, so images are compared
        // by id instead of by pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theScreenOpensFromTheDrawerAndItsChangesApply() {
        // Loaded before the main activity starts, so remote-config values read during its startup
        // come from the XML defaults.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.default_config);
        MoonphasesActivity main = Robolectric.buildActivity(MoonphasesActivity.class).setup().get();
        // Selecting the drawer item directly and reusing the intent it started builds the settings
        // activity with the same extras it would get on a device.
        main.onNavigationItemSelected(main.<NavigationView>findViewById(R.id.nav_view).getMenu().findItem(R.id.nav_settings));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();

        ImageView firstQuarter = main.findViewById(R.id.iv_FirstQuarter);
        // Resource id of the first-quarter image before the switch; after the tap it must differ
        // and equal the current moon's first-quarter image under the southern setting.
        int north = imageOf(firstQuarter);
        tap("pref_southern_enable");
        assertTrue(MoonphasesApplication.isSouthernHemisphere());
        assertNotEquals(north, imageOf(firstQuarter));
        assertEquals(PhaseUtils.getCurrentMoon().getFirstQuarterPhaseImage(), imageOf(firstQuarter));

        tap("pref_week_on_monday_enabled");
        // A tap toggles the checkbox, so reading false afterwards means the preference was on
        // before the tap.
        assertFalse(MoonphasesApplication.isWeekStartOnMonday());

        // Shadow of the alarm service, used to see the alarms that switching alerts on schedules
        // and switching them off removes.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        tap("pref_alert_enable");
        assertTrue(MoonphasesApplication.isAlertEnabled());
        assertFalse(alarms.getScheduledAlarms().isEmpty());
        tap("pref_alert_enable");
        // After the second tap no alarm of any kind is left, so turning alerts off cancels every
        // alarm the first tap set.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        tap("pref_weather_metric");
        AlertDialog scales = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the entry at position 1 with id 1, which must store "Fahrenheit".
        scales.getListView().performItemClick(null, 1, 1);
        // The list closes itself through a post to its window, which has none here.
        scales.dismiss();
        // Runs the work the selection and the dismiss queued on the main looper, so the stored
        // value is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fahrenheit", MoonphasesApplication.getDefaultMetricWeather());

        // Loaded messages: from 10 to 200 in steps of 10.
        tap("pref_messages_count");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar slider = dialog.findViewById(R.id.slider_preference_seekbar);
        // With the 10-to-200 range in steps of 10, progress p stands for 10 * (p + 1): a maximum
        // of 19 gives 200, and progress 4 shows 50 as the stored count.
        assertEquals(19, slider.getMax());
        assertEquals(4, slider.getProgress());
        // Reports a user drag to progress 2 through the slider's own listener; by the mapping
        // above that is 30.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 2, true);
        // Only the positive button stores the dragged value, checked after idling the main looper.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, MoonphasesApplication.getMessagesCount());

        // A value dragged to and then cancelled is not shown afterwards.
        tap("pref_messages_count");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        slider = dialog.findViewById(R.id.slider_preference_seekbar);
        // Progress 9 would be 100; the negative button must discard it.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 9, true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, MoonphasesApplication.getMessagesCount());
        // The summary is the title format filled with the stored count, so it still reads 30.
        assertEquals(String.format(settings.getString(R.string.pref_comment_title), "30"),
                settings.findPreference("pref_messages_count").getSummary());
        tap("pref_messages_count");
        // Reopening starts the slider at progress 2, the stored 30, not at the cancelled 9.
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().<SeekBar>findViewById(R.id.slider_preference_seekbar).getProgress());
    }
}

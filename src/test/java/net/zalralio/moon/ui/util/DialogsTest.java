/*
 * Robolectric test of what each drawer item of MoonphasesActivity opens. select() passes a menu
 * item straight to onNavigationItemSelected, dialogs are read through ShadowAlertDialog, and
 * started activities through started(). The single test rebuilds main several times, and its steps
 * must stay in order, because dialogs and preferences left by earlier steps decide what later ones
 * see.
 */
package net.zalralio.moon.ui.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import net.zalralio.moon.MoonphasesActivity;
import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's dialogs and outside actions, opened from the main screen's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Assigned by the test before select() or started() is called; each rebuild replaces it.
     */
    private MoonphasesActivity main;

    @Before
    public void setUp() {
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.default_config);
    }

    private void select(int item) {
        // The handler is called directly rather than through a tap on the drawer, with the item
        // looked up in nav_view's menu.
        main.onNavigationItemSelected(main.<NavigationView>findViewById(R.id.nav_view).getMenu().findItem(item));
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Intent started() {
        // Takes the next Intent started by the current main, so successive calls return the
        // started activities in order.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachDialogOpensFromTheMainScreen() {
        // The latest changes open once after an update, not on the next start.
        main = Robolectric.buildActivity(MoonphasesActivity.class).setup().get();
        AlertDialog changes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.latest_changes_text), text(changes, R.id.MoreDescriptionText));
        main = Robolectric.buildActivity(MoonphasesActivity.class).setup().get();
        // The second start shows no dialog of its own, so the latest dialog is still the first
        // one.
        assertSame(changes, ShadowAlertDialog.getLatestAlertDialog());
        select(R.id.nav_changes);
        assertEquals(main.getString(R.string.latest_changes_text),
                text(ShadowAlertDialog.getLatestAlertDialog(), R.id.MoreDescriptionText));

        select(R.id.nav_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(MoonphasesApplication.getAppVendorURL(), text(about, R.id.DialogAboutVendorURL));
        // The more-apps image in the about dialog opens the market Uri.
        about.findViewById(R.id.DialogAboutMoreAppsImage).performClick();
        assertEquals(MoonphasesApplication.getZalralioMarketUri(), started().getDataString());

        select(R.id.nav_rate);
        Intent rate = started();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(MoonphasesApplication.getZalralioAppUri(), rate.getDataString());
        select(R.id.nav_more_apps);
        assertEquals(MoonphasesApplication.getZalralioMarketUri(), started().getDataString());

        select(R.id.nav_share);
        // Share starts a chooser, and the ACTION_SEND Intent sits in the chooser's EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(MoonphasesApplication.getZalralioAppUri(), share.getStringExtra(Intent.EXTRA_TEXT));

        select(R.id.nav_contact);
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + MoonphasesApplication.getAppVendorEMail(), mail.getDataString());
        assertEquals(main.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        select(R.id.nav_policies);
        AlertDialog policies = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(text(policies, R.id.PoliciesText).length() > 0);
        // Back leaves the question open: only a choice closes it.
        policies.onBackPressed();
        assertTrue(policies.isShowing());
        policies.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button posted before acceptance is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MoonphasesApplication.isPoliciesAccepted());

        select(R.id.nav_exit);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialog_message_exit), shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        // With the exit question switched off, exit closes at once.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("pref_general_show_exit_enabled", false).commit();
        main = Robolectric.buildActivity(MoonphasesActivity.class).setup().get();
        select(R.id.nav_exit);
        assertTrue(main.isFinishing());
        // No exit dialog was created this time, so the latest dialog is still the earlier one.
        assertSame(exit, ShadowAlertDialog.getLatestAlertDialog());
    }
}

/*
 * Tests the start-up flow and the main screen's routing under Robolectric, with the stub server
 * running for each test. policiesAfterSplash runs the splash with location granted and opens the
 * policies screen it starts. The tests then accept or decline there, force the profile through
 * remote config, start the main screen with intent actions, or check which navigation entries the
 * remote-config ban list hides. nextStarted waits on the main looper because starts can follow
 * asynchronous work.
 */
package net.zalralio.moon;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import net.zalralio.moon.ui.HomeFragment;
import net.zalralio.moon.ui.community.CommunityFragment;
import net.zalralio.moon.ui.community.ProfileActivity;
import net.zalralio.moon.ui.photos.PhotoFragment;
import net.zalralio.moon.ui.policies.PoliciesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final ExternalResource server = TestSupport.server();

    /** Runs the splash to its end and opens the screen it starts. */
    private static PoliciesActivity policiesAfterSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the next screen after its splash time, so the looper clock is advanced
        // by exactly that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MoonphasesApplication.getSplashTime()));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PoliciesActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself when it moves on.
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(PoliciesActivity.class, next).setup().get();
    }

    private static Intent nextStarted(android.app.Activity activity) {
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void acceptingThePoliciesOpensTheMainScreen() {
        PoliciesActivity policies = policiesAfterSplash();
        // The main screen's start is awaited, and by then both the acceptance flag and a signed-in
        // current user must be set.
        policies.findViewById(R.id.buttonYes).performClick();
        Intent main = nextStarted(policies);

        assertEquals(MoonphasesActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(MoonphasesApplication.isPoliciesAccepted());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        MoonphasesActivity activity = Robolectric.buildActivity(MoonphasesActivity.class, main).setup().get();
        // With no action on the intent, the container holds the home fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }

    @Test
    public void decliningThePoliciesFinishes() {
        PoliciesActivity policies = policiesAfterSplash();
        // The checks below run without waiting, so declining must take effect at once.
        policies.findViewById(R.id.buttonNo).performClick();

        assertTrue(policies.isFinishing());
        assertFalse(MoonphasesApplication.isPoliciesAccepted());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // null means no activity was started at all.
        assertNull(shadowOf(policies).getNextStartedActivity());
    }

    @Test
    public void forcedRegistrationOpensTheProfile() throws Exception {
        // The remote-config stub is set before the splash exists, so the app's fetch sees the
        // forced-registration flag.
        TestSupport.call("PUT", "/remoteconfig", "{\"app_force_community_registration_enabled\":\"true\"}");
        // Policies are marked accepted in advance, so the policies screen moves on by itself
        // instead of waiting for a click.
        MoonphasesApplication.setAcceptPolicies(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Awaited before the splash time is advanced, so the flag is active when the screens after
        // the splash read it.
        TestSupport.await(MoonphasesApplication::isForceCommunityRegistrationEnabled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MoonphasesApplication.getSplashTime()));
        PoliciesActivity policies = Robolectric.buildActivity(PoliciesActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        Intent profile = nextStarted(policies);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // getBooleanExtra falls back to false, so this passes only if the profile is opened with
        // the extra set to true.
        assertTrue(profile.getBooleanExtra("_SHOW_PROFILE_KEY", false));
    }

    @Test
    public void theIntentActionPicksTheScreen() {
        // Set before the activity is built, so its creation finds a signed-in user and the default
        // config values.
        FirebaseAuth.getInstance().signInAnonymously();
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.default_config);
        MoonphasesActivity activity = Robolectric.buildActivity(MoonphasesActivity.class,
                new Intent("_SHOW_COMMUNITY_KEY")).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CommunityFragment);

        // onNewIntent on a running activity switches the fragment; the idle runs the asynchronous
        // fragment transaction before the check.
        activity.onNewIntent(new Intent("PHOTO_NEW_EVENT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PhotoFragment);
    }

    private static void assertCommunityEntries(boolean shown) {
        // Builds a new main activity on each call, so its menu reflects the remote config that is
        // active when it is created.
        Menu menu = ((NavigationView) Robolectric.buildActivity(MoonphasesActivity.class).setup().get().findViewById(R.id.nav_view)).getMenu();
        // All three entries must share the same visibility.
        for (int entry : new int[]{R.id.nav_community, R.id.nav_gallery, R.id.nav_board})
            assertEquals(shown, menu.findItem(entry).isVisible());
    }

    @Test
    public void aBannedDeviceGetsNoCommunityGalleryOrBoard() throws Exception {
        FirebaseAuth.getInstance().signInAnonymously();
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.default_config);
        // This device's id comes after another one, so the ban must be found anywhere in the
        // comma-separated list, not only in first place.
        TestSupport.remoteConfig("{\"app_banned_users\":\"other-device," + MoonphasesApplication.getDeviceId_2() + "\"}");
        assertCommunityEntries(false);
        // With only another device listed, the entries are shown again.
        TestSupport.remoteConfig("{\"app_banned_users\":\"other-device\"}");
        assertCommunityEntries(true);
        // Signed out, the user id is empty: only a banned device or uid hides the entries.
        FirebaseAuth.getInstance().signOut();
        assertCommunityEntries(true);
    }
}

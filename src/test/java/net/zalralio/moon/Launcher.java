/*
 * Drives the app from its splash screen through every activity it starts, under Robolectric with
 * native graphics so that views draw real pixels. start sets up the location permission and a GPS
 * fix. It then alternates between next, which waits for the current activity's started intent and
 * builds its target, and screenshot, which renders the window into a PNG. Screens are numbered in
 * the order they are reached.
 */
package net.zalralio.moon;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import net.zalralio.moon.ui.community.ProfileActivity;
import net.zalralio.moon.ui.policies.PoliciesActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part only (README: run with the stub server up). It starts the
 * splash, follows each activity the app starts, accepts the policies, and saves a screenshot of
 * every screen it reaches under target/screens/. Location, its permission and time are the
 * device's part and are set here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Granted before the splash is built, so the app's permission checks pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.4168);
        fix.setLongitude(-3.7038);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The provider is enabled first, then the fix becomes its current location for lookups and
        // listeners.
        shadowOf(locations).simulateLocation(fix);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screenshot(splash, "1-splash");
        // Advances the main looper clock by the splash time so that the splash's delayed start
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MoonphasesApplication.getSplashTime()));
        Activity activity = next(splash);
        int n = 2;
        // Each activity between the splash and the main screen is saved as 2-PoliciesActivity,
        // 3-..., with n counting up.
        while (!(activity instanceof MoonphasesActivity)) {
            screenshot(activity, n++ + "-" + activity.getClass().getSimpleName());
            // Policies are accepted only while they are still pending; when they are already
            // accepted, the screen is expected to move on by itself.
            if (activity instanceof PoliciesActivity && !MoonphasesApplication.isPoliciesAccepted())
                activity.findViewById(R.id.buttonYes).performClick();
            else if (activity instanceof ProfileActivity)
                return;
            activity = next(activity);
        }
        // Two seconds of looper time let delayed work on the main screen settle before it is
        // captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screenshot(activity, n++ + "-main");
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(activity, n + "-main-drawer");
    }

    /** Builds the activity that the given one started, once it has started one. */
    private static Activity next(Activity activity) throws ClassNotFoundException {
        // The start may come after asynchronous work, so the wait runs the looper until an intent
        // is queued.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent's component names the class, and the intent is passed on so the new activity
        // sees its action and extras.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        // setup() has laid out the decor view; a view with zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs does nothing when the folder
        // already exists.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

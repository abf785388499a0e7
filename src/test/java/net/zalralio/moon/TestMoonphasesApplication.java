/*
 * Resets per-test state before the real application starts. It fixes the build product and
 * ANDROID_ID, sets the named static singletons to null, and only then runs the app's own onCreate,
 * which rebuilds them.
 */
package net.zalralio.moon;

import android.provider.Settings;

import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;

import net.zalralio.moon.model.utils.PhaseUtils;
import net.zalralio.moon.ui.HomeFragment;
import net.zalralio.moon.util.Preferences;

/**
 * Robolectric creates this application (its name is "Test" + the manifest's) for every test. The
 * process lives on between tests, so the app's singletons of the previous test are cleared first;
 * and the device is an emulator, as NOTES.md decides, so Play Services are not asked for, with an
 * ANDROID_ID as every device has.
 */
public class TestMoonphasesApplication extends MoonphasesApplication {

    @Override
    public void onCreate() {
        ShadowBuild.setProduct("sdk_gphone_x86");
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "emulator-device");
        clear(MoonphasesApplication.class, "user");
        clear(Preferences.class, "mPreferences", "mPrefs");
        clear(HomeFragment.class, "_instance");
        clear(PhaseUtils.class, "currentDay", "currentMoon");
        super.onCreate();
    }

    /**
     * Each named field must be a static field declared on the given class itself; getDeclaredField
     * does not search superclasses.
     */
    static void clear(Class<?> type, String... fields) {
        try {
            for (String name : fields) {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                // The target object passed is null, which works only for static fields.
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

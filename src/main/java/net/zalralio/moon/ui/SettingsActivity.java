/*
 * Settings screen that inflates its preference hierarchy from R.xml.preferences; the activity
 * holds no state of its own.
 */
package net.zalralio.moon.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import net.zalralio.moon.R;

/**
 * The settings screen. The preferences write the default shared preferences, where
 * MoonphasesApplication and the open screens listen for changes.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, which sets up the preference manager this call depends
        // on.
        addPreferencesFromResource(R.xml.preferences);
    }
}

/*
 * Container activity that puts either the policies fragment or the profile fragment into
 * R.id.container. showApp is the only path to the profile, both at start-up and after the policies
 * are accepted.
 */
package net.zalralio.moon.ui.community;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.ui.policies.PoliciesFragment;

/**
 * Hosts the user's profile. The policies come first while they are not accepted; accepting them
 * calls showApp. The "_SHOW_PROFILE_KEY" extra tells the profile it was opened by the policy flow.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // Only on first creation: after recreation the fragment manager restores the fragment
        // already shown, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            if (MoonphasesApplication.isPoliciesAccepted())
                showApp();
            else
                getSupportFragmentManager().beginTransaction().add(R.id.container, PoliciesFragment.getInstance()).commit();
        }
    }

    public void showApp() {
        boolean showProfile = getIntent().getBooleanExtra("_SHOW_PROFILE_KEY", false);
        // Uses replace, not add, so the policies fragment is removed when the profile takes over.
        // The extra defaults to false when absent.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ProfileFragment.getInstance(showProfile)).commit();
    }
}

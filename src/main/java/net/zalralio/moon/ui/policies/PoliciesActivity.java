/*
 * Acts as the launch gate: onCreate first checks location permission, then either forwards
 * straight on through showApp when the policies were already accepted, or hosts a PoliciesFragment
 * that calls showApp back after acceptance. Once permission is granted, whether at once or through
 * onRequestPermissionsResult, appPermissionGranted starts a location request and sets up the
 * horoscope storage. showApp passes this activity's incoming extras and action on to the next
 * screen and finishes, so this activity is left behind.
 */
package net.zalralio.moon.ui.policies;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.perf.metrics.AppStartTrace;

import net.zalralio.horoscope.api.Horoscope;
import net.zalralio.moon.MoonphasesActivity;
import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.ui.community.ProfileActivity;
import net.zalralio.moon.util.LocationService;
import net.zalralio.moon.util.Utils;

import java.io.File;

public class PoliciesActivity extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to
     * requestAppPermission.
     */
    private static final int APP_PERMISSIONS_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("net.zalralio.moon.ui.policies.PoliciesActivity");
        super.onCreate(savedInstanceState);
        // Runs in both branches below, before any forwarding happens.
        checkAppPermission(savedInstanceState);
        if (MoonphasesApplication.isPoliciesAccepted()) {
            showApp();
        } else {
            setContentView(R.layout.activity_container);
            getSupportFragmentManager().beginTransaction().add(R.id.container, PoliciesFragment.getInstance()).commit();
        }
    }

    public void showApp() {
        Intent i;
        if (MoonphasesApplication.isForceCommunityRegistrationEnabled())
            i = new Intent(this, ProfileActivity.class);
        else
            i = new Intent(this, MoonphasesActivity.class);
        // Incoming extras are copied first, so the flag put next always ends up true even if the
        // caller sent the same key.
        if (getIntent().getExtras() != null)
            i.putExtras(getIntent().getExtras());
        i.putExtra("_SHOW_PROFILE_KEY", true);
        // The next activity sees the same action this one was started with.
        i.setAction(getIntent().getAction());
        startActivity(i);
        // Finishing removes this gate from the back stack.
        finish();
    }

    private void requestAppPermission() {
        // Fine and coarse location are asked for together under one request code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, APP_PERMISSIONS_REQUEST);
    }

    private void appPermissionGranted() {
        LocationService.requestLocation(this);
        // Horoscope data is set up only when write-storage permission is already held; this path
        // never asks for it.
        if (Utils.checkWriteExternalStoragenPermission(this))
            Horoscope.init(File.separator + "moonphases" + File.separator, 15);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case APP_PERMISSIONS_REQUEST: {
                // An interrupted request delivers empty results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    appPermissionGranted();
                break;
            }

            default:
                break;
        }
    }

    private void checkAppPermission(Bundle savedInstanceState) {
        // When savedInstanceState is non-null the activity is being recreated, so no new prompt is
        // raised; when the permission is already held, setup runs at once.
        if (!Utils.checkFineLocationPermission(this))
            { if (null == savedInstanceState) requestAppPermission(); }
        else
            appPermissionGranted();
    }

    @Override
    protected void onResume() {
        // The start trace is stamped before super so it includes the framework's own work.
        AppStartTrace.setLauncherActivityOnResumeTime("net.zalralio.moon.ui.policies.PoliciesActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("net.zalralio.moon.ui.policies.PoliciesActivity");
        super.onStart();
    }
}

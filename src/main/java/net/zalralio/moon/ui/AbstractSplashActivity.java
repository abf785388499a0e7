package net.zalralio.moon.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.FirebaseApp;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;

/**
 * A {@link FragmentActivity} subclass that will check for Google Play Services availability and
 * then, if the device has a compatible version, display a Splash screen and call to the
 * Main Activity.
 *
 * @param <T> type of the activity launched after the splash
 */
public abstract class AbstractSplashActivity<T> extends FragmentActivity {

    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 9999;
    public ProgressDialog mProgressDialog;
    /**
     * Posts the delayed launch; what it still holds is dropped when the splash is destroyed.
     */
    private final Handler mHandler = new Handler();

    /**
     * Code to be executed once Google Play Services are available, before the splash starts.
     */
    protected abstract void onPreSplash();

    /**
     * Code to be executed after the splash has been started or the app has been shown.
     */
    protected abstract void onPostSplash();

    /**
     * The layout resource used for the splash. Must be overridden in subclasses.
     */
    protected abstract int getSplashLayout();

    /**
     * Returns true when the splash flow may continue. Emulators skip the check. A user-recoverable
     * error shows the Play Services dialog. Any other error shows a toast and finishes. Both error
     * paths return false.
     */
    private boolean checkPlayServices() {
        if (!MoonphasesApplication.isAndroidEmulator()) {
            final int googlePlayServicesCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            switch (googlePlayServicesCheck) {
                case ConnectionResult.SUCCESS:
                    return true;
                default:
                    if (GooglePlayServicesUtil.isUserRecoverableError(googlePlayServicesCheck)) {
                        showErrorDialog(googlePlayServicesCheck);
                    } else {
                        Toast.makeText(this, R.string.dialog_message_device_not_supported, Toast.LENGTH_LONG).show();
                        finish();
                    }

                    return false;
            }
        }

        // Emulator path. Play Services are never queried here, so the flow always continues.
        return true;
    }

    private void showErrorDialog(int code) {
        GooglePlayServicesUtil.getErrorDialog(code, this, REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
    }

    /**
     * Back from the Play Services fix, the splash starts again and checks them once more.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RECOVER_PLAY_SERVICES)
            recreate();
    }

    /**
     * Return how long, in ms, the splash should be displayed.
     */
    private long getSplashTime() {
        return MoonphasesApplication.getSplashTime();
    }

    protected abstract boolean mustShowSplash();

    /**
     * Kick off the main Activity and perform a clean finish().
     */
    protected void showApp() {
        try {
            // Start the application activity
            Intent lIntent = new Intent(this, getAppClass());

            // Forward the launch extras to the application activity
            Bundle intentExtras = getIntent().getExtras();
            if (intentExtras != null) {
                // The optional "tag" extra becomes the launched intent's action. All extras,
                // including "tag", are forwarded as well.
                lIntent.setAction(intentExtras.getString("tag"));
                lIntent.putExtras(intentExtras);
            }

            // Kick off the Application
            startActivity(lIntent);
        } catch (NullPointerException | ActivityNotFoundException ex) {
            //Catch error while open the Application
        } finally {
            // Close the splash Activity so the user won't come back here when
            // it presses back key.
            finish();
        }
    }

    /**
     * Returns the Activity class to be launched when the splash finishes.
     */
    protected abstract Class<T> getAppClass();

    /**
     * The real defaults actions done by the class
     * @param b
     */
    @Override
    public void onCreate(Bundle b) {

        // Runs before super.onCreate, so anything created or restored there finds Firebase
        // initialised.
        FirebaseApp.initializeApp(this);
        super.onCreate(b);

        //Place the container of the main layout
        setContentView(getSplashLayout());

        // When the check fails, neither hook runs and no activity is launched from here. When the
        // splash is shown, onPostSplash runs right after the delayed launch is posted, before
        // showApp.
        if (checkPlayServices()) {
            onPreSplash();
            if (mustShowSplash()) {
                /** Init splash*/
                showSplash();
            } else {
                showApp();
            }
            onPostSplash();
        }
    }

    /**
     * If splash was provided, execute the splash activity and then move on to showApp().
     */
    private void showSplash() {

        // Create a handler on the UI thread to kick off the main Activity after some delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showApp();
            }
        }, getSplashTime());
    }

    /**
     * If splash was provided, execute the splash activity and then move on to showApp().
     */
    protected void splashCompleted() {

        // Create a handler on the UI thread to kick off the main Activity after some delay.
        mHandler.postDelayed(new Runnable() {
            // Same as showSplash, for subclasses to call. Each call posts its own showApp, so
            // calling both launches the app activity twice.
            @Override
            public void run() {
                showApp();
            }
        }, getSplashTime());
    }

    /**
     * A splash left before its delay ends launches nothing.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Splash Animations
     */
    protected abstract void startAnimations();

    /**
     * The dialog is created on first use and reused by later calls.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.dialog_option_loading));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}

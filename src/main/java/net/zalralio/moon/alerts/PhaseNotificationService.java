/*
 * Runs on each daily phase alarm. When phase alerts are enabled, it takes the current moon and
 * sends a phase notification only on a day the moon enters a new phase. The wake lock taken by
 * PhaseNotificationReceiver is released afterwards.
 */
package net.zalralio.moon.alerts;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.model.Moon;
import net.zalralio.moon.model.utils.PhaseUtils;
import net.zalralio.moon.ui.util.DialogBuilder;
import net.zalralio.moon.util.LogHelper;

public class PhaseNotificationService extends IntentService {

    private static final String TAG = LogHelper.makeLogTag(PhaseNotificationService.class);

    public PhaseNotificationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(MoonphasesApplication.isAlertPhaseEnabled()) {
            Moon moonEvent = PhaseUtils.getCurrentMoon();
            Log.d(TAG, "Should Alert Today?");
            if (moonEvent.isInNewPhase()) {
                showNewMessageNotification(moonEvent);
                Log.d(TAG, "Alert on " + moonEvent.getCurrentDate());
            }
        } else {
            Log.d(TAG, "Skipping Alert due to its disabled");
        }
        // Reached on both the enabled and disabled branches, releasing the receiver's wake lock.
        PhaseNotificationReceiver.completeWakefulIntent(intent);
    }

    private void showNewMessageNotification(Moon moonEvent) {
        // getPhaseName gives a string resource id, which is resolved here and placed into the
        // moon_Phase_Name format.
        String message = String.format(getString(R.string.moon_Phase_Name), getString(moonEvent.getPhaseName()));

        DialogBuilder.sendPhaseAlert(getApplicationContext(), message,"PHASE_CHANGE_EVENT");
    }


}

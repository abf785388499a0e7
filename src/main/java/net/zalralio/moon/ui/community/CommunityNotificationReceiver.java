package net.zalralio.moon.ui.community;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * WakefulBroadcastReceiver that keeps the device awake while the
 * community notification service starts.
 */
public class CommunityNotificationReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent intentService = new Intent(context, CommunityNotificationService.class);
        // Keeps a wake lock held while the service is launched; the service releases it.
        startWakefulService(context, intentService);

    }
}

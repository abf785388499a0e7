/*
 * Turns a fired event alarm into a user alert. It reads the type and timestamp extras, formats a
 * localized message with the event label and day, and sends it through DialogBuilder.sendAlert. It
 * then releases the wake lock taken by EventNotificationReceiver.
 */
package net.zalralio.moon.alerts;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.zalralio.moon.R;
import net.zalralio.moon.ui.util.DialogBuilder;
import net.zalralio.moon.util.LogHelper;

public class EventNotificationService extends IntentService {

    protected static final String TAG = LogHelper.makeLogTag(EventNotificationService.class);
    /**
     * Shared static formatter fixed to the default locale at class load; it prints day and short
     * month, such as 05 Mar in English.
     */
    protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM", Locale.getDefault());

    public EventNotificationService() {
        super(TAG);
    }

    private String getDay(long date) {
        return DATE_FORMAT.format(date);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String type = intent.getStringExtra(EventNotificationReceiver.NOTIFICATION_TYPE);
            long date = intent.getLongExtra(EventNotificationReceiver.NOTIFICATION_DATE,0);

            String message = String.format(getString(R.string.text_alarm_message), getType(type), getDay(date));
            DialogBuilder.sendAlert(this, message, "MOON_EVENT_EVENT");

            Log.d(TAG, "New Alarm Fired -> " + type + " -> " + date);

        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage());
        }
        // Placed after the catch so a caught NullPointerException still releases the wake lock.
        EventNotificationReceiver.completeWakefulIntent(intent);
    }

    /**
     * TYPE_OTHER and any unrecognized type fall through to the generic event label.
     */
    private String getType(String typeEvent) {
        switch (typeEvent) {
            case EventNotificationReceiver.TYPE_ECLIPSE:
                return getString(R.string.eclipse_label);
            case EventNotificationReceiver.TYPE_BLUEMOON:
                return getString(R.string.moon_label_Blue);
            case EventNotificationReceiver.TYPE_SUPERMOON:
                return getString(R.string.moon_label_Supermoon);
        }
        return getString(R.string.moon_label_Event);
    }

}

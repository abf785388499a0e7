/*
 * Turns a fired reminder into an alert. It reads the type and date extras that AlarmReceiver
 * forwarded and maps the type to a label. It formats the label and the day into the alarm message,
 * then passes the message and the intent's action to DialogBuilder. Only after that does it
 * release the receiver's wake lock.
 */
package net.zalralio.moon.alerts;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.zalralio.moon.R;
import net.zalralio.moon.ui.util.DialogBuilder;

/**
 * Service that shows an alert when a scheduled event reminder fires.
 */
public class AlarmSchedulingService extends IntentService {

    protected static final String TAG = "AlarmSchedulingService";
    /**
     * Gives the day of the month plus the short month name in the default locale; it is a single
     * static instance shared by every call.
     */
    protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM", Locale.getDefault());

    public AlarmSchedulingService() {
        super(TAG);
    }

    private String getDay(long date) {
        return DATE_FORMAT.format(date);
    }

    /**
     * The method that is called when the IntentService is started
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        String type = intent.getStringExtra(AlarmReceiver.NOTIFICATION_TYPE);
        // A missing date becomes 0, which formats as the day of the epoch start.
        long date = intent.getLongExtra(AlarmReceiver.NOTIFICATION_DATE, 0);

        String typeValue = getType(type);
        String message = String.format(getString(R.string.text_alarm_message), typeValue, getDay(date));
        DialogBuilder.sendAlert(this, message, intent.getAction());

        Log.d(TAG, "New Alarm Fired -> " + type + " -> " + date);
        // Called last, so the device stays awake until the alert has been sent.
        AlarmReceiver.completeWakefulIntent(intent);
    }

    private String getType(String type) {

        String types;

        // The type must not be null, because a switch on a null String throws a
        // NullPointerException.
        switch (type) {
            case AlarmReceiver.TYPE_ECLIPSE:
                types = getString(R.string.eclipse_label);
                break;
            case AlarmReceiver.TYPE_SUPERMOON:
                types = getString(R.string.moon_label_Supermoon);
                break;
            case AlarmReceiver.TYPE_BLUEMOON:
                types = getString(R.string.moon_label_Blue);
                break;
            // Covers TYPE_OTHER and any value that is not listed above.
            default:
                types = getString(R.string.moon_label_Event);

        }


        return types;
    }
}

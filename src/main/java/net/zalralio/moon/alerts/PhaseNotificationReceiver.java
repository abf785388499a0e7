/*
 * Keeps one repeating daily alarm that broadcasts to this receiver, and answers each broadcast by
 * starting PhaseNotificationService as a wakeful service. setPhaseReminder stores the
 * PendingIntent in a field that cancelReminders later needs, so an instance that never scheduled
 * the alarm has nothing to cancel.
 */
package net.zalralio.moon.alerts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

import net.zalralio.moon.util.LogHelper;

public class PhaseNotificationReceiver extends WakefulBroadcastReceiver {

    private static String TAG = LogHelper.makeLogTag(PhaseNotificationReceiver.class);

    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    /**
     * Fixed request code: the same code with an equal intent returns the same PendingIntent, so
     * scheduling again replaces the existing alarm rather than adding one.
     */
    private int id = 9977;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, PhaseNotificationService.class);
        // If starting the service throws IllegalStateException, the broadcast is dropped and no
        // phase check runs for that alarm.
        try {
            startWakefulService(context, service);
        } catch (IllegalStateException e) {}
    }

    public void setPhaseReminder(Context context) {
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, PhaseNotificationReceiver.class);

        alarmIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        long date = getReminderTime();

        // Daily check, starting at 11:00 today
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, date, AlarmManager.INTERVAL_DAY, alarmIntent);
        Log.d(TAG, "Reminder is added: Phase Time -> " + new Date(date));
    }

    /**
     * Today at 11:00:00 in the default time zone; when called at 15:30 this is already earlier
     * than now.
     */
    private long getReminderTime() {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTimeInMillis();
    }

    public void cancelReminders(Context context) {
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Log.d(TAG, "PHASE reminder: Canceling ");
        if (alarmIntent != null) {
            alarmMgr.cancel(alarmIntent);
        }
        Log.d(TAG, "PHASE reminder: Canceled");
    }
}

/*
 * Schedules one wake-up alarm per upcoming moon event and turns each fired alarm into work for
 * EventNotificationService. setReminders and addReminder build a broadcast back to this receiver
 * carrying the event type and timestamp, register it with AlarmManager and record the
 * PendingIntent in intentArray. cancelReminders and deleteReminders cancel alarms from that map,
 * which lives on the instance, so they reach only alarms scheduled through the same receiver
 * object. onReceive copies the extras and action into a service intent.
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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.providers.Event;
import net.zalralio.moon.providers.EventProvider;
import net.zalralio.moon.util.LogHelper;

public class EventNotificationReceiver extends WakefulBroadcastReceiver {

    public static final String TYPE_ECLIPSE = "TYPE_ECLIPSE";
    public static final String TYPE_BLUEMOON = "TYPE_BLUEMOON";
    public static final String TYPE_SUPERMOON = "TYPE_SUPERMOON";
    public static final String TYPE_OTHER = "TYPE_OTHER";
    /**
     * Extra keys shared with EventNotificationService, which reads the same names back.
     */
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static final String NOTIFICATION_DATE = "NOTIFICATION_DATE";

    private static String TAG = LogHelper.makeLogTag(EventNotificationReceiver.class);
    /**
     * Maps each scheduled Event to its PendingIntent; lookups rely on Event's equals and hashCode,
     * and the map's size supplies addReminder's request code.
     */
    private final HashMap<Event, PendingIntent> intentArray = new HashMap<>();
    private AlarmManager alarmMgr;

    @Override
    public void onReceive(Context context, Intent intent) {
        String types = intent.getStringExtra(NOTIFICATION_TYPE);
        long date = intent.getLongExtra(NOTIFICATION_DATE, 0);
        String action = intent.getAction();

        Intent service = new Intent(context, EventNotificationService.class);
        service.putExtra(NOTIFICATION_TYPE, types);
        service.putExtra(NOTIFICATION_DATE, date);
        service.setAction(action);

        // startWakefulService holds a wake lock until the service calls completeWakefulIntent.
        startWakefulService(context, service);
    }

    public void setReminders(Context context) {
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        List<Event> eventList = EventProvider.getAllEvents();

        int count = 0;
        for (Event e : eventList) {
            // Only events strictly after now are scheduled; past ones are skipped and use up no
            // request code, so codes run from 0 to n-1.
            if (e.getTimestamp() > System.currentTimeMillis()) {

                Intent intent = new Intent(context, EventNotificationReceiver.class);
                intent.putExtra(NOTIFICATION_TYPE, e.getEventType());
                intent.putExtra(NOTIFICATION_DATE, e.getTimestamp());
                intent.setAction("MOON_EVENT_EVENT");

                // The request code keeps each PendingIntent distinct; with an equal intent and the
                // same code, getBroadcast returns the existing one with this event's extras, and the
                // new alarm replaces the old.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context, count, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The reminder can already be past: an event tomorrow at 09:00 with one alert day
                // gives 10:00 today, which has passed if this runs at noon.
                long date = getReminderTime(e);
                alarmMgr.set(AlarmManager.RTC_WAKEUP, date, alarmIntent);
                // An equal Event already in the map has its entry replaced.
                intentArray.put(e, alarmIntent);

                count++;
                Log.d(TAG, "Event Reminder is added: Event Time -> " + new Date(e.getTimestamp()) + " Reminder time -> " + new Date(date));
            }
        }
        Log.d(TAG, "Events Reminder: All reminders are added " + count);
    }

    public void addReminder(Context context, Event e) {
        if (e.getTimestamp() > System.currentTimeMillis()) {

            alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // Uses the map size as the next request code: after setReminders stored three entries
            // (codes 0 to 2), this one gets 3.
            int count = intentArray.size();

            Intent intent = new Intent(context, EventNotificationReceiver.class);
            intent.putExtra(NOTIFICATION_TYPE, e.getEventType());
            intent.putExtra(NOTIFICATION_DATE, e.getTimestamp());
            intent.setAction("MOON_EVENT_EVENT");

            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, count, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            long date = getReminderTime(e);
            alarmMgr.set(AlarmManager.RTC_WAKEUP, date, alarmIntent);
            intentArray.put(e, alarmIntent);

            Log.d(TAG, "Events Reminder: A new reminder was added " + new Date(e.getTimestamp()));
        } else {
            Log.d(TAG, "Events Reminder: Reminder wasn't added since its old");
        }
    }

    /**
     * Counts back the configured alert days from the event, then keeps only that calendar day in
     * the default time zone.
     */
    private long getReminderTime(Event e) {
        Calendar calendar = Calendar.getInstance();
        // Example: event at 14:00 on the 12th with getAlertDaysBefore() returning 1 gives 14:00
        // on the 11th, snapped below to 10:00 on the 11th.
        long timestamp = e.getTimestamp() - TimeUnit.DAYS.toMillis(MoonphasesApplication.getAlertDaysBefore());

        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // Only hour, minute and second are set, so the event's millisecond remainder carries into
        // the result.
        return calendar.getTimeInMillis();
    }

    public void cancelReminders(Context context) {
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Log.d(TAG, "Events Reminder: Canceling: " + intentArray.size());
        for (PendingIntent i : intentArray.values()) {
            if (i != null) {
                alarmMgr.cancel(i);
            }
        }
        // Clearing the map resets its size, so the next addReminder starts again at request code
        // 0.
        intentArray.clear();
        Log.d(TAG, "Events Reminder: All reminders were cancel");
    }

    public void deleteReminders(Context context, Event e) {
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // An event not in the map yields null and nothing is cancelled; a found entry stays in the
        // map, so its size and the next request code are unchanged.
        PendingIntent i = intentArray.get(e);
        if (i != null) {
            alarmMgr.cancel(i);
        }
        Log.d(TAG, "Events Reminder: Canceled");
    }

}

/*
 * Schedules a wake-up alarm ahead of each future event and, when one fires, forwards its type,
 * date and action to AlarmSchedulingService while a wake lock is held. setReminders fills
 * intentArray, which maps each event to its PendingIntent. addReminder adds one more entry,
 * cancelReminders cancels every stored alarm and empties the map, and deleteReminders cancels a
 * single one. The map lives in the instance, so these cancel calls reach only alarms scheduled
 * through the same instance.
 */
package net.zalralio.moon.alerts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.providers.Event;
import net.zalralio.moon.providers.EventProvider;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.Utils;

@SuppressWarnings("ALL")
public class AlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * Extra keys read back by AlarmSchedulingService, so both sides must keep using these
     * constants.
     */
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static final String NOTIFICATION_DATE = "NOTIFICATION_DATE";

    /**
     * Event type values that AlarmSchedulingService maps to labels; any other value gets the
     * generic event label.
     */
    public static final String TYPE_ECLIPSE = "TYPE_ECLIPSE";
    public static final String TYPE_SUPERMOON = "TYPE_SUPERMOON";
    public static final String TYPE_BLUEMOON = "TYPE_BLUEMOON";
    public static final String TYPE_OTHER = "TYPE_OTHER";

    private static String TAG = LogHelper.makeLogTag(AlarmReceiver.class);

    /**
     * Fetched again at the start of each public method that uses it, so no call order is needed
     * for it to be set.
     */
    private AlarmManager alarmMgr;

    /**
     * Lookups in deleteReminders depend on how Event defines equals and hashCode.
     */
    private final HashMap<Event, PendingIntent> intentArray = new HashMap();

    /**
     * The same three values are copied into an explicit service intent, and startWakefulService
     * keeps the device awake until the service calls completeWakefulIntent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String type = intent.getStringExtra(NOTIFICATION_TYPE);
        // A missing date arrives as 0 and is passed on unchanged.
        long date = intent.getLongExtra(NOTIFICATION_DATE, 0);
        String action = intent.getAction();

        Intent intentService = new Intent(context, AlarmSchedulingService.class);
        intentService.putExtra(NOTIFICATION_TYPE, type);
        intentService.putExtra(NOTIFICATION_DATE, date);
        intentService.setAction(action);

        startWakefulService(context, intentService);
    }

    /**
     * Schedules one alarm per future event; past events are skipped. Each alarm gets its own
     * request code because Android treats PendingIntents that differ only in extras as the same
     * one; FLAG_UPDATE_CURRENT gives an existing match this event's extras.
     */
    public void setReminders(Context context) {

        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<Event> events = EventProvider.getAllEvents();
        int count = 0;

        for(Event event:events) {
            // Only the event time is checked; the reminder time derived from it can still fall
            // before now.
            if (event.getTimestamp()>System.currentTimeMillis()) {
                Intent intent = new Intent(context, AlarmReceiver.class);
                intent.putExtra(NOTIFICATION_TYPE, event.getEventType());
                intent.putExtra(NOTIFICATION_DATE, event.getTimestamp());
                intent.setAction("_SHOW_EVENTS_KEY");
                // Codes run 0, 1, 2 and so on, in the order the future events come from the
                // provider.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context, count,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);

                long reminderTime = getReminderTime(event);
                alarmMgr.set(AlarmManager.RTC_WAKEUP, reminderTime, alarmIntent);
                intentArray.put(event, alarmIntent);

                count+=1;

                Log.d(TAG, "Reminder is added: Event Time -> " + event.getTimestamp() +
                        " Reminder time -> " + reminderTime);

                Utils.parseDate(String.valueOf(reminderTime));
            }
        }

        Log.d(TAG, "All reminders are added " + count);
    }

    public void addReminder(Context context, Event event) {

        if (event.getTimestamp()>System.currentTimeMillis()) {
            alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // The next code continues from the map size; after setReminders stored 3 alarms, this
            // one gets code 3, distinct from codes 0 to 2.
            int count = intentArray.size();

            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra(NOTIFICATION_TYPE, event.getEventType());
            intent.putExtra(NOTIFICATION_DATE, event.getTimestamp());
            intent.setAction("_SHOW_EVENTS_KEY");

            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, count,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmMgr.set(AlarmManager.RTC_WAKEUP, getReminderTime(event), alarmIntent);
            intentArray.put(event, alarmIntent);

            Log.d(TAG, "A new reminder was added " + event.getTimestamp());
        } else {
            Log.d(TAG, "Reminder wasn't added since its old");
        }

    }

    private long getReminderTime(Event event) {

        // The time at which the alarm will be scheduled. Here, the
        // alarm is scheduled x days before the event
        Calendar calendar = Calendar.getInstance();
        // With 2 days configured, an event at 21:30:15 gives 21:30:15 two days earlier, then
        // 10:00:15 below, because seconds and milliseconds are kept. The time zone is the device
        // default.
        calendar.setTimeInMillis(event.getTimestamp() - TimeUnit.DAYS.toMillis(
                MoonphasesApplication.getAlertDaysBefore()));

        // Schedule for 10am
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);

        return calendar.getTimeInMillis();
    }

    public void cancelReminders(Context context) {
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // Only the count of stored PendingIntents is logged here; the cancel loop below goes over
        // the same map.
        int count = intentArray.size();
        Log.d(TAG, "Canceling reminders: " + count);
        Collection<PendingIntent> intents = intentArray.values();
        for (PendingIntent intent: intents) {
            alarmMgr.cancel(intent);
        }

        // Emptying the map makes addReminder start its request codes at 0 again.
        intentArray.clear();

        Log.d(TAG, "All reminders were cancel");
    }

    public void deleteReminders(Context context, Event event) {
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // The entry is left in the map after cancelling, so the map size used for new request
        // codes does not change.
        PendingIntent intent = intentArray.get(event);

        if (intent != null) {
            alarmMgr.cancel(intent);
        }

        Log.d(TAG, "Reminder was cancel");
    }

}

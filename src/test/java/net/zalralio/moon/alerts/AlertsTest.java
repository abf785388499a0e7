/*
 * Checks that turning alerts on through shared preferences schedules event and daily phase alarms,
 * and that firing an alarm runs the matching notification service and posts the expected
 * notification. Turning alerts off must clear the event alarms again. setUp forces the default
 * time zone to UTC, so the hours that Calendar computes match the alarm trigger times, and
 * tearDown puts the saved zone back. The set helper writes preferences. alarmsOf finds the alarms
 * for one receiver class, and fire delivers an alarm and then runs the service it started by hand.
 */
package net.zalralio.moon.alerts;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import net.zalralio.moon.MoonphasesActivity;
import net.zalralio.moon.R;
import net.zalralio.moon.model.utils.PhaseUtils;
import net.zalralio.moon.providers.Event;
import net.zalralio.moon.providers.EventProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Event and phase alerts, switched on as the settings screen does, in UTC.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /**
     * Read when the test object is built, before setUp changes the default, so tearDown can
     * restore the zone that other tests in the same JVM expect.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Context app;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // Without this, the 10:00 and 11:00 hours checked below would depend on the machine's
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.default_config);
        // The shadow lists the scheduled alarms and can fire them; the real AlarmManager can do
        // neither in a unit test.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Any value that is not a Boolean is cast to String, so passing an Integer throws
     * ClassCastException. commit writes at once, and the tests inspect alarms right after set
     * returns, so they rely on the change taking effect synchronously.
     */
    private void set(String key, Object value) {
        if (value instanceof Boolean)
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        else
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
    }

    /**
     * Matches on the component class name of each PendingIntent's saved intent. An alarm whose
     * intent has no explicit component would throw NullPointerException at getClassName.
     */
    private List<ScheduledAlarm> alarmsOf(Class<?> receiver) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
                found.add(alarm);
        return found;
    }

    /** Fires the alarm and runs the service its receiver starts. */
    private void fire(ScheduledAlarm alarm, Class<?> service) {
        // Cleared first, so that getNextStartedService returns the service started by this alarm
        // and not one left from an earlier firing.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        alarms.fireAlarm(alarm);
        // fireAlarm only sends the broadcast; idling the main looper is what lets the receiver run
        // and start its service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // If the receiver started nothing, started is null and this line throws instead of failing
        // the assertion.
        assertEquals(service.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly on a created service, because building the service
        // does not run the intent through a worker thread.
        if (service == EventNotificationService.class)
            Robolectric.buildService(EventNotificationService.class, started).create().get().onHandleIntent(started);
        else
            Robolectric.buildService(PhaseNotificationService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void eventAlertsAreSetBeforeEachComingEventAndPostTheNotification() {
        set("pref_alert_min_before", "2");
        set("pref_alert_enable", true);

        // Built in getAllEvents order from events strictly after now. supermoon keeps the trigger
        // time of the first coming supermoon, and 0 means none was found; in that case
        // forSupermoon stays null and fire throws.
        List<Long> expected = new ArrayList<>();
        long supermoon = 0;
        for (Event e : EventProvider.getAllEvents())
            if (e.getTimestamp() > System.currentTimeMillis()) {
                // Two days before the event, at 10:00.
                Calendar c = Calendar.getInstance();
                // Only the date, hour, minute and second are moved; the millisecond is kept from
                // the event timestamp. Example: an event at 2024-03-10 15:30 UTC gives an alarm at
                // 2024-03-08 10:00:00.
                c.setTimeInMillis(e.getTimestamp());
                c.add(Calendar.DAY_OF_MONTH, -2);
                c.set(Calendar.HOUR_OF_DAY, 10);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                expected.add(c.getTimeInMillis());
                if (supermoon == 0 && e.getEventType().equals(EventNotificationReceiver.TYPE_SUPERMOON))
                    supermoon = c.getTimeInMillis();
            }
        ScheduledAlarm forSupermoon = null;
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm alarm : alarmsOf(EventNotificationReceiver.class)) {
            times.add(alarm.triggerAtTime);
            if (alarm.triggerAtTime == supermoon)
                forSupermoon = alarm;
        }
        // Alarm order is not relied on. expected is not sorted, so the equality also requires
        // getAllEvents to return the coming events in ascending time.
        Collections.sort(times);
        assertEquals(expected, times);

        fire(forSupermoon, EventNotificationService.class);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(shadowOf(posted).getContentText().toString().startsWith(app.getString(R.string.moon_label_Supermoon)));
        // Tapping the notification must open MoonphasesActivity with this action.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MoonphasesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("MOON_EVENT_EVENT", open.getAction());

        set("pref_alert_enable", false);
        // Turning the preference off must cancel every event alarm, with no further call.
        assertTrue(alarmsOf(EventNotificationReceiver.class).isEmpty());
    }

    /** The event date that the one alarm of a receiver carries. */
    private long alarmDate(Class<?> receiver) {
        // Requires exactly one alarm. getLongExtra falls back to 0, so a missing date extra fails
        // against any real timestamp.
        List<ScheduledAlarm> set = alarmsOf(receiver);
        assertEquals(1, set.size());
        return shadowOf(set.get(0).operation).getSavedIntent().getLongExtra(EventNotificationReceiver.NOTIFICATION_DATE, 0);
    }

    @Test
    public void aReminderAddedAfterTheOthersWereCancelledCarriesItsOwnEvent() {
        // Needs at least two coming events, or get(1) throws IndexOutOfBoundsException.
        List<Event> coming = new ArrayList<>();
        for (Event e : EventProvider.getAllEvents())
            if (e.getTimestamp() > System.currentTimeMillis())
                coming.add(e);
        Event second = coming.get(1);

        // Schedules everything, cancels everything, then adds one: the only alarm left must carry
        // the second event's own date and not one left from the earlier batch.
        EventNotificationReceiver events = new EventNotificationReceiver();
        events.setReminders(app);
        events.cancelReminders(app);
        events.addReminder(app, second);
        assertEquals(second.getTimestamp(), alarmDate(EventNotificationReceiver.class));

        AlarmReceiver older = new AlarmReceiver();
        older.setReminders(app);
        older.cancelReminders(app);
        older.addReminder(app, second);
        assertEquals(second.getTimestamp(), alarmDate(AlarmReceiver.class));
        // The first event is no longer tracked, so deleting it cancels nothing.
        older.deleteReminders(app, coming.get(0));
        older.deleteReminders(app, second);
        assertTrue(alarmsOf(AlarmReceiver.class).isEmpty());
    }

    @Test
    public void phaseAlertsPostOnlyOnTheDayANewPhaseBegins() {
        set("pref_alert_enable", true);
        // The phase alarm repeats every day at 11:00 UTC.
        ScheduledAlarm daily = alarmsOf(PhaseNotificationReceiver.class).get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.triggerAtTime);
        assertEquals(11, at.get(Calendar.HOUR_OF_DAY));

        // In January 2024 the alert falls on each day whose phase differs from the day before.
        Calendar day = Calendar.getInstance();
        // Noon keeps each sample away from midnight. The loop moves the day forward before each
        // check, so the days checked run from 2 January to 1 February, each compared with the day
        // before.
        day.set(2024, Calendar.JANUARY, 1, 12, 0, 0);
        // A copy is passed, so whatever getDay does with its argument leaves day untouched.
        int before = PhaseUtils.getDay((Calendar) day.clone()).getPhaseName();
        int alerts = 0;
        for (int i = 0; i < 31; i++) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            // The fired service reads the current moon set here, and the same moon is read back
            // below to decide whether an alert was due.
            PhaseUtils.setCurrentMoon(PhaseUtils.getDay((Calendar) day.clone()));
            // Cleared before each firing, so size counts only this day's notification.
            notifications.cancelAll();
            fire(alarmsOf(PhaseNotificationReceiver.class).get(0), PhaseNotificationService.class);
            int phase = PhaseUtils.getCurrentMoon().getPhaseName();
            // A notification must be posted exactly when the phase name differs from the previous
            // day's, and on no other day.
            assertEquals(phase != before, shadowOf(notifications).size() == 1);
            alerts += phase != before ? 1 : 0;
            before = phase;
        }
        // Requires at least seven phase changes in the month, so the loop cannot pass just because
        // no alert ever fires.
        assertTrue(alerts >= 7);
    }
}

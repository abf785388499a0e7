/*
 * At class load, merges eclipses, supermoons and blue moons into one list sorted by timestamp, and
 * keeps a second list of those later than that moment. On each call, getAllEvents picks one of the
 * two lists from the hide-past-events setting.
 */
package net.zalralio.moon.providers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.model.utils.BlueMoonUtils;
import net.zalralio.moon.model.utils.EclipseUtils;
import net.zalralio.moon.model.utils.SuperMoonUtils;
import net.zalralio.moon.util.LogHelper;

public class EventProvider {

    private static final String TAG = LogHelper.makeLogTag(EventProvider.class);



    private static final List<Event> ALL_EVENTS = new ArrayList<Event>();
    private static final List<Event> FUTURE_EVENTS = new ArrayList<Event>();

    static {

        ArrayList<EclipseUtils.Eclipse> eclipses = EclipseUtils.getEclipses();
        for (Event e : eclipses) {
            ALL_EVENTS.add(e);
        }

        ArrayList<SuperMoonUtils.SuperMoon> superMoons = SuperMoonUtils.getSuperMoons();
        for (Event e : superMoons) {
            ALL_EVENTS.add(e);
        }

        ArrayList<BlueMoonUtils.BlueMoon> blueMoons = BlueMoonUtils.getBlueMoons();
        for (Event e : blueMoons) {
            ALL_EVENTS.add(e);
        }

        // Sorts ascending; Collections.sort is stable, so equal timestamps keep the eclipse,
        // supermoon, blue moon insertion order.
        Collections.sort(ALL_EVENTS, new Comparator<Event>() {
            public int compare(Event E1, Event E2) {
                return Long.valueOf(E1.getTimestamp()).compareTo(Long.valueOf(E2.getTimestamp()));
            }
        });

        // Future Events
        long now = System.currentTimeMillis();
        // now is read once at class load, so an event that passes while the app runs stays in
        // FUTURE_EVENTS. The strict > excludes an event at exactly now.
        for (Event e : ALL_EVENTS) {
            if (e.getTimestamp() > now ) {
                FUTURE_EVENTS.add(e);
            }
        }

        Log.d(TAG, "All events are created");
    }

    public static List<Event> getAllEvents() {
        return MoonphasesApplication.isHidePastEventsEnabled()?FUTURE_EVENTS:ALL_EVENTS;
    }

    public static Event getNext() {
        // Throws IndexOutOfBoundsException when no event lay in the future at class load.
        return FUTURE_EVENTS.get(0);
    }

}

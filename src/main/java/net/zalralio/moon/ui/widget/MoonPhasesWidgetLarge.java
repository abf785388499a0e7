/*
 * Large moon widget that uses the dark or light large layout, as the shared flag says. On each
 * timer tick it fills the phase image and name, the date, age, angle and illumination, moon and
 * sun rise and set times, and the zodiac line.
 */
package net.zalralio.moon.ui.widget;

import android.view.View;
import android.widget.RemoteViews;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.model.Moon;

public class MoonPhasesWidgetLarge extends AbstractMoonPhasesWidget {
    @Override
    protected Class<?> getWidgetClass() {
        return MoonPhasesWidgetLarge.class;
    }

    @Override
    protected int getWidgetLayout() {
        // Read when the timer task is built in onUpdate, so a changed dark flag shows only after
        // the next onUpdate.
        return isDark() ? R.layout.widget_view_large : R.layout.widget_view_large_light;
    }

    @Override
    protected void updateWidgetValues(RemoteViews remoteViews, Moon day) {
        remoteViews.setImageViewBitmap(R.id.widgetPhaseImage, getPhaseImage(day));
        remoteViews.setTextViewText(R.id.widgetPhaseDate, getPhaseDate(day));
        remoteViews.setTextViewText(R.id.widgetPhaseName, getPhaseName(day));
        remoteViews.setTextViewText(R.id.widgetPhaseAge, getPhaseAge(day));
        remoteViews.setTextViewText(R.id.widgetPhaseAngle, getPhaseAngle(day));
        remoteViews.setTextViewText(R.id.widgetPhaseIlumination, getPhaseIlumination(day));
        remoteViews.setTextViewText(R.id.widgetPhaseMoonRise, getPhaseMoonRise(day));
        remoteViews.setTextViewText(R.id.widgetPhaseMoonSet, getPhaseMoonSet(day));
        remoteViews.setTextViewText(R.id.widgetPhaseSunRise, getPhaseSunRise(day));
        remoteViews.setTextViewText(R.id.widgetPhaseSunSet, getPhaseSunSet(day));

        // Visibility follows the zodiac setting as read on each tick, and the text below is filled
        // either way.
        remoteViews.setViewVisibility(R.id.widgetZodiacName, (MoonphasesApplication.isZodiacEnabled()) ? View.VISIBLE:View.GONE);
        remoteViews.setTextViewText(R.id.widgetZodiacName, getZodiacName(day));
    }
}

/*
 * Medium moon widget with a dark or light layout chosen by the shared flag. Each tick it sets only
 * the phase image, date, name, age and illumination, with no rise, set or zodiac fields.
 */
package net.zalralio.moon.ui.widget;

import android.widget.RemoteViews;

import net.zalralio.moon.R;
import net.zalralio.moon.model.Moon;

public class MoonPhasesWidgetMedium extends AbstractMoonPhasesWidget {
    @Override
    protected Class<?> getWidgetClass() {
        return MoonPhasesWidgetMedium.class;
    }

    @Override
    protected int getWidgetLayout() {
        // Chosen when the timer task is built, not on every tick.
        return isDark() ? R.layout.widget_view_medium : R.layout.widget_view_medium_light;
    }

    @Override
    protected void updateWidgetValues(RemoteViews remoteViews, Moon day) {
        remoteViews.setImageViewBitmap(R.id.widgetPhaseImage, getPhaseImage(day));
        remoteViews.setTextViewText(R.id.widgetPhaseDate, getPhaseDate(day));
        remoteViews.setTextViewText(R.id.widgetPhaseName, getPhaseName(day));
        remoteViews.setTextViewText(R.id.widgetPhaseAge, getPhaseAge(day));
        remoteViews.setTextViewText(R.id.widgetPhaseIlumination, getPhaseIlumination(day));
    }
}

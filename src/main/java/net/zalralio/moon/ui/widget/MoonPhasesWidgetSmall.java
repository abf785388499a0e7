/*
 * Smallest moon widget, whose layout, dark or light by the shared flag, has one image and two text
 * views that each tick fills with the phase image, the date line and the phase name.
 */
package net.zalralio.moon.ui.widget;

import android.widget.RemoteViews;

import net.zalralio.moon.R;
import net.zalralio.moon.model.Moon;

public class MoonPhasesWidgetSmall extends AbstractMoonPhasesWidget {
    @Override
    protected Class<?> getWidgetClass() {
        return MoonPhasesWidgetSmall.class;
    }

    @Override
    protected int getWidgetLayout() {
        return isDark() ? R.layout.widget_view_small : R.layout.widget_view_small_light;
    }

    @Override
    protected void updateWidgetValues(RemoteViews remoteViews, Moon day) {
        remoteViews.setImageViewBitmap(R.id.image, getPhaseImage(day));
        remoteViews.setTextViewText(R.id.date, getPhaseDate(day));
        remoteViews.setTextViewText(R.id.text, getPhaseName(day));
    }
}

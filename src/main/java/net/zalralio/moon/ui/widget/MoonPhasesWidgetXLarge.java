/*
 * Extra-large moon widget that uses the dark or light xlarge layout, as the shared flag says. Each
 * tick it fills everything the large widget shows, plus the next full and new moon dates and five
 * activity rows. Each row pairs a fixed icon with a text resource that the day's Moon chooses.
 * Only the texts depend on the day, and the icons are the same on every tick.
 */
package net.zalralio.moon.ui.widget;

import android.view.View;
import android.widget.RemoteViews;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.model.Moon;

public class MoonPhasesWidgetXLarge  extends AbstractMoonPhasesWidget {
    @Override
    protected Class<?> getWidgetClass() {
        return MoonPhasesWidgetXLarge.class;
    }

    @Override
    protected int getWidgetLayout() {
        // Read when the timer task is built in onUpdate, not on each tick, so a new dark flag
        // needs another onUpdate.
        return isDark() ? R.layout.widget_view_xlarge : R.layout.widget_view_xlarge_light;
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

        // Visibility follows the zodiac setting on each tick, and the text is filled even while
        // hidden.
        remoteViews.setViewVisibility(R.id.widgetZodiacName, (MoonphasesApplication.isZodiacEnabled()) ? View.VISIBLE:View.GONE);
        remoteViews.setTextViewText(R.id.widgetZodiacName, getZodiacName(day));

        // Each date comes after its localized title, formatted by StringUtils.formatDate.
        remoteViews.setTextViewText(R.id.widgetPhaseNextFullDate, getNextFullPhaseDate(day));
        remoteViews.setTextViewText(R.id.widgetPhaseNextNewDate, getNextNewPhaseDate(day));

        // The icons are loaded again on every tick, since each tick starts from new views that
        // hold none of the earlier bitmaps.
        remoteViews.setImageViewBitmap(R.id.widgetiVFishing, getFishingImage(day));
        remoteViews.setTextViewText(R.id.widgetTVFishing, getFishingText(day));
        remoteViews.setImageViewBitmap(R.id.widgetiVHaircut, getHaircutImage(day));
        remoteViews.setTextViewText(R.id.widgetTVHaircut, getHaircutText(day));
        remoteViews.setImageViewBitmap(R.id.widgetiVHunting, getHuntingImage(day));
        remoteViews.setTextViewText(R.id.widgetTVHunting, getHuntingText(day));
        remoteViews.setImageViewBitmap(R.id.widgetiVPruning, getPruningImage(day));
        remoteViews.setTextViewText(R.id.widgetTVPruning, getPruningText(day));
        remoteViews.setImageViewBitmap(R.id.widgetiVSowing, getSowingImage(day));
        remoteViews.setTextViewText(R.id.widgetTVSowing, getSowingText(day));
    }
}

package net.zalralio.moon.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import net.zalralio.moon.R;
import net.zalralio.moon.SplashActivity;
import net.zalralio.moon.model.Moon;
import net.zalralio.moon.model.utils.PhaseUtils;
import net.zalralio.moon.ui.util.ImageUtils;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.StringUtils;

/**
 * Base for every moon widget size. Subclasses supply the layout, the provider class and the field
 * values, and one java.util.Timer per provider repaints all instances of that provider on a fixed
 * schedule.
 */
public abstract class AbstractMoonPhasesWidget extends AppWidgetProvider {

    private static final String TAG = LogHelper.makeLogTag(AbstractMoonPhasesWidget.class);
    protected static Context app;
    /**
     * The running timer of each provider class.
     */
    private static final Map<Class<?>, Timer> timers = new HashMap<>();
    /**
     * Static, so one setting is shared by every widget size and instance. It starts as true, to
     * match the configure screen's switch, which starts checked. It is also kept on the device,
     * and onUpdate reads it back from there.
     */
    private static boolean dark = true;

    protected AppWidgetManager appWidgetManager;
    protected RemoteViews mRemoteViews;

    protected ComponentName thisWidget;
    /**
     * One hour, 3,600,000 ms, between repaints.
     */
    private static final long NOTIFY_INTERVAL = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
    /**
     * Zero delay, so the first repaint runs as soon as the timer is scheduled.
     */
    private static final long NOTIFY_INTERVAL_START = TimeUnit.MILLISECONDS.convert(0, TimeUnit.SECONDS);

    /**
     * Only stores the dark flag, in memory and on the device. The other arguments are not used
     * here. The new layout takes effect when the next MyTime is built.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                       int appWidgetId, boolean dark) {
        AbstractMoonPhasesWidget.dark = dark;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("_PREF_WIDGET_DARK_KEY", dark).commit();
    }
    protected abstract int getWidgetLayout();
    protected abstract Class<?> getWidgetClass();
    protected abstract void updateWidgetValues(RemoteViews remoteViews, Moon day);

    protected long getStartingNotify(){
        return NOTIFY_INTERVAL_START;
    }
    protected long getDelayNotify(){
       return NOTIFY_INTERVAL;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The text and image helpers read strings through this static context, so it must be set
        // before the timer task first runs.
        app = context;
        dark = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("_PREF_WIDGET_DARK_KEY", true);
        try {
            System.gc();
            // Each provider class keeps only the timer created by its latest onUpdate call: the
            // one before is cancelled here, and onDisabled cancels the last one.
            Timer timer = new Timer();
            Timer previous = timers.put(getWidgetClass(), timer);
            if (previous != null)
                previous.cancel();
            // The first run is after getStartingNotify() ms, then one every getDelayNotify() ms.
            // Subclasses override both values.
            timer.scheduleAtFixedRate(new MyTime(context, appWidgetManager,getWidgetClass(),getWidgetLayout()),
                    getStartingNotify(), getDelayNotify());
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }
    }

    /**
     * Called when the last widget of this provider is removed. While others are placed, their
     * timer goes on.
     */
    @Override
    public void onDisabled(Context context) {
        Timer timer = timers.remove(getWidgetClass());
        if(timer!=null)
            timer.cancel();
        super.onDisabled(context);
    }

    private class MyTime extends TimerTask {
        private final PendingIntent pendingIntent;

        public MyTime(Context context, AppWidgetManager appWidgetMan, Class<?> thisWidgetClass,int widgetLayout) {
            appWidgetManager = appWidgetMan;
            // The layout is chosen once, here, from the dark flag at construction time.
            mRemoteViews = new RemoteViews(context.getPackageName(), getWidgetLayout());
            thisWidget = new ComponentName(context, thisWidgetClass);
            // Tapping the view with id R.id.widget opens SplashActivity.
            Intent defineIntent = new Intent(app, SplashActivity.class);
            pendingIntent = PendingIntent.getActivity(app, 0, defineIntent, 0);
            mRemoteViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
        }
        @Override
        public void run() {
            try {
                // The moon data is recomputed from the current time on every tick.
                Moon day = PhaseUtils.getDay(Calendar.getInstance());
                // New views of the same layout on every tick, so the actions and bitmaps of the
                // ticks before are not kept and sent again.
                mRemoteViews = new RemoteViews(app.getPackageName(), mRemoteViews.getLayoutId());
                mRemoteViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
                updateWidgetValues(mRemoteViews,day);

                updateWidget();
            } catch (Exception e) {
                // The exception is caught so it never leaves run(). An uncaught exception would
                // kill the Timer thread and stop all later repaints.
                Log.e(TAG, "RuntimeException: " + e.getMessage());
            }
        }
    }

    /**
     * Pushes the views to every instance of this provider class, not to a single widget id.
     */
    protected void updateWidget() {
        appWidgetManager.updateAppWidget(thisWidget, mRemoteViews);
    }
    protected String getPhaseName(Moon day) {
        return app.getString(day.getPhaseName());
    }
    protected String getPhaseDate(Moon day) {
        return app.getString(R.string.moon_Current_Date_Title) + ": " + StringUtils.formatDate(day.getPhaseDate());
    }
    protected String getNextFullPhaseDate(Moon day) {
        return app.getString(R.string.moon_Next_Full_Title) + ": " + StringUtils.formatDate(day.getNextFull());
    }
    protected String getNextNewPhaseDate(Moon day) {
        return app.getString(R.string.moon_Next_New_Title_Title) + ": " + StringUtils.formatDate(day.getNextNew());
    }
    protected Bitmap getPhaseImage(Moon day) {
        return ImageUtils.getImage(app, day.getPhaseImage());
    }
    protected CharSequence getZodiacName(Moon day) {
        return String.format(app.getString(R.string.zodiac_moonin_title), app.getString(day.getZodiacName()));
    }
    protected Bitmap getZodiacImage(Moon day) {
        return ImageUtils.getImage(app, day.getZodiacImage());
    }
    protected CharSequence getPhaseMoonSet(Moon day) {
        return String.format(app.getString(R.string.moon_Set_Title), day.getMoonSet());
    }
    protected CharSequence getPhaseMoonRise(Moon day) {
        return String.format(app.getString(R.string.moon_Rise_Title), day.getMoonRise());
    }
    protected CharSequence getPhaseIlumination(Moon day) {
        // Example: percentage 73 and waning gives the arguments "73%" and the waning label.
        return String.format(app.getString(R.string.moon_Ilumination_Title), day.getPercentage() + "%",
                app.getString(day.isWaning() ? R.string.moon_Wan_Title : R.string.moon_Wax_Title));
    }
    protected CharSequence getPhaseAngle(Moon day) {
        return String.format(app.getString(R.string.moon_Angle_Title), day.getDegree());
    }
    protected CharSequence getPhaseAge(Moon day) {
        return String.format(app.getString(R.string.moon_Age_Title), day.getDecimalMoonAge());
    }
    protected CharSequence getPhaseSunSet(Moon day) {
        return String.format(app.getString(R.string.moon_sunSet_Title), day.getSunSet());
    }
    protected CharSequence getPhaseSunRise(Moon day) {
        return String.format(app.getString(R.string.moon_sunRise_Title), day.getSunRise());
    }

    /**
     * The activity icons are fixed drawables. The day argument is not used.
     */
    protected Bitmap getPruningImage(Moon day) {
        Bitmap pruning = ImageUtils.getImage(app, R.drawable.ic_pruning_shears_512);
        return pruning;
    }
    protected Bitmap getFishingImage(Moon day) {
        Bitmap fishing = ImageUtils.getImage(app, R.drawable.ic_fishing);
        return fishing;
    }
    protected Bitmap getHuntingImage(Moon day) {
        Bitmap hunting = ImageUtils.getImage(app, R.drawable.ic_hunting);
        return hunting;
    }
    protected Bitmap getHaircutImage(Moon day) {
        Bitmap haircut = ImageUtils.getImage(app, R.drawable.ic_haircut);
        return haircut;
    }
    protected Bitmap getSowingImage(Moon day) {
        Bitmap sowing = ImageUtils.getImage(app, R.drawable.ic_sowing);
        return sowing;
    }

    protected CharSequence getFishingText(Moon day) {
        return app.getString(day.getFishingName());
    }
    protected CharSequence getSowingText(Moon day) {
        return app.getString(day.getSowingName());
    }
    protected CharSequence getPruningText(Moon day) {
        return app.getString(day.getPruningName());
    }
    protected CharSequence getHuntingText(Moon day){
        return app.getString(day.getHuntingName());
    }
    protected CharSequence getHaircutText(Moon day) {
        return app.getString(day.getHaircutName());
    }
    /**
     * Reads the static flag, which is shared across all widget sizes.
     */
    protected boolean isDark() {
        return dark;
    }
}

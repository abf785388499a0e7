/*
 * Value object for one day. The phase and zodiac fixed at construction drive the names, colours
 * and images, and the fishing, hunting, haircut, pruning, sowing, ritual and diet advice. Numeric
 * fields such as age and percentage are filled through setters afterwards. Event flags (blue moon,
 * supermoon, eclipse, solstice, season) are worked out from the held calendar on each call, and
 * RiseAndSetUtils recomputes rise and set data for each getter. The southern-hemisphere setting
 * turns images over and swaps the solstice meaning at read time.
 */
package net.zalralio.moon.model;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.model.helpers.AbstractHelper;
import net.zalralio.moon.model.utils.BlueMoonUtils;
import net.zalralio.moon.model.utils.EclipseUtils;
import net.zalralio.moon.model.utils.PhaseUtils;
import net.zalralio.moon.model.utils.PhaseUtils.MoonPhase;
import net.zalralio.moon.model.utils.RiseAndSetUtils;
import net.zalralio.moon.model.utils.SeasonUtil;
import net.zalralio.moon.model.utils.SuperMoonUtils;
import net.zalralio.moon.model.utils.ZodiacUtils.Zodiac;

/**
 * One day of moon data, built by PhaseUtils. The getters answer from the phase, zodiac, event,
 * season and helper tables; the hemisphere and the location are read when asked. Calendars and
 * dates handed out are copies.
 */
public class Moon {

    private final MoonPhase phase;
    private final Zodiac zodiac;
    /**
     * The main constructor stores the calendar as passed, so later changes to it by the caller
     * change this day too; the getters hand out clones.
     */
    private final Calendar calendar;
    /**
     * These stay at zero or false until the builder calls the matching setter.
     */
    private int percentage;
    private int degree;
    private double age;
    private boolean waning;
    private double moonDistance;
    private long nextFull;
    private long nextNew;
    private long lastQuarter;
    private long firstQuarter;
    /**
     * Marks a filler cell of the month grid; it is set by the one-argument constructor or by
     * setEmpty.
     */
    private boolean empty;

    public Moon(MoonPhase phase, Zodiac zodiac, Calendar calendar) {
        this.phase = phase;
        this.zodiac = zodiac;
        this.calendar = calendar;
    }

    /**
     * An empty cell of the month grid.
     */
    public Moon(Calendar calendar) {
        // Undefined phase and zodiac, with a private copy of the calendar.
        this(MoonPhase.Undefined, Zodiac.Undefined, (Calendar) calendar.clone());
        this.empty = true;
    }

    public Calendar getCurrentCalendar() {
        return (Calendar) calendar.clone();
    }

    public Calendar getPhaseCalendar() {
        return getCurrentCalendar();
    }

    public Date getCurrentDate() {
        // Calendar.getTime returns a new Date, so callers cannot alter the held calendar through
        // it.
        return calendar.getTime();
    }

    public Date getPhaseDate() {
        return calendar.getTime();
    }

    public boolean isToday() {
        Calendar now = Calendar.getInstance();
        // Checking the year together with the day of year keeps the same day number in another
        // year from matching; now uses the default zone.
        return now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when the day before had another phase.
     */
    public boolean isInNewPhase() {
        Calendar before = getCurrentCalendar();
        before.add(Calendar.DAY_OF_MONTH, -1);
        // Recomputes the previous day through PhaseUtils on every call.
        return PhaseUtils.getDay(before).phase != phase;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    private boolean isBlue() {
        // Blue-moon and supermoon checks ask their utilities about the held date on every call.
        return BlueMoonUtils.include(calendar);
    }

    private boolean isSuperMoon() {
        return SuperMoonUtils.include(calendar);
    }

    public int getPhaseName() {
        // A blue moon takes precedence over a supermoon; otherwise the plain phase name is used.
        return isBlue() ? phase.getBlueName() : isSuperMoon() ? phase.getSuperMoonName() : phase.getName();
    }

    public String getPhaseDesc(Context context) {
        return isBlue() ? phase.getBlueDescription(context)
                : isSuperMoon() ? phase.getSuperMoonDescription(context) : phase.getDescription(context);
    }

    public int getPhaseColor() {
        return phase.getColor();
    }

    /**
     * Index of the day's image among the 30 of a cycle: the age rounded to whole days.
     */
    private int getImageDay() {
        // Age 14.7 rounds to 15, the full image; 29.6 rounds to 30 and wraps to 0, the new image.
        return (int) Math.round(age) % 30;
    }

    /**
     * Southern hemisphere observers see the moon turned over.
     */
    private int image(int numDay, boolean blue) {
        return MoonphasesApplication.isSouthernHemisphere() ? phase.getRotatedImage(numDay, blue)
                : phase.getRegularImage(numDay, blue);
    }

    public int getPhaseImage() {
        return image(getImageDay(), isBlue());
    }

    public int getNewPhaseImage() {
        // Fixed cycle days 0, 7, 15 and 22 give the new, first-quarter, full and last-quarter
        // images, whatever the day's own age, and never the blue variant.
        return image(0, false);
    }

    public int getFirstQuarterPhaseImage() {
        return image(7, false);
    }

    public int getFullPhaseImage() {
        return image(15, false);
    }

    public int getLastQuarterPhaseImage() {
        return image(22, false);
    }

    /**
     * Whole days since the new moon.
     */
    public int getDayNumber() {
        // Uses the same rounding as the image, so an age of 29.6 counts as day 0.
        return getImageDay();
    }

    public void setAge(double age) {
        this.age = age;
    }

    public double getDecimalMoonAge() {
        return age;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public boolean isWaning() {
        return waning;
    }

    public void setWaning(boolean waning) {
        this.waning = waning;
    }

    public double getMoonDistance() {
        return moonDistance;
    }

    public void setMoonDistance(double moonDistance) {
        this.moonDistance = moonDistance;
    }

    public long getNextFull() {
        return nextFull;
    }

    public void setNextFull(long nextFull) {
        this.nextFull = nextFull;
    }

    public long getNextNew() {
        return nextNew;
    }

    public void setNextNew(long nextNew) {
        this.nextNew = nextNew;
    }

    public long getLastQuarter() {
        return lastQuarter;
    }

    public void setLastQuarter(long lastQuarter) {
        this.lastQuarter = lastQuarter;
    }

    public long getFirstQuarter() {
        return firstQuarter;
    }

    public void setFirstQuarter(long firstQuarter) {
        this.firstQuarter = firstQuarter;
    }

    public boolean isEclipse() {
        return EclipseUtils.include(calendar);
    }

    /**
     * Meant for days where isEclipse holds; the eclipse found here and in the next two getters is
     * used without a null check.
     */
    public int getEclipseImage() {
        return EclipseUtils.getEclipse(calendar).getEclipseImage();
    }

    public int getEclipseTypeName() {
        return EclipseUtils.getEclipse(calendar).getType().getName();
    }

    public String getEclipseDescription(Context context) {
        return EclipseUtils.getEclipse(calendar).getFullDescription(context);
    }

    /**
     * A total eclipse of the moon on this day.
     */
    public boolean isRedMoon() {
        EclipseUtils.Eclipse eclipse = EclipseUtils.getEclipse(calendar);
        // A day with no eclipse yields false here.
        return eclipse != null && eclipse.getType() == EclipseUtils.EclipseType.Total
                && eclipse.getObject() == EclipseUtils.EclipseAstro.Moon;
    }

    public int getRedMoonName() {
        return phase.getRedMoonName();
    }

    public String getRedMoonDesc(Context context) {
        return phase.getRedMoonDesc(context);
    }

    public int getRedMoonImage() {
        // Turned over for southern observers, like the regular images.
        return MoonphasesApplication.isSouthernHemisphere() ? phase.getRotatedRedMoonImage()
                : phase.getRegularRedMoonImage();
    }

    public boolean isSolsticio() {
        return SeasonUtil.isSolsticio(calendar);
    }

    /**
     * The June solstice is the summer one in the north and the winter one in the south.
     */
    private boolean isSummerSolstice() {
        return SeasonUtil.isSummer(calendar) != MoonphasesApplication.isSouthernHemisphere();
    }

    public int getSolsticioImage() {
        // A day that SeasonUtil.isSummer marks gives ic_summer in the north and ic_winter in the
        // south.
        return isSummerSolstice() ? R.drawable.ic_summer : R.drawable.ic_winter;
    }

    public int getSolsticioText() {
        return isSummerSolstice() ? R.string.text_solstice_summer : R.string.text_solstice_winter;
    }

    public boolean isSeasonChanged() {
        return SeasonUtil.isNewSeason(calendar);
    }

    public int getExtraDayInfoImage() {
        return SeasonUtil.getCurrentImage(SeasonUtil.getCurrent(calendar));
    }

    public String getSeasonText(Context context) {
        // The season's id indexes season_titles_array, and the title is formatted into
        // text_season_starts.
        String season = context.getResources().getStringArray(R.array.season_titles_array)[SeasonUtil.getCurrent(calendar).getId()];
        return String.format(context.getString(R.string.text_season_starts), season);
    }

    public int getZodiacName() {
        return zodiac.getName();
    }

    public int getZodiacImage() {
        return zodiac.getImage();
    }

    /**
     * 0 (Aries) to 11 (Pisces), as Horoscope.getZodiac indexes the signs.
     */
    public int getZodiacNumber() {
        return zodiac.ordinal();
    }

    public String getZodiacDescription(Context context) {
        return zodiac.getDescription(context);
    }

    private RiseAndSet getRiseAndSet() {
        // Recomputed by every getter below, so reading all six values runs the calculation six
        // times.
        return RiseAndSetUtils.getRiseSet(calendar.getTime());
    }

    public String getSunRise() {
        return getRiseAndSet().getSunRise();
    }

    public String getSunSet() {
        return getRiseAndSet().getSunSet();
    }

    public String getMoonRise() {
        return getRiseAndSet().getMoonRise();
    }

    public String getMoonSet() {
        return getRiseAndSet().getMoonSet();
    }

    public double getDecimalLatitude() {
        return getRiseAndSet().getLatitude();
    }

    public double getDecimalLongitude() {
        return getRiseAndSet().getLongitude();
    }

    private static String getDescription(Context context, int array, int index) {
        // The index must lie within the string array, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(array)[index];
    }

    public int getFishingName() {
        return phase.getFishing().getName();
    }

    public int getFishingColor() {
        return phase.getFishing().getColor();
    }

    public String getFishingDescription(Context context) {
        // Each advice group maps the phase to a status whose getDesc picks the row of its
        // description array.
        return getDescription(context, R.array.fishing_descriptions_array, phase.getFishing().getDesc());
    }

    public int getHuntingName() {
        return phase.getHunting().getName();
    }

    public int getHuntingColor() {
        return phase.getHunting().getColor();
    }

    /**
     * Hunting has no description group, so its texts follow the phase.
     */
    public String getHuntingDescription(Context context) {
        // Uses the hunting status's ordinal where the other groups use getDesc.
        return getDescription(context, R.array.hunting_descriptions_array, phase.getHunting().ordinal());
    }

    public int getHaircutName() {
        return phase.getHairCut().getName();
    }

    public int getHaircutColor() {
        return phase.getHairCut().getColor();
    }

    public String getHaircutDescription(Context context) {
        return getDescription(context, R.array.haircut_descriptions_array, phase.getHairCut().getDesc());
    }

    public int getPruningName() {
        return phase.getPruning().getName();
    }

    public int getPruningColor() {
        return phase.getPruning().getColor();
    }

    public String getPruningDescription(Context context) {
        return getDescription(context, R.array.pruning_descriptions_array, phase.getPruning().getDesc());
    }

    public int getSowingName() {
        return phase.getSowing().getName();
    }

    public int getSowingColor() {
        return phase.getSowing().getColor();
    }

    public String getSowingDescription(Context context) {
        return getDescription(context, R.array.sowing_descriptions_array, phase.getSowing().getDesc());
    }

    public int getRitualName() {
        return phase.getRitual().getName();
    }

    public int getRitualColor() {
        return phase.getRitual().getColor();
    }

    public String getRitualDescription(Context context) {
        return getDescription(context, R.array.ritual_descriptions_array, phase.getRitual().getDesc());
    }

    /**
     * The days the ritual table marks good: new, quarters and full.
     */
    public boolean isRitualDay() {
        // Compares name resource ids, so any ritual status that shares Good's name counts.
        return phase.getRitual().getName() == AbstractHelper.Status.Good.getName();
    }

    public int getDietName() {
        return phase.getDiet().getName();
    }

    public int getDietColor() {
        return phase.getDiet().getColor();
    }

    public String getDietDescription(Context context) {
        // Diet texts are looked up through getDesc, like most other advice groups.
        return getDescription(context, R.array.diet_descriptions_array, phase.getDiet().getDesc());
    }
}

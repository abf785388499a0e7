/*
 * Computes, for a calendar day, the Moon's phase angle, illumination, age and distance, plus the
 * nearby full, new and quarter instants. It uses a series of orbital correction terms and a Kepler
 * solver for the Sun. getDay is the entry point. It returns a cached Moon for the date, or builds
 * one in createMoonForToday, which calls getPhasePosition once for the day and then
 * calculateNextFrom four times. The list builders step a cloned Calendar one day at a time through
 * getDay. The static cache, _moonDistance, currentDay and currentMoon are read and written without
 * synchronisation.
 */
package net.zalralio.moon.model.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.model.Moon;
import net.zalralio.moon.model.helpers.DietHelper;
import net.zalralio.moon.model.helpers.FishingHelper;
import net.zalralio.moon.model.helpers.HaircutHelper;
import net.zalralio.moon.model.helpers.HuntingHelper;
import net.zalralio.moon.model.helpers.PruningHelper;
import net.zalralio.moon.model.helpers.RitualHelper;
import net.zalralio.moon.model.helpers.SowingHelper;
import net.zalralio.moon.util.LogHelper;

public class PhaseUtils {

    /**
     * A_WEEK and TEN_DAYS are the day counts that the week and ten-day builders hand to
     * getPhasesFor.
     */
    public static final int A_WEEK = 7;
    public static final int A_WEEK_PREV = -7;
    private static final int TEN_DAYS = 10;
    private static String TAG = LogHelper.makeLogTag(PhaseUtils.class);

    private final static double _synmonth = 29.5305882; // Synodic month (new Moon to new Moon) in decimal days
    /**
     * Written as a side effect of each getPhasePosition call. It holds the rounded distance for
     * the last date passed there.
     */
    private static double _moonDistance;

    /**
     * Finds the instant nearest nearTime at which getPhasePosition equals phase, in radians (0 is
     * new, π is full). Each pass measures how far ahead the target lies, as a fraction of a cycle.
     * Below half a cycle it steps forward by that fraction of lmonth, and otherwise it steps back
     * by the remainder, so the result can fall before or after nearTime.
     */
    private static long calculateNextFrom(double phase, long nearTime) {

        long t = nearTime;
        for (;;) {

            double Phase = getPhasePosition(t);

            // Compute the difference between the target phase and the actual one and
            // reduce this difference to the range (0 ... 1)
            double difference=(phase-Phase)/(2.0*Math.PI);

            // Example: a target of π with a current phase of 0.5π gives 0.25, so t moves forward
            // round(2360584684 × 0.25) = 590146171 ms, about 6.8 days. A current phase of 1.5π
            // gives 0.75 instead, and t moves back by the same amount.
            difference -= Math.floor(difference);  // Force into range (0..1)

            long correction;
            if (difference < 0.5) {
                correction = Math.round(lmonth * difference);
                t += correction;
            } else {
                correction = Math.round(lmonth * (1.0 - difference));
                t -= correction;
            }

            // There is no iteration cap; the loop ends only when a step has shrunk to one minute
            // or less.
            if (correction <= 60000L)              // Quit at accuracy of one minute
                break;
        }

        return t;
    }

    // Solves Kepler's equation and returns the true anomaly
    private static double Kepler(double m, double ecc) {
        // m is a mean anomaly and ecc an eccentricity. The first guess is m + 2·ecc·sin m.
        // Newton's method then refines E until E − ecc·sin E − m is within 1e-12. Finally E
        // becomes the true anomaly through tan(v/2) = sqrt((1+ecc)/(1−ecc))·tan(E/2), wrapped into
        // [0, 2π).
        double delta;
        double EPSILON=1.0e-12;

        double e=m;
        double m_diff;
        double v = Math.sqrt((1.0+ecc)/(1.0-ecc));
        delta=2.0*ecc*Math.sin(e);
        e=m+delta;
        if(Math.abs(delta)<EPSILON) return e;
        // The guess is treated as a true anomaly and mapped back to an eccentric anomaly with the
        // inverse of the closing relation, giving the Newton loop its start.
        e=2.0*Math.atan(Math.tan(e/2.0)/v);
        do{

            m_diff=e-ecc*Math.sin(e)-m;
            // Newton step: the residual is divided by the derivative 1 − ecc·cos E.
            delta=m_diff/(1.0-ecc*Math.cos(e));
            e-=delta;
        } while(Math.abs(m_diff)>EPSILON);

        v = 2.0*Math.atan(Math.tan(e/2.0)*v);
        if(v < 0.0) v += 2.0*Math.PI;

        return v;
    }

    /**
     * Reduces degrees into [0, 360): −30 gives 330, and 360 gives 0.
     */
    private static double fixAngle(double a) {
        return (a - 360.0 * (Math.floor(a / 360.0)));
    }


    private static long EPOCH = 631065600000L; // reference epoch in milliseconds since 1970
    private static long year = 31556925302L;  // length of the year in milliseconds (365.24220 days)
    private static double EPSILONg=4.876507578;
    private static double OMEGAg=4.935239985; // longitude of solar perigee
    private static double ECCEN = 0.01671332; // eccentricity of orbit

    private static long lmonth = 2360584684L;  // length of the mean sidereal month in milliseconds
    private static double lzero= 5.556284437;  // mean lunar longitude at epoch (rad)
    private static double Pzero=0.634259806;  // mean longitude of lunar perigee at epoch (rad)
    private static double Pprec = 2.250426e-11;  // precession of Pzero per millisecond
    private static double Cev = 0.0222337;  // Coefficients for orbital perturbations
    private static double Cac = 0.0032428;
    private static double Ca3 = 0.0064577;
    private static double Cec = 0.1097568;
    private static double  Ca4 = 0.003735;
    private static double Cv = 0.0114895;
    /**
     * Eccentricity and scale for the conic distance formula at the end of getPhasePosition.
     */
    private static final double mecc = 0.0549;
    private static final double msmax = 384401.0;

    /**
     * Returns the angle between the Moon's and the Sun's longitudes, normalised to [0, 2π): 0 is
     * new Moon and π is full. Every call overwrites _moonDistance, including the calls made inside
     * calculateNextFrom, so a caller reads it right after its own call.
     */
    private static double getPhasePosition(long date)  {
        double l,Mm,Ev,Ac,A3,Mmprime,Ec,A4,lprime,V,ldprime,D;
        // Milliseconds since EPOCH. For earlier dates this is negative, the % remainders below
        // keep that sign, and the final floor still brings D into range.
        long PHASESECS = date - EPOCH;
        // The part of a year elapsed since EPOCH, expressed in radians.
        double M = (2.0*Math.PI*(PHASESECS % year))/year;
        double Msol = M+EPSILONg-OMEGAg; // mean anomaly of sun
        double lambdasol = Kepler(Msol,ECCEN)+OMEGAg;
        // Mean lunar longitude: the part of lmonth elapsed, in radians, plus lzero.
        l=(2.0*Math.PI*(PHASESECS % lmonth))/lmonth+lzero;
        Mm=l-Pprec*PHASESECS-Pzero;
        // Each correction is a coefficient times the sine of an angle built from the longitudes
        // and anomalies above. Ev, Ac and A3 adjust the anomaly first; the later terms then adjust
        // the longitude.
        Ev=Cev*Math.sin(2*(l-lambdasol)-Mm);
        Ac=Cac*Math.sin(Msol);
        A3=Ca3*Math.sin(Msol);
        Mmprime=Mm+Ev-Ac-A3;
        Ec=Cec*Math.sin(Mmprime);
        A4=Ca4*Math.sin(2.0*Mmprime);
        lprime=l+Ev+Ec-Ac+A4;
        V=Cv*Math.sin(2.0*(lprime-lambdasol));
        ldprime=lprime+V;
        // The Moon–Sun angle is taken in turns, floored into [0, 1) and scaled back, so D always
        // lies in [0, 2π).
        D=(ldprime-lambdasol)/(2*Math.PI);
        D-=Math.floor(D);
        D*=2.0*Math.PI;

        double msmpmbr;
        msmpmbr=6.2886*Math.sin(Mmprime);
        // Uses the conic form msmax·(1 − mecc²)/(1 + mecc·cos θ). θ is the corrected anomaly plus
        // a term given in degrees and converted to radians.
        _moonDistance=msmax*(1.0-mecc*mecc)/(1.0+mecc*Math.cos(Mmprime+msmpmbr*(Math.PI / 180)));
        _moonDistance= Math.round(_moonDistance);

        return D;

    }

    /**
     * Maps a date key to the Moon built for it.
     */
    private static TreeMap<String, Moon> cache = new TreeMap<>();

    /**
     * Only year and day of year form the key; for example, day 75 of 2024 gives "_202475". Any
     * Calendar on the same date therefore gets the Moon built for whichever time of day was asked
     * first.
     */
    private static String getCacheKey(Calendar c){
        int idDay = c.get(Calendar.DAY_OF_YEAR);
        int idYear = c.get(Calendar.YEAR);
        return "_" + idYear + idDay;

    }


    /**
     * Once the cache holds more than 1000 entries it is emptied before the lookup, which bounds
     * its size. Cached Moons are shared instances, so a change made by one caller, such as
     * setEmpty in getPhasesFor, is seen by later callers for that date. A NullPointerException
     * during lookup falls back to building the Moon.
     */
    public static Moon getDay(Calendar c) {
        Moon aux;
        if(cache == null){
            cache = new TreeMap<>();
        } else if(cache.size() > 1000){
            cache.clear();
        }
        String value = PhaseUtils.getCacheKey(c);

        try {
            if(cache.containsKey(value)){
                aux = cache.get(value);
                Log.d(TAG, "Moon Cached Found...: " + cache.size() + " elements");
            } else
                aux = createMoonForToday(c, value);
        }catch(NullPointerException e){
            aux = createMoonForToday(c, value);
        }
        return aux;
    }

    @NonNull
    private static Moon createMoonForToday(Calendar c, String value) {
        long date = c.getTimeInMillis();
        double phasePosition = getPhasePosition(date);
        // Copied now, because the calculateNextFrom calls below rewrite _moonDistance.
        double moonDistance = _moonDistance;

        // Rounded to whole degrees, then fixAngle turns 360 into 0. Example: 90° gives phase 0.25
        // and moonage 29.5305882 × 0.25 ≈ 7.38 days. A position just under 2π rounds to 360° and
        // becomes age 0.
        double phaseAngle = Math.toDegrees(phasePosition + 0.00005);
        double degrees = Math.round(phaseAngle);
        double fullAngle = fixAngle(degrees);

        double phase = fullAngle / 360.0;
        double moonage = _synmonth * phase;


        // (1 − cos)/2 as a percentage, rounded by adding 0.5 before truncating. It gives 0 at new
        // and 100 at full; π/2 gives 50.5, which truncates to 50.
        int percent = (int) (50.0 * (1.0 - Math.cos(phasePosition)) + 0.5);

        // Any position past π, the second half of the cycle, counts as waning.
        boolean isWaning = phasePosition > Math.PI;

        MoonPhase moonPhase = calculateCurrentPhase(moonage, percent);

        ZodiacUtils.Zodiac zodiac = ZodiacUtils.getZodiacSign(c);

        // The full moon found is the one nearest date, on either side. The new-moon search starts
        // half a month after it, or half a month before it when that full moon is still ahead.
        // Example: with full three days away, the search starts about 13.7 days before that full
        // moon and finds the preceding new moon. Both quarter searches start from the midpoint of
        // the full and new instants.
        long nextDate=date, do_full, do_new, do_quarter, do_last_quarter;
        nextDate = calculateNextFrom(Math.PI, nextDate);
        do_full = nextDate;
        nextDate += lmonth/2;
        if(do_full>date) nextDate -= lmonth;
        nextDate=calculateNextFrom(0.0, nextDate);
        do_new = nextDate;

        nextDate = calculateNextFrom(Math.PI/2,(do_full+do_new)/2);
        do_quarter = nextDate;
        nextDate = calculateNextFrom(3*Math.PI/2,(do_full+do_new)/2);
        do_last_quarter = nextDate;

        // The clone keeps this date, because getPhasesFor advances its Calendar after each day.
        Moon moonInfo = new Moon(moonPhase,
                zodiac, (Calendar) c.clone());

        moonInfo.setPercentage(percent);
        moonInfo.setDegree((int) degrees);
        moonInfo.setAge(moonage);
        moonInfo.setWaning(isWaning);
        moonInfo.setMoonDistance(moonDistance);

        moonInfo.setNextFull(do_full);
        moonInfo.setNextNew(do_new);
        moonInfo.setLastQuarter(do_last_quarter);
        moonInfo.setFirstQuarter(do_quarter);

        // If storing fails, it is only logged, and the Moon is still returned.
        try {
            cache.put(value, moonInfo);
            Log.d(TAG, "Moon Cached NOT Found...: " + cache.size() + " elements");
        } catch(NullPointerException e){
            Log.e(TAG, "Moon Cached Error " + e.getMessage());
        }
        return moonInfo;
    }

    /**
     * age is a whole number after rounding, so the bands are: 0 and 29 LunaNueva, 1–6
     * CrecienteIluminante, 7 CuartoCreciente, 8–14 GibosaIluminante, 15 LunaLlena, 16–21
     * GibosaMenguante, 22 CuartoMenguante and 23–28 CrecienteMenguante. Example: 7.38 rounds to 7,
     * giving CuartoCreciente. A percent of exactly 100 or 0 then overrides the band.
     */
    private static MoonPhase calculateCurrentPhase(double moonage, int percent) {
        MoonPhase aux = MoonPhase.Undefined;
        double age = Math.round(moonage % 29.530588853);
        if(age < 1.0 || age >= 29.0) {
            aux = MoonPhase.LunaNueva;
        } else if(age >= 1.0 && age < 6.6) {
            aux = MoonPhase.CrecienteIluminante;
        } else if(age < 8.0) {
            aux = MoonPhase.CuartoCreciente;
        } else if(age >= 8.0 && age < 14.1) {
            aux = MoonPhase.GibosaIluminante;
        } else if(age <= 15.3) {
            aux = MoonPhase.LunaLlena;
        } else if(age > 15.3 && age < 22.0) {
            aux = MoonPhase.GibosaMenguante;
        } else if(age == 22.0) {
            aux = MoonPhase.CuartoMenguante;
        } else if(age < 29.0) {
            aux = MoonPhase.CrecienteMenguante;
        }


        if(percent == 100){
            aux = MoonPhase.LunaLlena;
        } else if(percent == 0){
            aux = MoonPhase.LunaNueva;
        }

        return aux;
    }


    /**
     * Cloned so that the caller's Calendar is not advanced by getPhasesFor.
     */
    private static ArrayList<Moon> getAWeek(Calendar seedCalendar) {
        Calendar newCalendar = (Calendar)seedCalendar.clone();

        return getPhasesFor(A_WEEK, newCalendar);


    }

    private static ArrayList<Moon> getTenDays(Calendar seedCalendar) {
        Calendar newCalendar = (Calendar)seedCalendar.clone();

        return getPhasesFor(TEN_DAYS, newCalendar);


    }

    /**
     * Returns every day of the month, starting from the 1st, preceded by placeholder Moons for the
     * weekdays before it. Calendar numbers Sunday 1 to Saturday 7. For Monday-start weeks, adding
     * 6 and wrapping past 7 makes Monday 1 and Sunday 7. Example: a month beginning on Wednesday
     * (4) gets two placeholders in a Monday-start week and three in a Sunday-start week.
     */
    private static ArrayList<Moon> getAMonth(
            Calendar seedCalendar){

        Calendar newCalendar = (Calendar)seedCalendar.clone();
        //go to the first day of the month
        newCalendar.set(Calendar.DAY_OF_MONTH, 1);
        //look at what day of the week it lands on
        int firstDayOfWeek = newCalendar.get(Calendar.DAY_OF_WEEK);
        int firstDayJA;
        if(MoonphasesApplication.isWeekStartOnMonday()){
            //JAVA Lunes = 2, Domingo = 1
            firstDayJA = firstDayOfWeek + 6;
        } else {
            firstDayJA = firstDayOfWeek;
        }

        if(firstDayJA > 7){
            firstDayJA -= 7;
        }

        //pad the start of the list with empty days up to the first weekday of the month
        ArrayList<Moon> phasesFor = getPhasesFor(newCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), newCalendar);
        for(int i=1; i<firstDayJA;i++){
            phasesFor.add(0, new Moon(newCalendar));
        }
        return phasesFor;
    }

    /**
     * Collects forDays consecutive days. It advances the given Calendar by one day per entry, so
     * callers pass a clone. Each Moon is marked as not empty.
     */
    private static ArrayList<Moon> getPhasesFor(int forDays, Calendar newCalendar){

        ArrayList<Moon> aux = new ArrayList<Moon>();
        for(int x = 0; x < forDays; x ++){
            Moon pw = PhaseUtils.getDay(newCalendar);
            if(pw != null){
                pw.setEmpty(false);
                aux.add(pw);
                newCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return aux;
    }

    /**
     * Built lazily from getCurrentDay on first read, unless setCurrentMoon has already stored one.
     */
    private static Moon currentMoon;

    public static void setCurrentMoon(Moon day) {
        currentMoon = day;
    }

    public static Moon getCurrentMoon() {
        if(currentMoon == null){
            currentMoon = PhaseUtils.getDay(getCurrentDay());
        }
        return currentMoon;
    }

    /**
     * Seven days starting at the current day; the month variant covers the whole month holding it.
     */
    public static ArrayList<Moon> getAWeekFromCurrent() {
        return getAWeek(getCurrentDay());
    }

    public static ArrayList<Moon> getAMonthFromCurrent() {
        return getAMonth(getCurrentDay());
    }

    public enum CalendarShow{
        PHASES, ZODIAC, SOWING, PRUNING, FISHING, HUNTING, HAIRCUT, RITUAL, DIET, WAXING;
    }


    /**
     * value 0–7 orders the phases from new to waning crescent. It serves as the index into the
     * helpers' getValue, moonPhaseNames and phases_descriptions_array. The helper getters map
     * Undefined (99) to their own Undefined.
     */
    public enum MoonPhase{
        LunaNueva(0), CrecienteIluminante(1), CuartoCreciente(2), GibosaIluminante(3),
        LunaLlena(4), GibosaMenguante(5), CuartoMenguante(6), CrecienteMenguante(7), Undefined(99);


        private MoonPhase(int value){
            this.value = value;
        }
        private int value;

        public FishingHelper.Fishing getFishing() {
            return value == 99 ? FishingHelper.Fishing.Undefined : FishingHelper.Fishing.getValue(value);
        }

        public HuntingHelper.Hunting getHunting() {
            return value == 99 ? HuntingHelper.Hunting.Undefined : HuntingHelper.Hunting.getValue(value);
        }

        public HaircutHelper.HairCut getHairCut() {
            return value == 99 ? HaircutHelper.HairCut.Undefined : HaircutHelper.HairCut.getValue(value);
        }

        public SowingHelper.Sowing getSowing() {
            return value == 99 ? SowingHelper.Sowing.Undefined : SowingHelper.Sowing.getValue(value);
        }

        public RitualHelper.Ritual getRitual() {
            return value == 99 ? RitualHelper.Ritual.Undefined : RitualHelper.Ritual.getValue(value);
        }

        public PruningHelper.Pruning getPruning() {
            return value == 99 ? PruningHelper.Pruning.Undefined : PruningHelper.Pruning.getValue(value);
        }

        /**
         * numDay indexes the 30-entry image arrays, 0 to 29; isBlue substitutes the blue drawable.
         */
        public int getRegularImage(int numDay, boolean isBlue) {
            return isBlue ? R.drawable.mp_blue : moonPhaseImages[numDay];
        }

        public int getRotatedImage(int numDay, boolean isBlue) {
            return isBlue ? R.drawable.rmp_blue : moonPhaseRotatedImages[numDay];
        }

        public int getRegularRedMoonImage() {
            return R.drawable.mp_red;
        }

        public int getRotatedRedMoonImage() {
            return R.drawable.rmp_red;
        }



        /**
         * moonPhaseNames holds entries for values 0–7.
         */
        public int getName() {
            return moonPhaseNames[value];
        }

        public int getBlueName() {
            return R.string.moon_label_Blue;
        }

        public int getSuperMoonName() {
            return R.string.moon_label_Supermoon;
        }


        public int getNumber(){
            return value;
        }

        public DietHelper.Diet getDiet(){
            return value == 99 ? DietHelper.Diet.Undefined : DietHelper.Diet.getValue(value);
        }

        /**
         * A NullPointerException, such as from a null context, is logged, and "" is returned.
         */
        public String getDescription(Context context){
            String aux = "";
            try {
                String[] phases = context.getResources().getStringArray(R.array.phases_descriptions_array);
                return phases[value];
            } catch(NullPointerException e){
                Log.e(TAG, e.getMessage());
            }
            return aux;
        }

        /**
         * Indexes 8, 9 and 10 of the same array hold the blue, red and supermoon texts, apart from
         * the per-phase entries.
         */
        public String getBlueDescription(Context context) {

            String[] phases = context.getResources().getStringArray(R.array.phases_descriptions_array);
            return phases[8];
        }

        public String getSuperMoonDescription(Context context) {
            String[] phases = context.getResources().getStringArray(R.array.phases_descriptions_array);
            return phases[10];
        }

        public int getRedMoonName() {
            return R.string.moon_label_Red;
        }

        public String getRedMoonDesc(Context context) {
            String[] phases = context.getResources().getStringArray(R.array.phases_descriptions_array);
            return phases[9];
        }

        public int getColor() {
            return R.color.bpTransparent;
        }
    }

    /**
     * Thirty drawables per set, chosen by numDay in getRegularImage and getRotatedImage.
     */
    private static final Integer[] moonPhaseImages = {
            R.drawable.mp1,
            R.drawable.mp2,
            R.drawable.mp3,
            R.drawable.mp4,
            R.drawable.mp5,
            R.drawable.mp6,
            R.drawable.mp7,
            R.drawable.mp8,
            R.drawable.mp9,
            R.drawable.mp10,
            R.drawable.mp11,
            R.drawable.mp12,
            R.drawable.mp13,
            R.drawable.mp14,
            R.drawable.mp15,
            R.drawable.mp16,
            R.drawable.mp17,
            R.drawable.mp18,
            R.drawable.mp19,
            R.drawable.mp20,
            R.drawable.mp21,
            R.drawable.mp22,
            R.drawable.mp23,
            R.drawable.mp24,
            R.drawable.mp25,
            R.drawable.mp26,
            R.drawable.mp27,
            R.drawable.mp28,
            R.drawable.mp29,
            R.drawable.mp30
    };

    private static final Integer[] moonPhaseRotatedImages = {
            R.drawable.rmp1,
            R.drawable.rmp2,
            R.drawable.rmp3,
            R.drawable.rmp4,
            R.drawable.rmp5,
            R.drawable.rmp6,
            R.drawable.rmp7,
            R.drawable.rmp8,
            R.drawable.rmp9,
            R.drawable.rmp10,
            R.drawable.rmp11,
            R.drawable.rmp12,
            R.drawable.rmp13,
            R.drawable.rmp14,
            R.drawable.rmp15,
            R.drawable.rmp16,
            R.drawable.rmp17,
            R.drawable.rmp18,
            R.drawable.rmp19,
            R.drawable.rmp20,
            R.drawable.rmp21,
            R.drawable.rmp22,
            R.drawable.rmp23,
            R.drawable.rmp24,
            R.drawable.rmp25,
            R.drawable.rmp26,
            R.drawable.rmp27,
            R.drawable.rmp28,
            R.drawable.rmp29,
            R.drawable.rmp30
    };

    private static final Integer[] moonPhaseNames = {

            R.string.moon_label_New,
            R.string.moon_label_WaxingCresceste,
            R.string.moon_label_FirstQuarter,
            R.string.moon_label_WaxingGibbous,
            R.string.moon_label_Full,
            R.string.moon_label_WaningGibbous,
            R.string.moon_label_ThirdQuarter,
            R.string.moon_label_WaningCrescente,

    };


    /**
     * The shared instance itself is returned, not a copy, so any mutation by a caller changes it
     * for everyone; the list builders clone it first. resetCurrentDay replaces it with the present
     * moment in the default time zone.
     */
    public static Calendar getCurrentDay() {
        if(currentDay == null){
            resetCurrentDay();
        }
        return currentDay;
    }

    public static void resetCurrentDay(){
        currentDay = Calendar.getInstance(java.util.TimeZone
                .getDefault());
    }


    public static void setCurrentDay(Calendar currentDay) {
        PhaseUtils.currentDay = currentDay;
    }

    private static Calendar currentDay;
}

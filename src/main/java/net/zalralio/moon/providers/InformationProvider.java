/*
 * Builds, once per process, the fixed list of Information groups that callers read through
 * getInformations. A static initializer creates each group from a title string, a description
 * string, a remote image path and a bundled drawable. It then fills the group with items made by
 * NewItem, appends it to the shared list and logs one debug line. List order is the order of the
 * adds: phases is index 0, zodiac 1, planets 2, the Perseid group 3 and ritual 10. Nothing is
 * added outside the initializer.
 */
package net.zalralio.moon.providers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.util.LogHelper;

/**
 * Helper methods for loading an instance of information.
 */
public class InformationProvider {

    /**
     * Log tag derived from this class, used for the one debug line written after each group is
     * appended.
     */
    private static final String TAG = LogHelper.makeLogTag(InformationProvider.class);

    /**
     * Shared list filled only by the static block. getInformations hands out this same instance,
     * so any change a caller makes through it is seen by every later caller.
     */
    private static final List<Information> INFORMATIONs = new ArrayList<Information>();

    /**
     * Eight upright phase images, indexed in the order the phase descriptions are added: index 0
     * goes with the new moon text and index 7 with the waning crescent text.
     */
    private static final int[] imagesMoon = new int[]{ R.drawable.mp1,R.drawable.mp6,
            R.drawable.mp9,
            R.drawable.mp12,
            R.drawable.mp16,
            R.drawable.mp20,
            R.drawable.mp23,
            R.drawable.mp27
    };

    /**
     * Rotated counterparts of imagesMoon, used instead of it when isSouthernHemisphere returns
     * true. Both arrays must keep the same length and index order, because each item reads the
     * same index from whichever array is chosen.
     */
    private static final int[] imagesRotatedMoon = new int[]{ R.drawable.rmp1,R.drawable.rmp6,
            R.drawable.rmp9,
            R.drawable.rmp12,
            R.drawable.rmp16,
            R.drawable.rmp20,
            R.drawable.rmp23,
            R.drawable.rmp27
    };

    static {
        // Phases group: one lead item followed by the eight phases from new moon to waning
        // crescent, in display order.
        Information phases = new Information(R.string.action_phases,
                R.string.phases_description,
                "gs://app-bucket.example/information/info001.jpg",
                R.drawable.info001);
        // Each group's first item passes -1 together with the group's own description string, and
        // every group below repeats this before its specific items.
        phases.add(phases.NewItem(-1, R.string.phases_description));
        // isSouthernHemisphere is read here during class initialization, which Java runs only
        // once. The upright or rotated choice is therefore fixed for the life of the process: if
        // it returns true on first use, this item keeps imagesRotatedMoon[0] even after the
        // setting changes.
        phases.add(phases.NewItem(MoonphasesApplication.isSouthernHemisphere() ? imagesRotatedMoon[0]:imagesMoon[0], R.string.moon_Description_New));
        phases.add(phases.NewItem(MoonphasesApplication.isSouthernHemisphere() ? imagesRotatedMoon[1]:imagesMoon[1], R.string.moon_Description_WaxingCresceste));
        phases.add(phases.NewItem(MoonphasesApplication.isSouthernHemisphere() ? imagesRotatedMoon[2]:imagesMoon[2], R.string.moon_Description_FirstQuarter));
        phases.add(phases.NewItem(MoonphasesApplication.isSouthernHemisphere() ? imagesRotatedMoon[3]:imagesMoon[3], R.string.moon_Description_WaxingGibbous));
        phases.add(phases.NewItem(MoonphasesApplication.isSouthernHemisphere() ? imagesRotatedMoon[4]:imagesMoon[4], R.string.moon_Description_Full));
        phases.add(phases.NewItem(MoonphasesApplication.isSouthernHemisphere() ? imagesRotatedMoon[5]:imagesMoon[5], R.string.moon_Description_WaningGibbous));
        phases.add(phases.NewItem(MoonphasesApplication.isSouthernHemisphere() ? imagesRotatedMoon[6]:imagesMoon[6], R.string.moon_Description_ThirdQuarter));
        phases.add(phases.NewItem(MoonphasesApplication.isSouthernHemisphere() ? imagesRotatedMoon[7]:imagesMoon[7], R.string.moon_Description_WaningCrescente));
        INFORMATIONs.add(phases);
        Log.d(TAG, "Phases Created");

        // Zodiac group: twelve items from Aries to Pisces, each with its own sign drawable and no
        // colour argument.
        Information zodiac = new Information( R.string.zodiac_label,
                                                R.string.zodiac_description,
                                                "gs://app-bucket.example/information/info002.jpg",
                                                R.drawable.info002);
        zodiac.add(phases.NewItem(-1, R.string.zodiac_description));
        zodiac.add(zodiac.NewItem(R.drawable.zaries,                R.string.zodiac_Description_Aries));
        zodiac.add(zodiac.NewItem(R.drawable.ztaurus,               R.string.zodiac_Description_Taurus));
        zodiac.add(zodiac.NewItem(R.drawable.zgemini,               R.string.zodiac_Description_Gemini));
        zodiac.add(zodiac.NewItem(R.drawable.zcancer,               R.string.zodiac_Description_Cancer));
        zodiac.add(zodiac.NewItem(R.drawable.zleo,                  R.string.zodiac_Description_Leo));
        zodiac.add(zodiac.NewItem(R.drawable.zvirgo,                R.string.zodiac_Description_Virgo));
        zodiac.add(zodiac.NewItem(R.drawable.zlibra,                R.string.zodiac_Description_Libra));
        zodiac.add(zodiac.NewItem(R.drawable.zscorpio,              R.string.zodiac_Description_Scorpio));
        zodiac.add(zodiac.NewItem(R.drawable.zsagittarius,          R.string.zodiac_Description_Sagittarius));
        zodiac.add(zodiac.NewItem(R.drawable.zcapricorn,            R.string.zodiac_Description_Capricorn));
        zodiac.add(zodiac.NewItem(R.drawable.zaquarius,             R.string.zodiac_Description_Aquarius));
        zodiac.add(zodiac.NewItem(R.drawable.zpisces,               R.string.zodiac_Description_Pisces));
        INFORMATIONs.add(zodiac);
        Log.d(TAG, "Zodiac Created");

        // Planets group: eight items from Mercury to Neptune. It is the only group that uses the
        // NewItem form with a third boolean argument, passing true for every planet.
        Information planets = new Information( R.string.planets_label,
                R.string.planets_description,
                "gs://app-bucket.example/information/info003.jpg",
                R.drawable.info003);
        planets.add(phases.NewItem(-1, R.string.planets_description));
        planets.add(planets.NewItem(R.drawable.planet_mercury,         R.string.planets_description_mercury, true));
        planets.add(planets.NewItem(R.drawable.planet_venus,           R.string.planets_description_venus, true));
        planets.add(planets.NewItem(R.drawable.planet_earth,           R.string.planets_description_earth, true));
        planets.add(planets.NewItem(R.drawable.planet_mars,            R.string.planets_description_mars, true));
        planets.add(planets.NewItem(R.drawable.planet_jupiter,         R.string.planets_description_jupiter, true));
        planets.add(planets.NewItem(R.drawable.planet_saturn,          R.string.planets_description_saturn, true));
        planets.add(planets.NewItem(R.drawable.planet_uranus,          R.string.planets_description_uranus, true));
        planets.add(planets.NewItem(R.drawable.planet_neptune,         R.string.planets_description_neptune, true));
        INFORMATIONs.add(planets);
        Log.d(TAG, "Planets Created");

        // The Perseid, hunting and fishing groups each hold only the lead item made from their
        // description.
        Information perseid = new Information( R.string.moon_label_Perseids,
                R.string.moon_Description_Perceids,
                "gs://app-bucket.example/information/info011.jpg",
                R.drawable.info011);
        perseid.add(perseid.NewItem(-1, R.string.moon_Description_Perceids));
        INFORMATIONs.add(perseid);
        Log.d(TAG, "Perseid Created");

        Information hunting = new Information( R.string.hunting_label,
                                                R.string.hunting_description,
                                                "gs://app-bucket.example/information/info004.jpg",
                                                R.drawable.info004);
        hunting.add(hunting.NewItem(-1, R.string.hunting_description));
        INFORMATIONs.add(hunting);
        Log.d(TAG, "Hunting Created");


        Information fishing = new Information( R.string.fishing_label,
                R.string.fishing_description,
                "gs://app-bucket.example/information/info006.jpg",
                R.drawable.info006);
        fishing.add(fishing.NewItem(-1, R.string.fishing_description));
        INFORMATIONs.add(fishing);
        Log.d(TAG, "Fishing Created");


        // Sowing group: after the lead item come four items in phase order new, waxing, full,
        // waning. All use the same drawable and differ by colour and text.
        Information sowing = new Information( R.string.sowing_label,
                R.string.sowing_description,
                "gs://app-bucket.example/information/info005.jpg",
                R.drawable.info005);
        sowing.add(phases.NewItem(-1, R.string.sowing_description));
        // Three-argument form: drawable, colour resource, description. Colours are chosen per
        // group; here new is orange, while pruning gives new green.
        sowing.add(sowing.NewItem(R.drawable.ic_sowing,        R.color.colorOrange,    R.string.sowing_description_new));
        sowing.add(sowing.NewItem(R.drawable.ic_sowing,        R.color.colorYellow,    R.string.sowing_description_waxing));
        sowing.add(sowing.NewItem(R.drawable.ic_sowing,        R.color.colorRed,       R.string.sowing_description_full));
        sowing.add(sowing.NewItem(R.drawable.ic_sowing,        R.color.colorGreen,     R.string.sowing_description_waning));
        INFORMATIONs.add(sowing);
        Log.d(TAG, "Sowing Created");

        Information pruning = new Information( R.string.pruning_label,
                R.string.pruning_description,
                "gs://app-bucket.example/information/info007.jpg",
                R.drawable.info007);
        pruning.add(phases.NewItem(-1, R.string.pruning_description));
        pruning.add(pruning.NewItem(R.drawable.ic_pruning_shears_512,         R.color.colorGreen,     R.string.pruning_description_new));
        pruning.add(pruning.NewItem(R.drawable.ic_pruning_shears_512,         R.color.colorOrange,    R.string.pruning_description_waxing));
        pruning.add(pruning.NewItem(R.drawable.ic_pruning_shears_512,         R.color.colorRed,       R.string.pruning_description_full));
        pruning.add(pruning.NewItem(R.drawable.ic_pruning_shears_512,         R.color.colorYellow,    R.string.pruning_description_waning));
        INFORMATIONs.add(pruning);
        Log.d(TAG, "Pruning Created");


        // Haircut group: same four-phase layout as sowing, with full and waning both given green.
        Information haircut = new Information( R.string.haircut_label,
                R.string.haircut_description,
                "gs://app-bucket.example/information/info008.jpg",
                R.drawable.info008);
        haircut.add(phases.NewItem(-1, R.string.haircut_description));
        haircut.add(haircut.NewItem(R.drawable.ic_haircut,    R.color.colorRed,     R.string.haircut_description_new));
        haircut.add(haircut.NewItem(R.drawable.ic_haircut,    R.color.colorYellow,  R.string.haircut_description_waxing));
        haircut.add(haircut.NewItem(R.drawable.ic_haircut,    R.color.colorGreen,   R.string.haircut_description_full));
        haircut.add(haircut.NewItem(R.drawable.ic_haircut,    R.color.colorGreen,   R.string.haircut_description_waning));
        INFORMATIONs.add(haircut);
        Log.d(TAG, "Haircut Created");


        // Diet group: only new and waxing items follow the lead, two where the other phase groups
        // have four.
        Information diet = new Information( R.string.diet_label,
                R.string.diet_description,
                "gs://app-bucket.example/information/info009.jpg",
                R.drawable.info009);
        diet.add(phases.NewItem(-1, R.string.diet_description));
        diet.add(diet.NewItem(R.drawable.ic_diet,    R.color.colorGreen,   R.string.diet_description_new));
        diet.add(diet.NewItem(R.drawable.ic_diet,    R.color.colorYellow,  R.string.diet_description_waxing));
        INFORMATIONs.add(diet);
        Log.d(TAG, "Diet Created");


        // Ritual group: four phase items whose colours alternate green and yellow from new to
        // waning.
        Information ritual = new Information( R.string.ritual_label,
                R.string.ritual_description,
                "gs://app-bucket.example/information/info010.jpg",
                R.drawable.info010);
        ritual.add(phases.NewItem(-1, R.string.ritual_description));
        ritual.add(ritual.NewItem(R.drawable.ic_action_ritual,    R.color.colorGreen,   R.string.ritual_description_new));
        ritual.add(ritual.NewItem(R.drawable.ic_action_ritual,    R.color.colorYellow,  R.string.ritual_description_waxing));
        ritual.add(ritual.NewItem(R.drawable.ic_action_ritual,    R.color.colorGreen,   R.string.ritual_description_full));
        ritual.add(ritual.NewItem(R.drawable.ic_action_ritual,    R.color.colorYellow,  R.string.ritual_description_waning));
        INFORMATIONs.add(ritual);
        Log.d(TAG, "Rituals Created");


    }

    /**
     * Returns the shared list itself, not a copy. Calling this first loads the class, and that
     * runs the static block and fixes the hemisphere choice.
     */
    public static List<Information> getInformations() {
        return INFORMATIONs;
    }

}

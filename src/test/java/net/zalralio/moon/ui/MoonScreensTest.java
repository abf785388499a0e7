/*
 * Drives MoonphasesActivity under Robolectric the way a user does: choosing screens from the
 * navigation menu, clicking views and reading the text and tints shown. Before each test the
 * location permissions are granted and a London position is stored, so rise and set times can be
 * worked out. Fragments appear only after pending transactions run, and pager pages only after
 * layout, so screen, page and laidOut force those steps before any view is read. The month grid
 * fills in later, so its tests poll with TestSupport.await rather than asserting straight away.
 * The tests also read and set the shown day through PhaseUtils.
 */
package net.zalralio.moon.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import net.zalralio.moon.MoonphasesActivity;
import net.zalralio.moon.R;
import net.zalralio.moon.TestSupport;
import net.zalralio.moon.model.Moon;
import net.zalralio.moon.model.utils.PhaseUtils;
import net.zalralio.moon.ui.calendar.CalendarMonthFragment;
import net.zalralio.moon.ui.calendar.CalendarWeekFragment;
import net.zalralio.moon.ui.calendar.MonthlyViewPhaseDayAdapter;
import net.zalralio.moon.ui.informations.InformationDetailFragment;
import net.zalralio.moon.util.StringUtils;
import net.zalralio.moon.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The moon screens as MoonphasesActivity hosts them.
 */
@RunWith(RobolectricTestRunner.class)
public class MoonScreensTest {

    /**
     * Kept so a test can recreate the activity.
     */
    private ActivityController<MoonphasesActivity> controller;
    private MoonphasesActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Done before setup, so the first screen already has a place for its sunrise text.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Utils.storeLocation(app, new LatLng(51.5074, -0.1278));
        // setup takes the activity through create, start and resume, so Home is already attached
        // when a test begins.
        controller = Robolectric.buildActivity(MoonphasesActivity.class).setup();
        activity = controller.get();
    }

    private Fragment screen() {
        // Without running pending transactions, a screen chosen from the menu would not yet be in
        // the container, and the previous fragment would be returned.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void open(int item) {
        // Calls the activity's item listener directly with the menu item, skipping the drawer
        // animation.
        activity.onNavigationItemSelected(((android.support.design.widget.NavigationView)
                activity.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    /**
     * Throws ClassCastException or NullPointerException if id is not a TextView within root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String tooltip() {
        // Reads the most recently shown dialog, so it must be called right after the click that
        // opens the tooltip.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(R.id.TooltipText)).getText().toString();
    }

    private static String dayOf(Calendar c) {
        return StringUtils.formatDateWithName(c.getTime());
    }

    /** The calendar's pager makes its pages when it is laid out. */
    private static <T extends Fragment> T page(Fragment calendar, Class<T> type) {
        // The pager creates its child fragments only once laid out. AssertionError names the
        // wanted page when no child matches.
        layout(calendar.getView());
        for (Fragment f : calendar.getChildFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError(type.getSimpleName());
    }

    private static void layout(View view) {
        // An exact 1080 by 1920 size, so that the pager and lists measure the same way on every
        // run.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The month grid of the Calendar screen, once its month is shown. */
    private RecyclerView monthGrid() {
        open(R.id.nav_calendar);
        RecyclerView grid = (RecyclerView) page(screen(), CalendarMonthFragment.class).getView().findViewById(R.id.recyclerDayPhaseItem);
        // The adapter is set after the month's work finishes, so the grid is returned only once
        // one is attached.
        TestSupport.await(() -> grid.getAdapter() != null);
        return grid;
    }

    private static RecyclerView.ViewHolder laidOut(RecyclerView list, int position) {
        // A RecyclerView creates view holders only during layout. The result is null for a
        // position outside the laid-out area.
        layout(list);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void homeShowsTheDayAndMovesThroughDays() {
        View home = screen().getView();
        Moon today = PhaseUtils.getCurrentMoon();
        assertEquals(activity.getString(today.getPhaseName()), text(home, R.id.tvMoonPhaseName));
        // The percentage is only required to appear followed by "%", not to be the whole text.
        assertTrue(text(home, R.id.tv_MoonIluminationPercentage).contains(today.getPercentage() + "%"));
        assertEquals(StringUtils.formatDateWithName(today.getNextFull()), text(home, R.id.tv_NextFull));
        assertEquals(String.format(activity.getString(R.string.sowing_title), activity.getString(today.getSowingName())),
                text(home, R.id.tv_SowningText));
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(activity, today.getDietColor()), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) home.findViewById(R.id.iv_DietImage)).getColorFilter());
        assertEquals(String.format(activity.getString(R.string.moon_sunRise_Title), today.getSunRise()),
                text(home, R.id.tv_SunriseText));
        // With the London location stored, sunrise must be a real time and not the placeholder.
        assertTrue(today.getSunRise().matches("\\d\\d:\\d\\d"));

        // Tracks the expected date: next gives today + 1, then two previous clicks give today − 1.
        // A long click then returns to today.
        Calendar day = Calendar.getInstance();
        home.findViewById(R.id.ivMoonPhaseNext).performClick();
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(dayOf(day), text(home, R.id.tvMoonPhaseDate));
        home.findViewById(R.id.ivMoonPhasePrevious).performClick();
        home.findViewById(R.id.ivMoonPhasePrevious).performClick();
        day.add(Calendar.DAY_OF_MONTH, -2);
        assertEquals(dayOf(day), text(home, R.id.tvMoonPhaseDate));
        home.findViewById(R.id.tvMoonPhaseContainer).performLongClick();
        assertEquals(dayOf(Calendar.getInstance()), text(home, R.id.tvMoonPhaseDate));

        // The picker moves Home to 2018-07-27, a total eclipse of the moon.
        home.findViewById(R.id.tvMoonPhaseContainer).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The picker is found by its tag after the click's transaction has run.
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("_DATE_PICKER_KEY");
        picker.onDayOfMonthSelected(2018, Calendar.JULY, 27);
        // Selecting the day alone changes nothing; the done button delivers the date to Home.
        picker.getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        assertEquals(activity.getString(R.string.moon_label_Red), text(home, R.id.tvMoonPhaseName));
        assertEquals(View.VISIBLE, home.findViewById(R.id.moonCardEvent).getVisibility());
        assertEquals(activity.getString(R.string.eclipse_label_total), text(home, R.id.tvEventEclipseName));

        home.findViewById(R.id.tvMoonPhaseName).performClick();
        assertEquals(activity.getString(R.string.moon_Description_Red), tooltip());
        home.findViewById(R.id.moonCardExtra).performClick();
        // The ritual text comes from PhaseUtils.getCurrentMoon, so the date chosen in the picker
        // must also have become the current moon.
        assertTrue(tooltip().contains(PhaseUtils.getCurrentMoon().getRitualDescription(activity)));

        // 2023-06-21 is the summer solstice.
        Calendar solstice = Calendar.getInstance();
        // Only the date is changed, and the time of day is kept. Setting the 22nd and clicking
        // previous makes Home render the 21st.
        solstice.set(2023, Calendar.JUNE, 22);
        PhaseUtils.setCurrentDay(solstice);
        home.findViewById(R.id.ivMoonPhasePrevious).performClick();
        // The solstice info icon appears only on that day, and its tooltip names the summer
        // solstice.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_SolsticioInfo).getVisibility());
        home.findViewById(R.id.iv_SolsticioInfo).performClick();
        assertEquals(activity.getString(R.string.text_solstice_summer), tooltip());
    }

    @Test
    public void calendarMonthShowsTheMonthAndOpensADay() {
        RecyclerView grid = monthGrid();
        View view = page(screen(), CalendarMonthFragment.class).getView();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Counts the blank cells before day 1 when weeks start on Monday. DAY_OF_WEEK runs from
        // Sunday = 1 to Saturday = 7, so Monday gives 0 and Sunday gives 6. Example: a month
        // starting on Wednesday (4) gives (4 + 5) % 7 = 2 blanks.
        int mondayPadding = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // The grid holds blanks plus days. For example, a 31-day month starting on Wednesday has
        // 33 items.
        assertEquals(first.getActualMaximum(Calendar.DAY_OF_MONTH) + mondayPadding, grid.getAdapter().getItemCount());
        assertEquals(StringUtils.getWeekDaysShort()[Calendar.MONDAY],
                ((GridView) view.findViewById(R.id.GridDaysLabels)).getAdapter().getItem(0));

        // Nine view modes; the chosen one is highlighted and tints the days.
        PorterDuffColorFilter accent = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        // The loop ends on hunting, so after it the day cells must be tinted with each day's
        // hunting colour.
        int[] modes = {R.id.navDiet, R.id.navRitual, R.id.navHaircut, R.id.navFishing, R.id.navPruning,
                R.id.navSowing, R.id.navZodiac, R.id.navPhases, R.id.navHunting};
        for (int mode : modes) {
            ImageView button = (ImageView) view.findViewById(mode);
            button.performClick();
            // The highlight is polled for rather than asserted at once, so each mode is confirmed
            // before the next click.
            TestSupport.await(() -> accent.equals(button.getColorFilter()));
        }
        // The cell at index mondayPadding is day 1 of the month.
        ImageView dayOne = (ImageView) laidOut(grid, mondayPadding).itemView.findViewById(R.id.ivMonthItemImage);
        Moon moonOne = PhaseUtils.getDay(first);
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(activity, moonOne.getHuntingColor()),
                PorterDuff.Mode.SRC_ATOP), dayOne.getColorFilter());

        // Sunday first: the labels and the days move together.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("pref_week_on_monday_enabled", false).commit();
        // Each month is awaited before the next tap: a month's task reads the day when it runs.
        Calendar next = (Calendar) first.clone();
        next.add(Calendar.MONTH, 1);
        view.findViewById(R.id.ibNextMonth).performClick();
        // Waiting for the header here keeps the two month changes from overlapping.
        TestSupport.await(() -> StringUtils.getMonths(next.get(Calendar.MONTH)).equals(text(view, R.id.tvCurrentMonth)));
        view.findViewById(R.id.ibPreviousMonth).performClick();
        // With Sunday first there is one more blank cell, modulo 7, which equals DAY_OF_WEEK − 1.
        // Example: a month starting on Wednesday gives (2 + 1) % 7 = 3 = 4 − 1, and a Sunday start
        // gives (6 + 1) % 7 = 0.
        TestSupport.await(() -> grid.getAdapter().getItemCount()
                == first.getActualMaximum(Calendar.DAY_OF_MONTH) + (mondayPadding + 1) % 7);
        assertEquals(StringUtils.getWeekDaysShort()[Calendar.SUNDAY],
                ((GridView) view.findViewById(R.id.GridDaysLabels)).getAdapter().getItem(0));

        view.findViewById(R.id.ibNextMonth).performClick();
        TestSupport.await(() -> StringUtils.getMonths(next.get(Calendar.MONTH)).equals(text(view, R.id.tvCurrentMonth)));

        // With Sunday first, day 1 of next month sits at its DAY_OF_WEEK − 1.
        laidOut(grid, next.get(Calendar.DAY_OF_WEEK) - 1).itemView.performClick();
        assertTrue(screen() instanceof HomeFragment);
        assertEquals(1, PhaseUtils.getCurrentDay().get(Calendar.DAY_OF_MONTH));
        assertEquals(next.get(Calendar.MONTH), PhaseUtils.getCurrentDay().get(Calendar.MONTH));
        // Clicking a cell opens Home on that day and makes it the current day.
        assertEquals(dayOf(PhaseUtils.getCurrentDay()), text(screen().getView(), R.id.tvMoonPhaseDate));
    }

    @Test
    public void aMonthCellShowsOnlyTheDayItIsBoundTo() {
        Calendar day = Calendar.getInstance();
        // Moves day forward until isInNewPhase is false, so plain is drawn without any new-phase
        // marking.
        Moon today = PhaseUtils.getDay(day);
        Moon plain;
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
            plain = PhaseUtils.getDay(day);
        } while (plain.isInNewPhase());
        // Items are today, the plain day, and a Moon built directly from a Calendar, which the
        // cell must show as an empty placeholder.
        MonthlyViewPhaseDayAdapter adapter = new MonthlyViewPhaseDayAdapter(activity, new ArrayList<>(Arrays.asList(today, plain, new Moon(day))));
        FrameLayout grid = new FrameLayout(activity);
        MonthlyViewPhaseDayAdapter.ViewHolder first = adapter.onCreateViewHolder(grid, 0);
        // A holder bound only to plain gives the look the recycled cell must match.
        adapter.bindViewHolder(first, 1);
        View fresh = first.itemView;
        MonthlyViewPhaseDayAdapter.ViewHolder cell = adapter.onCreateViewHolder(grid, 0);
        TextView number = (TextView) cell.itemView.findViewById(R.id.tvMonthItemText);

        // Today's accent, size and bold go with today.
        adapter.bindViewHolder(cell, 0);
        adapter.bindViewHolder(cell, 1);
        TextView plainNumber = (TextView) fresh.findViewById(R.id.tvMonthItemText);
        assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), number.getText().toString());
        assertEquals(plainNumber.getCurrentTextColor(), number.getCurrentTextColor());
        assertEquals(plainNumber.getTextSize(), number.getTextSize(), 0);
        assertEquals(plainNumber.getTypeface(), number.getTypeface());

        // A placeholder shows no day, and the next day gets its card back.
        adapter.bindViewHolder(cell, 2);
        assertEquals("", number.getText().toString());
        adapter.bindViewHolder(cell, 1);
        // Background classes are compared because each holder gets its own drawable instance.
        assertEquals(fresh.getBackground().getClass(), cell.itemView.getBackground().getClass());
    }

    /** The distance Home shows for a day, reached from the next day as a user does. */
    private long distanceOn(int year, int month, int day) {
        Calendar next = Calendar.getInstance();
        // The Calendar is lenient, so the day after the 31st rolls into the next month. The time
        // of day is kept.
        next.set(year, month, day + 1);
        PhaseUtils.setCurrentDay(next);
        View home = screen().getView();
        // Clicking previous is what makes Home redraw on the requested day.
        home.findViewById(R.id.ivMoonPhasePrevious).performClick();
        // Every non-digit is stripped, so a text such as "369,123 km" gives 369123.
        return Long.parseLong(text(home, R.id.tv_MoonDistance).replaceAll("\\D", ""));
    }

    @Test
    public void homeShowsTheDistanceOfTheDayShown() {
        // 2024-10-17 is a full moon near perigee; 2024-10-02, the annular eclipse, is near apogee.
        assertTrue(distanceOn(2024, Calendar.OCTOBER, 17) < 370000);
        assertTrue(distanceOn(2024, Calendar.OCTOBER, 2) > 400000);
    }

    @Test
    public void aMonthSeenBeforeTheMainScreenIsRecreatedOpensItsDayAfter() {
        monthGrid();
        // The month is shown once, then the activity is recreated and the grid is fetched again
        // from the new instance.
        activity = controller.recreate().get();
        RecyclerView grid = monthGrid();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Day 1 is looked up at its Monday-first position, so a click must still open Home on that
        // day after recreation.
        laidOut(grid, (first.get(Calendar.DAY_OF_WEEK) + 5) % 7).itemView.performClick();
        assertTrue(screen() instanceof HomeFragment);
        assertEquals(dayOf(first), text(screen().getView(), R.id.tvMoonPhaseDate));
    }

    @Test
    public void weekStartChangedAwayFromTheCalendarLaysOutTheMonthAnew() {
        monthGrid();
        open(R.id.nav_home);
        assertTrue(screen() instanceof HomeFragment);
        // Changed while Home is showing. When the calendar opens again, the month must use
        // Sunday-first blanks, DAY_OF_WEEK − 1.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("pref_week_on_monday_enabled", false).commit();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(first.getActualMaximum(Calendar.DAY_OF_MONTH) + first.get(Calendar.DAY_OF_WEEK) - 1,
                monthGrid().getAdapter().getItemCount());
    }

    @Test
    public void calendarWeekShowsSevenDaysAndOpensADay() {
        open(R.id.nav_calendar);
        CalendarWeekFragment week = page(screen(), CalendarWeekFragment.class);
        View view = week.getView();
        RecyclerView list = (RecyclerView) view.findViewById(android.R.id.list);
        // Always seven rows. The header shows the first row's date, which is today before any
        // navigation.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(StringUtils.formatDate(Calendar.getInstance()), text(view, R.id.tvCurrentMonth));

        // The next arrow moves the week forward by seven days.
        view.findViewById(R.id.ibNextMonth).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 7);
        assertEquals(StringUtils.formatDate(day), text(view, R.id.tvCurrentMonth));
        // Row 2 is two days after the header's date, so today + 9.
        View row = laidOut(list, 2).itemView;
        day.add(Calendar.DAY_OF_MONTH, 2);
        Moon moon = PhaseUtils.getDay((Calendar) day.clone());
        assertEquals(activity.getString(moon.getHuntingName()), text(row, R.id.widgetTVHunting));
        assertEquals(StringUtils.formatDate(day), text(row, R.id.textViewDay));

        // Clicking the row opens Home on that row's date.
        row.performClick();
        assertTrue(screen() instanceof HomeFragment);
        assertEquals(dayOf(day), text(screen().getView(), R.id.tvMoonPhaseDate));
    }

    @Test
    public void informationListOpensEachArticle() {
        open(R.id.nav_information);
        ListFragment list = (ListFragment) screen();
        int count = list.getListAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // Reopened on every pass, because clicking an item replaces the list with the article.
            open(R.id.nav_information);
            list = (ListFragment) screen();
            // No view is passed; the position and id are both i.
            list.getListView().performItemClick(null, i, i);
            Fragment detail = screen();
            assertTrue(detail instanceof InformationDetailFragment);
            LinearLayout items = (LinearLayout) detail.getView().findViewById(R.id.detailsDescriptionContainer);
            // Every article must show at least one item.
            assertTrue(items.getChildCount() > 0);
        }
    }
}

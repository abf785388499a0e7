/*
 * Shows one month of moon data as a seven-column grid. Header controls step, pick or reset the
 * month, and a row of icons chooses what each day cell shows. Every navigation action changes the
 * shared current day in PhaseUtils and then calls forceUpdateCurrentPhase, which sets the static
 * mustUpdateView flag and runs updateCurrentPhase. When the flag is set, that method starts an
 * AsyncTask that shows a progress dialog, takes the month's day adapter from monthsCache or builds
 * and caches it, installs it in the RecyclerView, refreshes the headers and clears the flag.
 * Preference changes only set the flag, so the redraw comes with the next onResume or forced
 * update.
 */
package net.zalralio.moon.ui.calendar;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.model.utils.PhaseUtils;
import net.zalralio.moon.ui.util.ProgressDialogFragment;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.StringUtils;

public class CalendarMonthFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, CalendarDatePickerDialogFragment.OnDateSetListener {
    private static final String TAG = LogHelper.makeLogTag(CalendarMonthFragment.class);
    /**
     * Static, so it is shared by every instance. Keys are "year:month" with the 0-based Calendar
     * month, so January of any year ends in ":0". A new fragment and a week-start preference change
     * empty it, so a cached month never outlives the activity it was built for.
     */
    private static final TreeMap<String, MonthlyViewPhaseDayAdapter> monthsCache = new TreeMap<>();
    /**
     * Static, so it is shared across instances. onViewCreated, forced updates and preference
     * changes set it, and only the task's onPostExecute clears it. While it is false,
     * updateCurrentPhase does nothing.
     */
    private static boolean mustUpdateView = false;
    /**
     * Selects what the day cells show. markAllNavigationViewAsUnchecked indexes
     * calendarViewsNavigation by currentShow.ordinal(), so onCreateView must add the icons in the
     * enum's declaration order.
     */
    private PhaseUtils.CalendarShow currentShow = PhaseUtils.CalendarShow.PHASES;
    private List<ImageView> calendarViewsNavigation = new ArrayList<>();
    private TextView ivCurrentMonth;
    private TextView ivYear;
    private AsyncTask<Void, Void, MonthlyViewPhaseDayAdapter> updatePhaseTask;
    private GridView gridItemDayLabels;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager recyclerViewLayoutManager;

    public CalendarMonthFragment() {
        monthsCache.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar_month, container, false);

        gridItemDayLabels = (GridView) rootView.findViewById(R.id.GridDaysLabels);

        ImageView ibNext = (ImageView) rootView.findViewById(R.id.ibNextMonth);
        ibNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNextMonth();
            }
        });

        ImageView ibPrevious = (ImageView) rootView.findViewById(R.id.ibPreviousMonth);
        ibPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performPreviousMonth();
            }
        });

        // One tap listener and one long-press listener are shared by the month and year labels. A
        // tap opens the date picker and a long press jumps back to today.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker();
            }
        };

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                performResetMonth();
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        };

        ivYear = (TextView) rootView.findViewById(R.id.tvYear);
        ivYear.setOnClickListener(clickListener);
        ivYear.setOnLongClickListener(longClickListener);

        ivCurrentMonth = (TextView) rootView.findViewById(R.id.tvCurrentMonth);
        ivCurrentMonth.setOnClickListener(clickListener);
        ivCurrentMonth.setOnLongClickListener(longClickListener);

        // Seven columns, one per weekday, matching the seven-span GridLayoutManager of the day
        // grid so the labels line up with the cells.
        gridItemDayLabels.setNumColumns(7);

        gridItemDayLabels.setAdapter(new MonthlyViewPhaseLabelAdapter(getActivity()));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerDayPhaseItem);
        recyclerViewLayoutManager = new GridLayoutManager(getContext(), 7); // 7 for columns
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        // Each icon is appended to calendarViewsNavigation in turn, and its listener switches
        // currentShow; see currentShow for why this order matters.
        ImageView navPhases = (ImageView) rootView.findViewById(R.id.navPhases);
        calendarViewsNavigation.add(navPhases);
        navPhases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCurrentPhase(PhaseUtils.CalendarShow.PHASES);
            }
        });

        ImageView zodiacPhases = (ImageView) rootView.findViewById(R.id.navZodiac);
        calendarViewsNavigation.add(zodiacPhases);
        zodiacPhases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCurrentPhase(PhaseUtils.CalendarShow.ZODIAC);
            }
        });

        ImageView sowingPhases = (ImageView) rootView.findViewById(R.id.navSowing);
        calendarViewsNavigation.add(sowingPhases);
        sowingPhases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCurrentPhase(PhaseUtils.CalendarShow.SOWING);
            }
        });

        ImageView pruningPhases = (ImageView) rootView.findViewById(R.id.navPruning);
        calendarViewsNavigation.add(pruningPhases);
        pruningPhases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCurrentPhase(PhaseUtils.CalendarShow.PRUNING);
            }
        });

        ImageView fishingPhases = (ImageView) rootView.findViewById(R.id.navFishing);
        calendarViewsNavigation.add(fishingPhases);
        fishingPhases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCurrentPhase(PhaseUtils.CalendarShow.FISHING);
            }
        });

        ImageView huntingPhases = (ImageView) rootView.findViewById(R.id.navHunting);
        calendarViewsNavigation.add(huntingPhases);
        huntingPhases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCurrentPhase(PhaseUtils.CalendarShow.HUNTING);
            }
        });

        ImageView haircutPhases = (ImageView) rootView.findViewById(R.id.navHaircut);
        calendarViewsNavigation.add(haircutPhases);
        haircutPhases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCurrentPhase(PhaseUtils.CalendarShow.HAIRCUT);
            }
        });

        ImageView ritualPhases = (ImageView) rootView.findViewById(R.id.navRitual);
        calendarViewsNavigation.add(ritualPhases);
        ritualPhases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCurrentPhase(PhaseUtils.CalendarShow.RITUAL);
            }
        });

        ImageView dietPhases = (ImageView) rootView.findViewById(R.id.navDiet);
        calendarViewsNavigation.add(dietPhases);
        dietPhases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCurrentPhase(PhaseUtils.CalendarShow.DIET);
            }
        });

        return rootView;
    }

    private void openDatePicker() {
        // Preselects the day currently shown, not today, so the picker opens on the month being
        // viewed.
        Calendar instance = PhaseUtils.getCurrentDay();
        int year = instance.get(Calendar.YEAR);
        int monthOfYear = instance.get(Calendar.MONTH);
        int dayOfMonth = instance.get(Calendar.DAY_OF_MONTH);

        CalendarDatePickerDialogFragment rtpd = new CalendarDatePickerDialogFragment()
                .setOnDateSetListener(this)
                .setPreselectedDate(year, monthOfYear, dayOfMonth)
                .setDoneText(getString(R.string.dialog_option_acept))
                .setCancelText(getString(R.string.dialog_option_cancel));
        // onDateSet checks this tag again, so only a picker shown under it changes the month.
        rtpd.show(getFragmentManager(), "_DATE_PICKER_KEY");
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        if ("_DATE_PICKER_KEY".equals(dialog.getTag())) {
            setCurrent(year, monthOfYear, dayOfMonth);
        }
    }

    private void setCurrent(int year, int monthOfYear, int dayOfMonth) {
        // Starts from now, so the time of day stays at the current time. Only year, month and day
        // are replaced before the Calendar becomes the shared current day.
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.YEAR, year);
        instance.set(Calendar.MONTH, monthOfYear);
        instance.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        PhaseUtils.setCurrentDay(instance);
        forceUpdateCurrentPhase();
    }

    private void performResetMonth() {
        // Mutates the shared Calendar in place rather than replacing it, then forces a reload.
        PhaseUtils.getCurrentDay().setTime(new Date());
        forceUpdateCurrentPhase();
    }


    private void performPreviousMonth() {
        // Calendar.add clamps the day to the target month's length. For example, 31 March 2024
        // minus one month gives 29 February 2024. Only month and year feed the cache key, so the
        // clamped day does not affect which month is loaded.
        PhaseUtils.getCurrentDay().add(Calendar.MONTH, -1);
        forceUpdateCurrentPhase();
    }

    private void performNextMonth() {
        PhaseUtils.getCurrentDay().add(Calendar.MONTH, 1);
        forceUpdateCurrentPhase();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pairs with the unregister in onDestroy. Setting the flag makes the following onResume
        // load the month.
        MoonphasesApplication.registerOnSharedPreferenceChangeListener(this);
        mustUpdateView = true;
    }

    /**
     * Sets the flag first, because updateCurrentPhase returns without doing anything while it is
     * false.
     */
    private void forceUpdateCurrentPhase() {
        mustUpdateView = true;
        updateCurrentPhase();
    }

    /**
     * Reloads only when the selection actually changes, so tapping the icon that is already
     * selected does nothing.
     */
    private void updateCurrentPhase(PhaseUtils.CalendarShow phase) {
        PhaseUtils.CalendarShow old = currentShow;
        currentShow = phase;
        if (old != phase) {
            forceUpdateCurrentPhase();
        }
    }

    /**
     * Tints every icon with the text colour, then tints the one at currentShow's ordinal with the
     * accent colour, so exactly one icon appears selected.
     */
    private void markAllNavigationViewAsUnchecked() {
        for (ImageView i : calendarViewsNavigation) {
            i.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorText));
        }
        ImageView imageView = calendarViewsNavigation.get(currentShow.ordinal());
        imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only if the flag is set, for example after onViewCreated or after a preference
        // change while the fragment was paused.
        updateCurrentPhase();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skipped while getView() is null, which is the case when the hint arrives before
        // onCreateView. The load then happens in onResume because onViewCreated sets the flag.
        if (isVisibleToUser && getView() != null) {
            forceUpdateCurrentPhase();
        }
    }

    @Override
    public void onDestroy() {
        MoonphasesApplication.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    private void updateCurrentPhase() {
        if (mustUpdateView) {
            // The weekday header adapter is recreated on every load, together with the day grid.
            gridItemDayLabels.setAdapter(new MonthlyViewPhaseLabelAdapter(getActivity()));
            updatePhaseTask = new AsyncTask<Void, Void, MonthlyViewPhaseDayAdapter>() {
                @Override
                protected void onPreExecute() {
                    showProgress();
                    super.onPreExecute();
                }

                @Override
                protected MonthlyViewPhaseDayAdapter doInBackground(Void... voids) {
                    // Runs off the main thread. On a cache miss this is where the month's adapter
                    // is built.
                    return getData();
                }

                @Override
                protected void onPostExecute(MonthlyViewPhaseDayAdapter data) {
                    showCurrentData(getData());
                    // Cleared only after the grid has been set. Later calls to updateCurrentPhase
                    // then do nothing until some action sets the flag again.
                    mustUpdateView = false;
                    dismissProgress();
                    super.onPostExecute(data);
                }
            };
            updatePhaseTask.execute();
        }
    }

    public void showProgress() {
        ProgressDialogFragment f = ProgressDialogFragment.getInstance();
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where commit would throw.
        getFragmentManager().beginTransaction().add(f, "PROGRESS_DIALOG_ID").commitAllowingStateLoss();
    }

    public void dismissProgress() {
        // The task can finish after the fragment is detached. Each step therefore checks that the
        // fragment is still attached, the manager exists and the dialog is still present before
        // removing it.
        if (isAdded()) {
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                ProgressDialogFragment f = (ProgressDialogFragment) manager.findFragmentByTag("PROGRESS_DIALOG_ID");
                if (f != null) {
                    getFragmentManager()
                            .beginTransaction()
                            .remove(f)
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    private MonthlyViewPhaseDayAdapter getData() {
        final MonthlyViewPhaseDayAdapter monthAdapter;
        // Only month and year go into the key. For example, 15 March 2024 gives "2024:2", the same
        // key as every other day of that month.
        final int selectedMonth = PhaseUtils.getCurrentDay().get(Calendar.MONTH);
        final int selectedYear = PhaseUtils.getCurrentDay().get(Calendar.YEAR);
        final String key = selectedYear + ":" + selectedMonth;

        if (monthsCache.containsKey(key)) {
            monthAdapter = monthsCache.get(key);
            // A cached adapter is switched to the current display mode, since it may have been
            // built while another mode was selected.
            monthAdapter.show(currentShow);
        } else {
            // On a miss, a new adapter is built for the month from PhaseUtils and stored under the
            // key for later visits.
            monthAdapter = new MonthlyViewPhaseDayAdapter(getActivity(), PhaseUtils.getAMonthFromCurrent(), currentShow);
            monthsCache.put(key, monthAdapter);
        }
        return monthAdapter;
    }

    // True if the given date falls in the current month and year
    private boolean isThisMonth(final Calendar compare) {
        final Calendar now = Calendar.getInstance();
        return (now.get(Calendar.MONTH) == compare.get(Calendar.MONTH) && now.get(Calendar.YEAR) == compare.get(Calendar.YEAR));
    }

    private void showCurrentData(MonthlyViewPhaseDayAdapter monthAdapter) {
        // Nothing is drawn while the fragment is not visible. onPostExecute still clears the flag
        // afterwards.
        if (isVisible()) {
            recyclerView.setAdapter(monthAdapter);
            markAllNavigationViewAsUnchecked();
            // The month label gets the accent colour only when the shown month and year are the
            // real current ones.
            if (isThisMonth(PhaseUtils.getCurrentDay())) {
                ivCurrentMonth.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                ivCurrentMonth.setTextColor(getResources().getColor(R.color.colorText));
            }
            ivCurrentMonth.setText(StringUtils.getMonths(PhaseUtils.getCurrentDay().get(Calendar.MONTH)));
            ivYear.setText(String.valueOf(PhaseUtils.getCurrentDay().get(Calendar.YEAR)));
            System.gc();
        } else {
            Log.d(TAG, "Monthly View is not Visible");
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only flags the redraw. The reload itself happens on the next onResume or forced update,
        // and it rebuilds every month because the cache is emptied.
        if (key.equals("pref_week_on_monday_enabled")) {
            monthsCache.clear();
            mustUpdateView = true;

        } else if (key.equals("pref_southern_enable")) {
            // This preference triggers a reload only while phases are shown. Other modes are left
            // as they are, and the cache is kept.
            if (currentShow == PhaseUtils.CalendarShow.PHASES) {
                mustUpdateView = true;
            }
        }
    }
}

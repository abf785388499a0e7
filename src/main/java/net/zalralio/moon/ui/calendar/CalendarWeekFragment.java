/*
 * Shows one week of Moon entries in a list, as returned by PhaseUtils.getAWeekFromCurrent(), with
 * the dates of the first and seventh entries in two header labels. The next and previous buttons
 * move the Calendar from PhaseUtils.getCurrentDay() by seven days, and a long press on either
 * header label sets it to now. Each of these ends in forceUpdateCurrentPhase, as do onResume and
 * setUserVisibleHint when the page becomes visible after its view exists. That method rebuilds the
 * adapter from scratch. Tapping a row stores that row's day through PhaseUtils.setCurrentDay and
 * asks the hosting MoonphasesActivity to show its daily view, so the day being viewed is state
 * shared through PhaseUtils.
 */
package net.zalralio.moon.ui.calendar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.zalralio.moon.MoonphasesActivity;
import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.ad.AdMobFragment;
import net.zalralio.moon.model.Moon;
import net.zalralio.moon.model.utils.PhaseUtils;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.StringUtils;

public class CalendarWeekFragment extends AdMobFragment {
    private static final String TAG = LogHelper.makeLogTag(CalendarWeekFragment.class);

    private AdView mAdView;

    private DayRecyclerView mRecyclerView;
    private DayAdapter mAdapter;

    /**
     * ivFrom shows the first entry's date and is tinted with the accent colour when that entry is
     * today; ivTo shows the seventh entry's date.
     */
    private TextView ivFrom;
    private TextView ivTo;
    private boolean mItemClicked;
    private int mImageSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_calendar_week, container, false);

        // These buttons step by a whole week; see performNextWeek and performPreviousWeek.
        ImageView ibNext = (ImageView) rootView.findViewById(R.id.ibNextMonth);
        ibNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performNextWeek();
            }
        });
        ImageView ibPrevious = (ImageView) rootView.findViewById(R.id.ibPreviousMonth);
        ibPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performPreviousWeek();
            }
        });

        // Both header labels share this listener, so a long press on either resets to the current
        // date; returning true consumes the event so no ordinary click follows it.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                performResetWeek();
                return true;
            }
        };
        // The tvYear view holds the last date of the week and tvCurrentMonth, below, holds the
        // first.
        ivTo = (TextView) rootView.findViewById(R.id.tvYear);
        ivTo.setOnLongClickListener(longClickListener);

        ivFrom = (TextView) rootView.findViewById(R.id.tvCurrentMonth);
        ivFrom.setOnLongClickListener(longClickListener);

        mRecyclerView = (DayRecyclerView) rootView.findViewById(android.R.id.list);
        mRecyclerView.setEmptyView(rootView.findViewById(android.R.id.empty));
        // Declares that adapter contents never change the list's own size, so RecyclerView can
        // skip relayout of the list itself when rows change.
        mRecyclerView.setHasFixedSize(true);

        return rootView;
    }

    /**
     * The reset takes effect only through the Calendar object that PhaseUtils.getCurrentDay()
     * returns, because its time is set in place and not passed back.
     */
    private void performResetWeek() {
        PhaseUtils.getCurrentDay().setTime(new Date());
        forceUpdateCurrentPhase();
    }

    /**
     * Each call builds a fresh DayAdapter and replaces any previous one, so every navigation
     * rebinds all rows. It needs onCreateView to have run, because it uses mRecyclerView, ivFrom
     * and ivTo.
     */
    private void forceUpdateCurrentPhase() {
        List<Moon> events = PhaseUtils.getAWeekFromCurrent();

        mAdapter = new DayAdapter(getActivity(), events);
        mRecyclerView.setAdapter(mAdapter);

        // Entries 0 and 6 are the first and seventh days. With fewer than seven entries the
        // IndexOutOfBoundsException silently ends this block, so ivFrom may already hold the new
        // first date while ivTo keeps the previous one.
        try {
            Moon itemFrom = events.get(0);
            ivFrom.setText(StringUtils.formatDate(itemFrom.getPhaseDate()));
            Moon itemTo = events.get(6);
            ivTo.setText(StringUtils.formatDate(itemTo.getPhaseDate()));

            // Only the start label reflects today; ivTo keeps its layout colour.
            if (itemFrom.isToday()) {
                ivFrom.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                ivFrom.setTextColor(getResources().getColor(R.color.colorText));
            }
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * Calendar.add rolls over month and year boundaries, e.g. going back 7 from day 3 of a month
     * lands on day 24 of a 31-day previous month.
     */
    private void performPreviousWeek() {
        PhaseUtils.getCurrentDay().add(Calendar.DAY_OF_YEAR, -7);
        forceUpdateCurrentPhase();
    }

    /**
     * Refreshes only on becoming visible once getView() is non-null. Before onCreateView has run,
     * the fields that forceUpdateCurrentPhase uses are still unset.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && getView() != null) {
            forceUpdateCurrentPhase();
        }
    }

    /**
     * For example, adding 7 to day 28 of a 31-day month gives day 4 of the next month.
     */
    private void performNextWeek() {
        PhaseUtils.getCurrentDay().add(Calendar.DAY_OF_YEAR, 7);
        forceUpdateCurrentPhase();
    }

    /**
     * Reloading on every resume makes the week follow any change to the shared day made while this
     * fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        mItemClicked = false;
        forceUpdateCurrentPhase();
    }


    /* package local */
    interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Looks up every view of an item_day row once, at creation, so binding does not search the
     * view tree again; the whole row is the click target.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTitleTextView;
        TextView mDayTextView;
        TextView mDescriptionTextView;
        ImageView mImageView;
        ItemClickListener mItemClickListener;
        TextView widgetTVHunting;
        ImageView widgetiVHunting;

        TextView widgetTVFishing;
        ImageView widgetiVFishing;

        TextView widgetTVHaircut;
        ImageView widgetiVHaircut;

        TextView widgetTVSowing;
        ImageView widgetiVSowing;

        TextView widgetTVPruning;
        ImageView widgetiVPruning;

        TextView widgetTVRitual;
        ImageView widgetiVRitual;

        TextView widgetTVDiet;
        ImageView widgetiVDiet;

        public ViewHolder(View view, ItemClickListener itemClickListener) {
            super(view);
            mTitleTextView = (TextView) view.findViewById(android.R.id.text1);
            mDayTextView = (TextView) view.findViewById(R.id.textViewDay);
            mDescriptionTextView = (TextView) view.findViewById(android.R.id.text2);
            mImageView = (ImageView) view.findViewById(android.R.id.icon);
            mItemClickListener = itemClickListener;
            view.setOnClickListener(this);

            widgetTVHunting = (TextView) view.findViewById(R.id.widgetTVHunting);
            widgetiVHunting = (ImageView) view.findViewById(R.id.widgetiVHunting);

            widgetTVFishing = (TextView) view.findViewById(R.id.widgetTVFishing);
            widgetiVFishing = (ImageView) view.findViewById(R.id.widgetiVFishing);
            widgetTVHaircut = (TextView) view.findViewById(R.id.widgetTVHaircut);
            widgetiVHaircut = (ImageView) view.findViewById(R.id.widgetiVHaircut);
            widgetTVSowing = (TextView) view.findViewById(R.id.widgetTVSowing);
            widgetiVSowing = (ImageView) view.findViewById(R.id.widgetiVSowing);
            widgetTVPruning = (TextView) view.findViewById(R.id.widgetTVPruning);
            widgetiVPruning = (ImageView) view.findViewById(R.id.widgetiVPruning);
            widgetTVRitual = (TextView) view.findViewById(R.id.widgetTVRitual);
            widgetiVRitual = (ImageView) view.findViewById(R.id.widgetiVRitual);
            widgetTVDiet = (TextView) view.findViewById(R.id.widgetTVDiet);
            widgetiVDiet = (ImageView) view.findViewById(R.id.widgetiVDiet);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position in the adapter, not the one it
            // was bound at.
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Inner, non-static class, so binding can use the fragment's getResources, getString and
     * getContext. It keeps a reference to the list it receives rather than a copy.
     */
    private class DayAdapter extends RecyclerView.Adapter<ViewHolder> implements ItemClickListener {
        private Context mContext;
        public List<Moon> mEventList;

        public DayAdapter(Context context, List<Moon> events) {
            mContext = context;
            mEventList = events;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_day, parent, false);
            return new ViewHolder(view, this);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Moon moon = mEventList.get(position);
            String viewDate = StringUtils.formatDate(moon.getPhaseDate());
            // Today's date is drawn in colorAccent, any other date in colorText.
            int color = getResources().getColor(moon.isToday() ? R.color.colorAccent : R.color.colorText);

            holder.mTitleTextView.setText(getString(phaseName(moon)));
            holder.mDayTextView.setText(viewDate);
            holder.mDayTextView.setTextColor(color);
            holder.mDescriptionTextView.setText(phaseDescription(moon));

            // The request is made through the application context, so it is not tied to this
            // fragment's lifecycle; DiskCacheStrategy.ALL keeps both the source and the resized
            // image on disk.
            Glide.with(MoonphasesApplication.getAppContext())
                    .load(phaseImage(moon))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mImageView);

            // Each of the seven activity rows pairs a name with an icon tinted by the colour
            // resource the Moon gives for that activity. getContext() must be non-null here,
            // meaning the fragment must still be attached.
            holder.widgetTVHunting.setText(moon.getHuntingName());
            holder.widgetiVHunting.setColorFilter(ContextCompat.getColor(getContext(), moon.getHuntingColor()));
            holder.widgetTVFishing.setText(moon.getFishingName());
            holder.widgetiVFishing.setColorFilter(ContextCompat.getColor(getContext(), moon.getFishingColor()));
            holder.widgetTVHaircut.setText(moon.getHaircutName());
            holder.widgetiVHaircut.setColorFilter(ContextCompat.getColor(getContext(), moon.getHaircutColor()));
            holder.widgetTVSowing.setText(moon.getSowingName());
            holder.widgetiVSowing.setColorFilter(ContextCompat.getColor(getContext(), moon.getSowingColor()));
            holder.widgetTVPruning.setText(moon.getPruningName());
            holder.widgetiVPruning.setColorFilter(ContextCompat.getColor(getContext(), moon.getPruningColor()));
            holder.widgetTVRitual.setText(moon.getRitualName());
            holder.widgetiVRitual.setColorFilter(ContextCompat.getColor(getContext(), moon.getRitualColor()));
            holder.widgetTVDiet.setText(moon.getDietName());
            holder.widgetiVDiet.setColorFilter(ContextCompat.getColor(getContext(), moon.getDietColor()));
        }

        /**
         * Only an eclipse that is also a red moon switches the name, description and image to
         * their red-moon variants; either flag alone keeps the normal phase values.
         */
        private int phaseName(Moon moon) {
            return moon.isEclipse() && moon.isRedMoon() ? moon.getRedMoonName() : moon.getPhaseName();
        }

        private Spanned phaseDescription(Moon moon) {
            // Both description strings pass through Html.fromHtml, so any markup in them is
            // rendered as spans.
            return  moon.isEclipse() && moon.isRedMoon() ? Html.fromHtml(moon.getRedMoonDesc(getContext())) : Html.fromHtml(moon.getPhaseDesc(getContext()));
        }

        private int phaseImage(Moon moon) {
            return moon.isEclipse() && moon.isRedMoon() ? moon.getRedMoonImage() : moon.getPhaseImage();
        }

        public Moon getItem(int position) {
            return mEventList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows.
            return mEventList == null ? 0 : mEventList.size();
        }

        @Override
        public void onItemClick(View view, int position) {
            Moon m = mEventList.get(position);
            if (!m.isEmpty()) {
                Calendar calendar = m.getCurrentCalendar();
                PhaseUtils.setCurrentDay(calendar);
                MoonphasesActivity activity = (MoonphasesActivity) mContext;
                activity.showDailyView();
                Log.d(TAG, "Day is selected: " + calendar.toString());
            }
        }
    }
}

/*
 * Shows a two-page swipeable calendar. onCreateView inflates the layout, finds the ViewPager and
 * attaches a PagerAdapter built on the child fragment manager. The adapter creates the month page
 * at position 0 and the week page at position 1, and looks up each tab title in the static names
 * array by the same position. The array order must therefore match both the switch in getItem and
 * the page count.
 */
package net.zalralio.moon.ui.calendar;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.zalralio.moon.R;

public class CalendarFragment extends Fragment {
    /**
     * Title string resource ids indexed by page position: month first, week second, in the same
     * order as getItem and NUM_ITEMS.
     */
    private static Integer[] names = {R.string.action_calendar_month, R.string.action_calendar_week};
    private static CalendarFragment _instance;

    private ViewPager vpPager;
    private FragmentPagerAdapter mAdapterViewPager;

    /**
     * Returns a new CalendarFragment on every call.
     */
    public static Fragment instance() {
        return new CalendarFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);

        vpPager = (ViewPager) rootView.findViewById(R.id.vpPager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one. The activity is passed only so getPageTitle can resolve string resources.
        mAdapterViewPager = new PagerAdapter(getActivity(), getChildFragmentManager());
        vpPager.setAdapter(mAdapterViewPager);

        return rootView;
    }

    public static class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Fixed at two. Raising it needs a new case in getItem and another entry in names, or
         * getPageTitle would index past the end of the array.
         */
        private static int NUM_ITEMS = 2;
        private Context app;

        public PagerAdapter(Context c, FragmentManager fragmentManager) {
            super(fragmentManager);
            this.app = c;
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {

            Fragment fragment;
            switch (position) {
                case 0: // Monthly view
                    fragment = new CalendarMonthFragment();
                    break;
                case 1: // Weekly view
                    fragment = new CalendarWeekFragment();
                    break;
                // Any other position falls back to the month view.
                default:
                    fragment = new CalendarMonthFragment();
                    break;
            }
            return fragment;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // The position goes straight into names, so it must stay below names.length, which is
            // 2.
            return app.getString(names[position]);
        }

    }
}

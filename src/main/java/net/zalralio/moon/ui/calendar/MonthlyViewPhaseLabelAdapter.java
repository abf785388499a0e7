/*
 * Supplies the header cells for a seven-column grid: getItem maps a column to a weekday name, and
 * getView puts that name in a centred TextView, reusing the recycled view when one is given.
 */
package net.zalralio.moon.ui.calendar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.util.StringUtils;

/**
 * The seven weekday labels above the month grid, from Monday or Sunday as the setting says.
 */
public class MonthlyViewPhaseLabelAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Read once here, so a changed week-start setting only shows once a new adapter is built.
     */
    private final boolean mondayFirst;

    public MonthlyViewPhaseLabelAdapter(Context context) {
        mContext = context;
        mondayFirst = MoonphasesApplication.isWeekStartOnMonday();
    }

    @Override
    public int getCount() {
        return 7;
    }

    /**
     * Short weekday name; the names are indexed 1 (Sunday) to 7 (Saturday).
     */
    @Override
    public Object getItem(int position) {
        // With mondayFirst, column 0 gives (0+1)%7+1 = 2 (Monday) and column 6 gives 7%7+1 = 1
        // (Sunday); without it, columns 0 to 6 give 1 to 7. Index 0 is never used, so the array
        // needs at least eight entries.
        return StringUtils.getWeekDaysShort()[(position + (mondayFirst ? 1 : 0)) % 7 + 1];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = convertView == null ? new TextView(mContext) : (TextView) convertView;
        label.setGravity(Gravity.CENTER);
        label.setText((String) getItem(position));
        return label;
    }
}

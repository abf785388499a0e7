/*
 * Binds a month grid of Moon entries, one cell per entry, showing the day of the month and an
 * icon. The icon's image and tint come from a strategy chosen by show(): moon phase, zodiac, or
 * one of the activity kinds such as hunting or diet. Entries flagged empty become blank
 * transparent cells. Because cells are recycled, each bind restores the background and text
 * colours captured when the cell was inflated before applying that day's style. Tapping a
 * non-empty cell stores its day through PhaseUtils and opens the daily view of the hosting
 * MoonphasesActivity.
 */
package net.zalralio.moon.ui.calendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zalralio.moon.MoonphasesActivity;
import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.model.Moon;
import net.zalralio.moon.model.utils.PhaseUtils;
import net.zalralio.moon.util.LogHelper;

public class MonthlyViewPhaseDayAdapter extends RecyclerView.Adapter<MonthlyViewPhaseDayAdapter.ViewHolder> {

    private static final String TAG = LogHelper.makeLogTag(MonthlyViewPhaseDayAdapter.class);

    /**
     * Holds the views of one item_calendar_day cell together with its styling as inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View card;
        TextView textView;
        ImageView imageView;
        /**
         * As inflated, for a recycled cell that showed another kind of day before.
         */
        Drawable cardBackground;
        /**
         * The inflated text colours, put back for ordinary days after a recycled cell has shown
         * today or a new-phase day in the accent colour.
         */
        ColorStateList textColors;

        public ViewHolder(View v) {
            super(v);

            textView = (TextView) v.findViewById(R.id.tvMonthItemText);
            imageView = (ImageView) v.findViewById(R.id.ivMonthItemImage);
            card = v.findViewById(R.id.cardViewDayItem);
            cardBackground = card.getBackground();
            textColors = textView.getTextColors();
        }
    }

    private Context mContext;
    /**
     * The current image-and-tint strategy, replaced by show().
     */
    private DayAdapter iAdapter;
    /**
     * Starts empty, so getItemCount is 0 when the constructor receives null; a non-null list is
     * kept by reference, not copied.
     */
    private List<Moon> data = new ArrayList<>();
    /**
     * 32 holds only until the constructor reads R.dimen.icon_size in pixels.
     */
    private int imageSize = 32;
    /**
     * Loaded in onCreateViewHolder, which runs before any holder is bound, so it is set before its
     * first use.
     */
    private int colorAccent;

    public MonthlyViewPhaseDayAdapter(Context context, ArrayList<Moon> d) {
        // Defaults to the moon-phase view.
        this(context, d, PhaseUtils.CalendarShow.PHASES);
    }

    public MonthlyViewPhaseDayAdapter(Context context, ArrayList<Moon> d, PhaseUtils.CalendarShow show) {
        mContext = context;
        iAdapter = new PhaseDay();
        show(show);
        if (d != null) {
            data = d;
        }
        imageSize = context.getResources().getDimensionPixelSize(R.dimen.icon_size);
    }

    /**
     * PHASES and any value not listed here fall through to PhaseDay. No change is notified, so
     * cells already bound keep their old icons until the caller has the adapter rebind them.
     */
    public void show(PhaseUtils.CalendarShow show) {
        switch (show) {
            case ZODIAC:
                iAdapter = new ZodiacDay();
                break;
            case HUNTING:
                iAdapter = new HuntingDay();
                break;
            case FISHING:
                iAdapter = new FishingDay();
                break;
            case PRUNING:
                iAdapter = new PruningDay();
                break;
            case SOWING:
                iAdapter = new SowingDay();
                break;
            case RITUAL:
                iAdapter = new RitualDay();
                break;
            case DIET:
                iAdapter = new DietDay();
                break;
            case HAIRCUT:
                iAdapter = new HaircutDay();
                break;
            default:
                iAdapter = new PhaseDay();
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_calendar_day, parent, false);

        colorAccent = mContext.getResources().getColor(R.color.colorAccent);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        Moon m = getMoon(position);
        // The number in the cell comes from the phase calendar, while a tap uses
        // getCurrentCalendar.
        final Calendar c = m.getPhaseCalendar();

        if (!m.isEmpty()) {
            // Puts back the inflated background, which a recycled cell loses when it last showed
            // an empty entry.
            viewHolder.card.setBackground(viewHolder.cardBackground);
            try {
                // The icon is scaled to an imageSize square. An IllegalArgumentException from the
                // load is only logged, and the cell still gets its tint and text.
                Glide.with(MoonphasesApplication.getAppContext())
                        .load(iAdapter.getImage(m))
                        .override(imageSize, imageSize)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.imageView);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "ERROR: " + e.getMessage());
            }
            // getColor yields a colour resource id, resolved here to the colour value used for the
            // tint.
            viewHolder.imageView.setColorFilter(ContextCompat.getColor(mContext, iAdapter.getColor(m)));
            // For example, a phase calendar on the 14th of its month shows "14".
            viewHolder.textView.setText(String.valueOf(getDay(c)));

            // Today takes priority over a new-phase day. Today is shown in accent, 20sp and bold,
            // a new-phase day in accent, 14sp and the default typeface, and any other day in the
            // inflated colour, 14sp and the default typeface.
            if (m.isToday()) {
                viewHolder.textView.setTextColor(colorAccent);
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                viewHolder.textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else if (m.isInNewPhase()) {
                viewHolder.textView.setTextColor(colorAccent);
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                viewHolder.textView.setTypeface(Typeface.DEFAULT);
            } else {
                viewHolder.textView.setSelected(false);
                viewHolder.textView.setTextColor(viewHolder.textColors);
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                viewHolder.textView.setTypeface(Typeface.DEFAULT);
            }
        } else {
            // Empty entries pad the grid with a transparent card and no image or text. Glide.clear
            // cancels any pending load, so a late image from the cell's previous day does not
            // appear here.
            viewHolder.card.setBackgroundColor(mContext.getResources().getColor(R.color.bpTransparent));
            Glide.clear(viewHolder.imageView);
            viewHolder.textView.setText("");
        }

        // A new listener is attached on every bind. It captures the bind-time position and looks
        // the entry up again when tapped, so taps on empty cells do nothing.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Moon m = getMoon(position);
                if (!m.isEmpty()) {
                    Calendar calendar = m.getCurrentCalendar();
                    PhaseUtils.setCurrentDay(calendar);
                    // The cast requires mContext to be a MoonphasesActivity.
                    MoonphasesActivity activity = (MoonphasesActivity) mContext;
                    activity.showDailyView();
                    Log.d(TAG, "Day is selected: " + calendar.toString());
                }
            }
        });
    }

    /**
     * There is no bounds check: position must lie in 0..getItemCount()-1.
     */
    public Moon getMoon(int position) {
        return data.get(position);
    }

    private int getDay(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * For one day, getImage returns a drawable resource id for Glide and getColor returns a colour
     * resource id for the tint.
     */
    private abstract class DayAdapter {
        abstract int getImage(Moon m);

        abstract int getColor(Moon m);
    }

    /**
     * Only an eclipse that is also a red moon uses the red-moon image; the tint is the phase
     * colour in every case.
     */
    private class PhaseDay extends DayAdapter {
        int getImage(Moon m) {
            return m.isEclipse() && m.isRedMoon() ? m.getRedMoonImage() : m.getPhaseImage();
        }

        int getColor(Moon m) {
            return m.getPhaseColor();
        }
    }

    /**
     * Shows the zodiac image, tinted with the phase colour.
     */
    private class ZodiacDay extends DayAdapter {
        int getImage(Moon m) {
            return m.getZodiacImage();
        }

        int getColor(Moon m) {
            return m.getPhaseColor();
        }
    }

    /**
     * This and the strategies below show one fixed icon for their activity, and only the tint
     * varies per day, taken from the matching Moon colour getter.
     */
    private class HuntingDay extends DayAdapter {
        int getImage(Moon m) {
            return R.drawable.ic_hunting;
        }

        int getColor(Moon m) {
            return m.getHuntingColor();
        }
    }

    private class FishingDay extends DayAdapter {
        int getImage(Moon m) {
            return R.drawable.ic_fishing;
        }

        int getColor(Moon m) {
            return m.getFishingColor();
        }
    }

    private class PruningDay extends DayAdapter {
        int getImage(Moon m) {
            return R.drawable.ic_pruning_shears_512;
        }

        int getColor(Moon m) {
            return m.getPruningColor();
        }
    }

    private class SowingDay extends DayAdapter {
        int getImage(Moon m) {
            return R.drawable.ic_sowing;
        }

        int getColor(Moon m) {
            return m.getSowingColor();
        }
    }

    private class RitualDay extends DayAdapter {
        int getImage(Moon m) {
            return R.drawable.ic_action_ritual;
        }

        int getColor(Moon m) {
            return m.getRitualColor();
        }
    }

    private class DietDay extends DayAdapter {
        int getImage(Moon m) {
            return R.drawable.ic_diet;
        }

        int getColor(Moon m) {
            return m.getDietColor();
        }
    }

    private class HaircutDay extends DayAdapter {
        int getImage(Moon m) {
            return R.drawable.ic_haircut;
        }

        int getColor(Moon m) {
            return m.getHaircutColor();
        }
    }
}

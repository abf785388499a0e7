package net.zalralio.moon.model.helpers;

import net.zalralio.moon.R;

/**
 * Base for the per-activity helpers. A Status value is used directly as an index into colors and
 * statusNames, so these arrays must follow Status value order.
 */
public abstract class AbstractHelper {

    /**
     * Indexed by Status value: VeryGood 0 green, Good 1 yellow, Bad 2 red, Regular 3 orange,
     * Undefined 4 gray.
     */
    protected static final Integer[] colors = new Integer[] {R.color.colorGreen,
            R.color.colorYellow,
            R.color.colorRed,
            R.color.colorOrange,
            R.color.colorGray};

    public enum Status {

        /**
         * Value and ordinal agree for every constant.
         */
        VeryGood(0), Good(1), Bad(2), Regular(3), Undefined(4);

        private int value;

        Status(int value) {
            this.value = value;
        }

        public int getName() {
            return statusNames[value];
        }

        public int getValue() {
            return value;
        }
    }

    protected static final Integer[] statusNames = new Integer[] {R.string.text_status_very_good,
            R.string.text_status_good,
            R.string.text_status_bad,
            R.string.text_status_regular,
            R.string.text_status_undefined};
}

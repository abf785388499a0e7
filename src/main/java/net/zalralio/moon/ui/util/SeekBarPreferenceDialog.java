/*
 * A preference that edits an integer through a slider in a dialog, keeping it between a minimum
 * and a maximum in fixed steps. setup reads the range, step, message and default from XML
 * attributes. onCreateDialogView maps the current value onto slider positions, and the slider
 * listener tracks a pending value. onDialogClosed commits that value through setValue only on a
 * positive answer, and setValue persists it and refreshes the summary that displays it.
 */
package net.zalralio.moon.ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import net.zalralio.moon.R;

public class SeekBarPreferenceDialog extends DialogPreference {

	private static final int DEFAULT_MAX_VALUE = 100;
    private static final int DEFAULT_MIN_VALUE = 0;
    private static final int DEFAULT_INTERVAL = 1;
    private static final int DEFAULT_CURRENT_VALUE = 50;

    private int minValue;
    private int maxValue;
    private int interval;
    private int mCurrentValue;
    /**
     * The slider's value while the dialog is open. It becomes the current value only when saved.
     */
    private int mNewValue;
    private String mCurrentMessage;

    private TextView mValueText;
    private TextView mMessageText;

	public SeekBarPreferenceDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public SeekBarPreferenceDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context, attrs);
    }

    private void setup(Context context, AttributeSet attrs) {
        setDialogLayoutResource(R.layout.preference_slider_dialog);

        // With no attributes the built-in defaults apply: range 0 to 100, step 1, starting value
        // 50, and the comments-count message.
        if (attrs == null) {
            mCurrentValue = DEFAULT_CURRENT_VALUE;
            minValue = DEFAULT_MIN_VALUE;
            maxValue = DEFAULT_MAX_VALUE;
            interval = DEFAULT_INTERVAL;
            mCurrentMessage = context.getResources().getString(R.string.pref_comments_count_dialog_description);
        } else {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
            try {
                interval = a.getInt(R.styleable.SeekBarPreference_interval, DEFAULT_INTERVAL);
                minValue = a.getInt(R.styleable.SeekBarPreference_minValue, DEFAULT_MIN_VALUE);
                maxValue = a.getInt(R.styleable.SeekBarPreference_maxValue, DEFAULT_MAX_VALUE);
                mCurrentMessage = a.getString(R.styleable.SeekBarPreference_message);
                // defaultValue is read from the android namespace directly, because the styled
                // array above covers only the custom attributes.
                mCurrentValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", DEFAULT_CURRENT_VALUE);
            } catch(Exception e) {
            } finally {
                // recycle runs in finally so that the TypedArray is released even when a read
                // throws. Any field not yet read then keeps zero or null.
                a.recycle();
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the stored int is read with mCurrentValue as the fallback. Otherwise the
        // XML default parsed by onGetDefaultValue is applied and persisted.
        setValue(restoreValue ? getPersistedInt(mCurrentValue) : (Integer) defaultValue);
    }

    @Override
    public CharSequence getSummary() {
        return String.format(
                getContext().getResources().getString(R.string.pref_comment_title),
                String.valueOf(mCurrentValue));
    }

    public void setValue(int value) {
        if (shouldPersist()) {
            persistInt(value);
        }

        // notifyChanged runs even when the value is unchanged, so the summary is redrawn on every
        // call.
        if (value != mCurrentValue) {
            mCurrentValue = value;
        }

        notifyChanged();
    }

    @Override
    protected View onCreateDialogView() {
        View view = super.onCreateDialogView();

        SeekBar seekbar = (SeekBar)view.findViewById(R.id.slider_preference_seekbar);
        mValueText = (TextView)view.findViewById(R.id.value);
        mMessageText = (TextView)view.findViewById(R.id.summary);

        mValueText.setText(String.valueOf(mCurrentValue));
        mMessageText.setText(mCurrentMessage);

        // Slider positions count steps from minValue. With min 0, max 100 and interval 5 the bar's
        // maximum is 20, and a current value of 50 starts at position 10.
        float maxRange = maxValue - minValue;
        seekbar.setMax((int)(maxRange / interval));
        seekbar.setProgress((mCurrentValue - minValue) / interval);
        // The pending value starts at the current one, so pressing OK without moving the slider
        // commits the same value.
        mNewValue = mCurrentValue;

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps a position back to a value: position 7 with min 0 and interval 5 gives
                    // 35, and the clamp keeps the result within min and max. Changes made from
                    // code, where fromUser is false, are ignored.
                    int newValue = progress * interval + minValue;

                    if (newValue > maxValue) {
                        newValue = maxValue;
                    } else if (newValue < minValue) {
                        newValue = minValue;
                    }

                    mNewValue = newValue;
                    mValueText.setText(String.valueOf(newValue));
                }
            }
        });

        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // callChangeListener lets a registered listener veto the value. On a veto nothing is
            // saved and the old value stays.
            if (callChangeListener(mNewValue)) {
                setValue(mNewValue);
            }
        }

        super.onDialogClosed(positiveResult);
    }
}

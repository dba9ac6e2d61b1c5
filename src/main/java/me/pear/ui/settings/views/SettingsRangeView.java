/*
 * Builds its children in code: a value text, then two SeekBars, with the second one hidden.
 * setAgeRange or setDistanceValue sets the mode and the offset lowest, and each value is lowest
 * plus a bar's progress. Both bars report to this view, which keeps the two age ends in order and
 * redraws the text on every change. Until one of those setters runs, lowest is 0 and the getters
 * return raw progress.
 */
package me.pear.ui.settings.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import me.pear.R;

/**
 * A settings row with a slider and the value it shows: two sliders for an age range, whose ends
 * cannot cross, or one for a maximum distance in kilometres.
 */
public class SettingsRangeView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    /**
     * The bar ranges come from these bounds: 0 to 81 for age, and 0 to 499 for distance.
     */
    private static final int MIN_AGE = 18;
    private static final int MAX_AGE = 99;
    private static final int MIN_DISTANCE = 1;
    private static final int MAX_DISTANCE = 500;

    private final TextView valueTextView;
    private final SeekBar lowSeekBar;
    private final SeekBar highSeekBar;
    private boolean ageRange;
    private int lowest;

    public SettingsRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        valueTextView = new TextView(context);
        addView(valueTextView);
        lowSeekBar = addSeekBar(context);
        // Children are added in order: the text, the low bar, then the high bar.
        highSeekBar = addSeekBar(context);
        highSeekBar.setVisibility(GONE);
    }

    private SeekBar addSeekBar(Context context) {
        SeekBar seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return seekBar;
    }

    public void setAgeRange(int min, int max) {
        ageRange = true;
        lowest = MIN_AGE;
        // A value of 25 becomes progress 7 (25 − 18). SeekBar clamps progress to 0…max, so an age
        // of 17 reads back as 18.
        lowSeekBar.setMax(MAX_AGE - MIN_AGE);
        highSeekBar.setMax(MAX_AGE - MIN_AGE);
        highSeekBar.setVisibility(VISIBLE);
        // Each setProgress calls onProgressChanged, which may move the other bar. With min ≤ max
        // both ends land on the requested values.
        highSeekBar.setProgress(max - lowest);
        lowSeekBar.setProgress(min - lowest);
        // setProgress does not call the listener when the value is unchanged, so the text is
        // refreshed here explicitly.
        showValue();
    }

    public void setDistanceValue(int distance) {
        ageRange = false;
        lowest = MIN_DISTANCE;
        // Only the low bar is used in this mode. A distance of 500 becomes progress 499.
        lowSeekBar.setMax(MAX_DISTANCE - MIN_DISTANCE);
        lowSeekBar.setProgress(distance - lowest);
        showValue();
    }

    public int getAgeMin() {
        // Age minimum and distance both read the low bar. They differ only by the mode set.
        return lowest + lowSeekBar.getProgress();
    }

    public int getAgeMax() {
        // Meaningful only after setAgeRange, which set up the high bar.
        return lowest + highSeekBar.getProgress();
    }

    public int getDistanceValue() {
        return lowest + lowSeekBar.getProgress();
    }

    private void showValue() {
        valueTextView.setText(ageRange
                ? getContext().getString(R.string.settings_age_range_value, getAgeMin(), getAgeMax())
                : getContext().getString(R.string.settings_distance_value, getDistanceValue()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A moved end pushes the other one along, so the minimum age never exceeds the maximum.
        if (ageRange && seekBar == lowSeekBar && progress > highSeekBar.getProgress()) {
            // The pushed bar calls this method again for itself. By then the ends are equal, so
            // neither branch runs a second time.
            highSeekBar.setProgress(progress);
        } else if (ageRange && seekBar == highSeekBar && progress < lowSeekBar.getProgress()) {
            lowSeekBar.setProgress(progress);
        }
        // Runs for programmatic changes as well as for the user's drags.
        showValue();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

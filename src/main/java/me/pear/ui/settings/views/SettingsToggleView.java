package me.pear.ui.settings.views;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * A settings row with a label (android:text) and an on/off switch.
 */
public class SettingsToggleView extends SwitchCompat {

    /**
     * Only the inflation constructor exists, so the row is built from layout XML, not from a
     * Context alone.
     */
    public SettingsToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

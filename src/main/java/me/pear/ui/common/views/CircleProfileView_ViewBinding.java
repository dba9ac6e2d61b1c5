/*
 * Binds CircleProfileView's four child views by id, each looked up with a required type check,
 * including the CountdownCircleView arc. unbind nulls its stored target before clearing those
 * fields, so it works once and any later call throws IllegalStateException.
 */
package me.pear.ui.common.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import me.pear.R;

public class CircleProfileView_ViewBinding implements Unbinder {
    private CircleProfileView target;

    /**
     * Runs from ButterKnife.bind during inflateViews, after the layout has been attached.
     */
    public CircleProfileView_ViewBinding(CircleProfileView target, View view) {
        this.target = target;
        target.imageView = Utils.findRequiredViewAsType(view, R.id.view_circle_profile_image_view, "field 'imageView'", CircleImageView.class);
        target.overlayView = Utils.findRequiredViewAsType(view, R.id.view_circle_profile_image_overlay_view, "field 'overlayView'", CircleImageView.class);
        // The layout must hold a CountdownCircleView at this id; the type check rejects any other
        // view class.
        target.countdownView = Utils.findRequiredViewAsType(view, R.id.view_circle_profile_image_remaining_circle, "field 'countdownView'", CountdownCircleView.class);
        target.remainingTextView = Utils.findRequiredViewAsType(view, R.id.view_circle_profile_image_remaining_hours, "field 'remainingTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        CircleProfileView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.imageView = null;
        target.overlayView = null;
        target.countdownView = null;
        target.remainingTextView = null;
    }
}

/*
 * Looks up the fragment's image and message views in the inflated layout and assigns them to its
 * fields. unbind clears those fields, and it may run only once per binding.
 */
package me.pear.ui.login.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.pear.R;

public class OnboardingPageFragment_ViewBinding implements Unbinder {
    private OnboardingPageFragment target;

    public OnboardingPageFragment_ViewBinding(OnboardingPageFragment target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.onboarding_page_image, "field 'imageView'", ImageView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.onboarding_page_message, "field 'textView'", TextView.class);
    }


    @Override
    public void unbind() {
        OnboardingPageFragment target = this.target;
        // A second unbind throws because the first one already set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.imageView = null;
        target.textView = null;
    }
}

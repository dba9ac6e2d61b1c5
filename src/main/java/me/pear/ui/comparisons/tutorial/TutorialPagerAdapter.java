/*
 * Pager adapter that builds one TextView page per TutorialStep and shows the step's description
 * string resource. Pages are inflated on demand, added to the container and removed when the pager
 * drops them. The page view itself serves as the page's key, which isViewFromObject compares by
 * identity.
 */
package me.pear.ui.comparisons.tutorial;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.pear.R;
import me.pear.ui.comparisons.models.TutorialStep;

/**
 * One page per tutorial step, showing the step's description.
 */
public class TutorialPagerAdapter extends PagerAdapter {

    private final List<TutorialStep> steps;

    public TutorialPagerAdapter(List<TutorialStep> steps) {
        this.steps = steps;
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The layout's root must be a TextView or this cast fails; attachToRoot is false because
        // the page is added to the container below.
        TextView page = (TextView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.page_tutorial_step, container, false);
        page.setText(steps.get(position).getDescriptionResId());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}

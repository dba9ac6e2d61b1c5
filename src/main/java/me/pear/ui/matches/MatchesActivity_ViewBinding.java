/*
 * Connects MatchesActivity to its inflated layout. The constructor finds five views and stores
 * them in the activity's fields. It also routes the pager's page selections to onPageSelected and
 * the start button's clicks to onStartComparing. unbind reverses all of this by nulling the
 * fields, removing both listeners and clearing the target, and it may run only once.
 */
package me.pear.ui.matches;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.pear.R;
import me.pear.ui.common.views.ActionToolbar;

public class MatchesActivity_ViewBinding implements Unbinder {
    private MatchesActivity target;

    /**
     * The pager and button views are kept here so unbind can detach their listeners after it has
     * nulled the activity's fields.
     */
    private View viewPagerView;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private View startComparingButton;

    public MatchesActivity_ViewBinding(MatchesActivity target, View source) {
        this.target = target;

        target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.matches_empty_layout, "field 'emptyLayout'", LinearLayout.class);
        target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.matches_loading_layout, "field 'loadingLayout'", LinearLayout.class);
        target.actionToolbar = Utils.findRequiredViewAsType(source, R.id.matches_action_toolbar, "field 'actionToolbar'", ActionToolbar.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.matches_tab_layout, "field 'tabLayout'", TabLayout.class);
        View view;
        // The view is found once as a plain View and then cast, because it serves both the
        // viewPager field and the page listener.
        view = Utils.findRequiredView(source, R.id.matches_viewpager, "field 'viewPager' and method 'onPageSelected'");
        target.viewPager = Utils.castView(view, R.id.matches_viewpager, "field 'viewPager'", ViewPager.class);
        viewPagerView = view;
        // Only page selection is forwarded, and scroll callbacks are left empty.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                target.onPageSelected(position);
            }
        };
        ((ViewPager) view).addOnPageChangeListener(pageChangeListener);
        view = Utils.findRequiredView(source, R.id.matches_start_comparing_button, "method 'onStartComparing'");
        startComparingButton = view;
        // DebouncingOnClickListener filters rapid repeat clicks before doClick reaches the
        // activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onStartComparing();
            }
        });
    }


    @Override
    public void unbind() {
        MatchesActivity target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.emptyLayout = null;
        target.loadingLayout = null;
        target.actionToolbar = null;
        target.tabLayout = null;
        target.viewPager = null;

        ((ViewPager) viewPagerView).removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = null;
        viewPagerView = null;

        startComparingButton.setOnClickListener(null);
        startComparingButton = null;
    }
}

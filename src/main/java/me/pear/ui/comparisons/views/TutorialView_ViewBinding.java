/*
 * Binds TutorialView's fields to views in its inflated layout and routes taps on the continue and
 * back texts to onContinueClicked and onBackClicked. It keeps the two clickable views so unbind
 * can detach their listeners.
 */
package me.pear.ui.comparisons.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sprylab.android.widget.TextureVideoView;

import me.pear.R;
import me.pear.ui.common.views.CustomViewPager;
import me.relex.circleindicator.CircleIndicator;

public class TutorialView_ViewBinding implements Unbinder {
  private TutorialView target;

  /**
   * Held only so unbind can remove the click listener set on this view.
   */
  private View continueView;

  private View backView;

  public TutorialView_ViewBinding(final TutorialView target, View source) {
    this.target = target;

    View view;
    target.videoView = Utils.findRequiredViewAsType(source, R.id.tutorial_video_view, "field 'videoView'", TextureVideoView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.tutorial_description_view_pager, "field 'viewPager'", CustomViewPager.class);
    // The view is looked up once and then cast, because the same view fills the field and receives
    // the click handler.
    view = Utils.findRequiredView(source, R.id.tutorial_continue_text, "field 'continueTextView' and method 'onContinueClicked'");
    target.continueTextView = Utils.castView(view, R.id.tutorial_continue_text, "field 'continueTextView'", TextView.class);
    continueView = view;
    // ButterKnife's debouncing listener drops a second click that arrives before the first has
    // been handled, so a double tap advances only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onContinueClicked();
      }
    });
    // Same pattern as the continue text, wired to onBackClicked.
    view = Utils.findRequiredView(source, R.id.tutorial_back_text, "field 'backTextView' and method 'onBackClicked'");
    target.backTextView = Utils.castView(view, R.id.tutorial_back_text, "field 'backTextView'", TextView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackClicked();
      }
    });
    target.viewPagerIndicator = Utils.findRequiredViewAsType(source, R.id.tutorial_view_pager_indicator, "field 'viewPagerIndicator'", CircleIndicator.class);
  }

  /**
   * Clears every view field and then detaches both click listeners, so later taps no longer reach
   * the tutorial. A second call throws.
   */
  @Override
  public void unbind() {
    TutorialView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.viewPager = null;
    target.continueTextView = null;
    target.backTextView = null;
    target.viewPagerIndicator = null;

    continueView.setOnClickListener(null);
    continueView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

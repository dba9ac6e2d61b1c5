/*
 * Connects the comparison screen's view fields and its empty-state settings button to the inflated
 * layout. The constructor looks up each view by id and assigns it to the activity's field, then
 * attaches a debounced click listener that calls the activity's handler. unbind reverses this by
 * clearing every field and the listener, and it can run only once.
 */
package me.pear.ui.comparisons;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.pear.R;
import me.pear.ui.common.views.ActionToolbar;
import me.pear.ui.comparisons.views.CardDraggingOverlayView;
import me.pear.ui.comparisons.views.ComparisonCardView;
import me.pear.ui.comparisons.views.TutorialView;

public class ComparisonActivity_ViewBinding implements Unbinder {
  private ComparisonActivity target;

  /**
   * Kept so unbind can detach the click listener it added.
   */
  private View emptySettingsButton;

  public ComparisonActivity_ViewBinding(final ComparisonActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, and the description string names the field in the error raised when
    // the view is missing.
    target.actionToolbar = Utils.findRequiredViewAsType(source, R.id.comparisons_action_toolbar, "field 'actionToolbar'", ActionToolbar.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.comparisons_empty_layout, "field 'emptyLayout'", LinearLayout.class);
    target.draggingOverlayView = Utils.findRequiredViewAsType(source, R.id.comparisons_overlay_swipe_view, "field 'draggingOverlayView'", CardDraggingOverlayView.class);
    target.topCardView = Utils.findRequiredViewAsType(source, R.id.comparison_top_card, "field 'topCardView'", ComparisonCardView.class);
    target.bottomCardView = Utils.findRequiredViewAsType(source, R.id.comparison_bottom_card, "field 'bottomCardView'", ComparisonCardView.class);
    target.tutorialView = Utils.findRequiredViewAsType(source, R.id.comparisons_tutorial_view, "field 'tutorialView'", TutorialView.class);
    view = Utils.findRequiredView(source, R.id.comparisons_empty_settings_button, "method 'onEmptyLayoutButtonClicked'");
    emptySettingsButton = view;
    // The debouncing listener drops rapid repeat clicks, so one tap opens settings only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEmptyLayoutButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ComparisonActivity target = this.target;
    // The target is cleared before the fields, so a second unbind throws instead of nulling fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionToolbar = null;
    target.emptyLayout = null;
    target.draggingOverlayView = null;
    target.topCardView = null;
    target.bottomCardView = null;
    target.tutorialView = null;

    emptySettingsButton.setOnClickListener(null);
    emptySettingsButton = null;
  }
}

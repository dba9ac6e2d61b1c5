/*
 * Wires a ComparisonResultView to its image and title views and loads its three drawables, doing
 * for this view what ButterKnife.bind does with the annotated fields. unbind then releases the
 * view references.
 */
package me.pear.ui.comparisons.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.pear.R;

public class ComparisonResultView_ViewBinding implements Unbinder {
  private ComparisonResultView target;

  /**
   * findRequiredViewAsType throws if an id is missing from the layout or the view has another
   * type, so a layout change shows up at bind time. The drawables come from the source view's
   * context.
   */
  public ComparisonResultView_ViewBinding(ComparisonResultView target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.view_comparison_result_image, "field 'imageView'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.view_comparison_result_title, "field 'textView'", TextView.class);
    Context context = source.getContext();
    target.positiveDrawable = ContextCompat.getDrawable(context, R.drawable.rank_up);
    target.negativeDrawable = ContextCompat.getDrawable(context, R.drawable.rank_down);
    target.eliminateDrawable = ContextCompat.getDrawable(context, R.drawable.ban);
  }

  /**
   * Can run once per binding; a second call finds target already null and throws.
   */
  @Override
  public void unbind() {
    ComparisonResultView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeated unbind hits the check above.
    this.target = null;

    target.imageView = null;
    target.textView = null;
  }
}

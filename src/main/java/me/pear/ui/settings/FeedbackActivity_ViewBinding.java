/*
 * Connects FeedbackActivity's edit text field and its send and cancel handlers to a layout. The
 * constructor looks up each required view by id and attaches debounced click listeners that call
 * submitFeedback and onBackClicked. It keeps the button views so that unbind can detach the
 * listeners. unbind nulls the target's field and may be called only once.
 */
package me.pear.ui.settings;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.pear.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  private View sendButtonView;
  private View cancelButtonView;

  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    // The library rejects a missing id or a view that is not an EditText, and reports the quoted
    // field description.
    target.editText = Utils.findRequiredViewAsType(source, R.id.feedback_edit_text, "field 'editText'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.feedback_send_button, "method 'submitFeedback'");
    sendButtonView = view;
    // The debouncing listener ignores repeat taps that arrive before the earlier one is handled,
    // so a double tap cannot start two submissions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.submitFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback_cancel_button, "method 'onBackClicked'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    // A repeated unbind throws, because the button references it would need were set to null on
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;

    // Clearing the listeners drops their reference to the activity.
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}

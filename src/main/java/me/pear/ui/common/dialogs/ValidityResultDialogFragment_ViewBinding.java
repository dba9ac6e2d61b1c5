/*
 * Finds the validity dialog's text view and two buttons by id and routes clicks on the positive
 * button to onPositiveClick. unbind clears all three fields and removes that click listener.
 */
package me.pear.ui.common.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.pear.R;

public class ValidityResultDialogFragment_ViewBinding implements Unbinder {
  private ValidityResultDialogFragment target;

  private View positiveButton;

  public ValidityResultDialogFragment_ViewBinding(final ValidityResultDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.dialog_validity_result_text, "field 'messageTextView'", TextView.class);
    target.negativeButton = Utils.findRequiredViewAsType(source, R.id.dialog_validity_result_negative_button, "field 'negativeButton'", Button.class);
    // The positive button is both a field and a click target, so it is found once as a View and
    // then cast into the button field.
    view = Utils.findRequiredView(source, R.id.dialog_validity_result_positive_button, "field 'button' and method 'onPositiveClick'");
    target.button = Utils.castView(view, R.id.dialog_validity_result_positive_button, "field 'button'", Button.class);
    positiveButton = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not open the link
    // or call the listener twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPositiveClick();
      }
    });
  }

  @Override
  public void unbind() {
    ValidityResultDialogFragment target = this.target;
    // unbind works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageTextView = null;
    target.negativeButton = null;
    target.button = null;

    // Only the listener set by this class is removed. The negative button's listener comes from
    // the fragment's onViewCreated and is left as it is.
    positiveButton.setOnClickListener(null);
    positiveButton = null;

  }
}

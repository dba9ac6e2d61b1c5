/*
 * Binds the text view of MessageDialogFragment and wires its button to onPositiveClick. It keeps
 * the button so unbind can remove the listener and clear the reference.
 */
package me.pear.ui.common.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.pear.R;

public class MessageDialogFragment_ViewBinding implements Unbinder {
  private MessageDialogFragment target;

  private View messageButton;

  public MessageDialogFragment_ViewBinding(final MessageDialogFragment target, View source) {
    this.target = target;

    View view;
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.dialog_message_text, "field 'messageTextView'", TextView.class);
    // findRequiredView throws when the layout lacks this id, so the dismiss button must exist.
    view = Utils.findRequiredView(source, R.id.dialog_message_button, "method 'onPositiveClick'");
    messageButton = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not call
    // onPositiveClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPositiveClick();
      }
    });
  }

  @Override
  public void unbind() {
    MessageDialogFragment target = this.target;
    // unbind works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageTextView = null;

    // Removing the listener drops the button's reference to the fragment held by the anonymous
    // listener.
    messageButton.setOnClickListener(null);
    messageButton = null;

  }
}

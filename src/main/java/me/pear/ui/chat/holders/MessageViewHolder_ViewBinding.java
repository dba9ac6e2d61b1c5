/*
 * Looks up the three views of MessageViewHolder by id inside a source view and assigns them to its
 * fields; unbind sets those fields back to null.
 */
package me.pear.ui.chat.holders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.pear.R;

public class MessageViewHolder_ViewBinding implements Unbinder {
  private MessageViewHolder target;

  public MessageViewHolder_ViewBinding(MessageViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view is missing or has another type, so both the "me" and
    // "them" row layouts must contain all three ids.
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.recycler_item_message_text, "field 'messageTextView'", TextView.class);
    target.statusTextView = Utils.findRequiredViewAsType(source, R.id.recycler_item_message_status, "field 'statusTextView'", TextView.class);
    target.messageLayout = Utils.findRequiredViewAsType(source, R.id.recycler_item_message_text_layout, "field 'messageLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MessageViewHolder target = this.target;
    // unbind works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageTextView = null;
    target.statusTextView = null;
    target.messageLayout = null;
  }
}

/*
 * Connects MessagesListActivity's fields and handlers to views inside a given source view. The
 * constructor looks up each required id, stores the cast view in the activity's field and attaches
 * listeners. Three profile views call onUserClicked, the send button calls onSendClicked, the back
 * and more buttons both call onMenuButtonClicked, and a text watcher forwards input changes. Views
 * carrying listeners are kept in fields so unbind can detach them. unbind also clears the
 * activity's view fields and may run only once.
 */
package me.pear.ui.chat;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.pear.R;
import me.pear.ui.common.views.CircleProfileView;

public class MessagesListActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the binding as cleared.
   */
  private MessagesListActivity target;

  private View newUserTitleView;

  private View newUserImageView;

  private View toolbarProfileImageView;

  private View inputEditTextView;

  private TextWatcher inputEditTextWatcher;

  private View sendButtonView;

  private View backButtonView;

  private View moreButtonView;

  public MessagesListActivity_ViewBinding(final MessagesListActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups fail when the id is absent from source; the quoted text names the field or
    // method in that failure.
    target.newUserLayout = Utils.findRequiredViewAsType(source, R.id.chat_new_user_layout, "field 'newUserLayout'", LinearLayout.class);
    target.newUserMessage = Utils.findRequiredViewAsType(source, R.id.chat_new_user_message, "field 'newUserMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.chat_new_user_title, "field 'newUserTitle' and method 'onUserClicked'");
    target.newUserTitle = Utils.castView(view, R.id.chat_new_user_title, "field 'newUserTitle'", TextView.class);
    newUserTitleView = view;
    // DebouncingOnClickListener ignores a click that follows another too quickly, then calls
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.chat_new_user_image, "field 'newUserImage' and method 'onUserClicked'");
    target.newUserImage = Utils.castView(view, R.id.chat_new_user_image, "field 'newUserImage'", CircleProfileView.class);
    newUserImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_chat_profile_image, "field 'toolbarProfileImage' and method 'onUserClicked'");
    target.toolbarProfileImage = Utils.castView(view, R.id.toolbar_chat_profile_image, "field 'toolbarProfileImage'", CircleProfileView.class);
    toolbarProfileImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserClicked();
      }
    });
    target.toolbarNameText = Utils.findRequiredViewAsType(source, R.id.toolbar_chat_title, "field 'toolbarNameText'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.chat_recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.chat_message_edit_text, "field 'inputEditText' and method 'onMessageInputChanged'");
    target.inputEditText = Utils.castView(view, R.id.chat_message_edit_text, "field 'inputEditText'", EditText.class);
    inputEditTextView = view;
    // Only afterTextChanged is forwarded, so onMessageInputChanged sees the full Editable after
    // each edit, including the clear done in sendMessage.
    inputEditTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onMessageInputChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(inputEditTextWatcher);
    target.typingIndicatorText = Utils.findRequiredViewAsType(source, R.id.chat_typing_indicator_text, "field 'typingIndicatorText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.chat_send_button, "field 'sendButton' and method 'onSendClicked'");
    target.sendButton = Utils.castView(view, R.id.chat_send_button, "field 'sendButton'", Button.class);
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClicked();
      }
    });
    // The back and more buttons have no activity fields; onMenuButtonClicked tells them apart by
    // the id of the view passed in.
    view = Utils.findRequiredView(source, R.id.toolbar_chat_back_button, "method 'onMenuButtonClicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_chat_more_button, "method 'onMenuButtonClicked'");
    moreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuButtonClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MessagesListActivity target = this.target;
    // A second unbind throws, since target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every activity view field set in the constructor is nulled, so the activity holds no views
    // after unbinding.
    target.newUserLayout = null;
    target.newUserMessage = null;
    target.newUserTitle = null;
    target.newUserImage = null;
    target.toolbarProfileImage = null;
    target.toolbarNameText = null;
    target.recyclerView = null;
    target.inputEditText = null;
    target.typingIndicatorText = null;
    target.sendButton = null;

    // Each listener is removed before its stored view is dropped; the watcher is removed using the
    // same instance that was added.
    newUserTitleView.setOnClickListener(null);
    newUserTitleView = null;
    newUserImageView.setOnClickListener(null);
    newUserImageView = null;
    toolbarProfileImageView.setOnClickListener(null);
    toolbarProfileImageView = null;
    ((TextView) inputEditTextView).removeTextChangedListener(inputEditTextWatcher);
    inputEditTextWatcher = null;
    inputEditTextView = null;
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    moreButtonView.setOnClickListener(null);
    moreButtonView = null;
  }
}

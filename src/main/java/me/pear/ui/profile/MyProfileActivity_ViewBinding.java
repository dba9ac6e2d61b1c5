/*
 * Connects MyProfileActivity's view fields and handlers to a layout. The constructor looks up each
 * required view in source by id and stores it, cast, in the matching field of the target. It
 * attaches a text watcher to the description editor and a click listener to six buttons, and every
 * button click goes to onNavigationClick. Views that get listeners are also kept in this object so
 * that unbind can detach them. Call unbind at most once: it nulls the target's fields and removes
 * each listener, and a second call throws.
 */
package me.pear.ui.profile;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.Space;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.pear.R;
import me.relex.circleindicator.CircleIndicator;

public class MyProfileActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled in. It is non-null from construction until unbind, which uses null
   * as its "already cleared" marker.
   */
  private MyProfileActivity target;

  /**
   * The editor view and its watcher are kept together because removeTextChangedListener needs the
   * exact watcher instance that was added.
   */
  private View descriptionEditView;
  private TextWatcher descriptionTextWatcher;
  /**
   * Button views are held only so that unbind can clear their click listeners.
   */
  private View backButtonView;
  private View chattingButtonView;
  private View settingsButtonView;
  private View moreButtonView;
  private View saveButtonView;
  private View cancelButtonView;

  public MyProfileActivity_ViewBinding(MyProfileActivity target, View source) {
    this.target = target;

    View view;
    // The library rejects an id that is missing from source, or a view of another type, and
    // reports the quoted field description. Because of this, a layout without one of these ids
    // fails while binding rather than leaving a null field.
    target.defaultButtonsSpace = Utils.findRequiredViewAsType(source, R.id.profile_default_buttons_space, "field 'defaultButtonsSpace'", Space.class);
    target.editButtonsSpace = Utils.findRequiredViewAsType(source, R.id.profile_edit_buttons_space, "field 'editButtonsSpace'", Space.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.profile_view_pager, "field 'viewPager'", ViewPager.class);
    target.circleIndicator = Utils.findRequiredViewAsType(source, R.id.profile_circle_indicator, "field 'circleIndicator'", CircleIndicator.class);
    target.userNameText = Utils.findRequiredViewAsType(source, R.id.profile_info_name_text, "field 'userNameText'", TextView.class);
    target.userAgeText = Utils.findRequiredViewAsType(source, R.id.profile_info_age_text, "field 'userAgeText'", TextView.class);
    target.userDistanceText = Utils.findRequiredViewAsType(source, R.id.profile_info_distance_text, "field 'userDistanceText'", TextView.class);
    // The view is found once as a plain View because it serves both as the userDescriptionEdit
    // field and as the target of the watcher, which is why the description names both.
    view = Utils.findRequiredView(source, R.id.profile_description_edit, "field 'userDescriptionEdit' and method 'onDescriptionTextChanged'");
    target.userDescriptionEdit = Utils.castView(view, R.id.profile_description_edit, "field 'userDescriptionEdit'", EditText.class);
    descriptionEditView = view;
    // Only onTextChanged is forwarded, with the standard (text, start, before, count) arguments.
    // The before and after callbacks do nothing.
    descriptionTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
        target.onDescriptionTextChanged(p1, p2, p3, p4);
      }

      @Override
      public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
      }

      @Override
      public void afterTextChanged(Editable p1) {
      }
    };
    ((TextView) view).addTextChangedListener(descriptionTextWatcher);
    target.userDescriptionText = Utils.findRequiredViewAsType(source, R.id.profile_info_description_text, "field 'userDescriptionText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.profile_back_button, "field 'back' and method 'onNavigationClick'");
    target.back = Utils.castView(view, R.id.profile_back_button, "field 'back'", ImageView.class);
    backButtonView = view;
    // The debouncing listener drops repeat clicks that arrive before the earlier one is handled.
    // It passes the clicked view on, so the shared onNavigationClick can tell the buttons apart by
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onNavigationClick(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_chat_button, "field 'chatting' and method 'onNavigationClick'");
    target.chatting = Utils.castView(view, R.id.profile_chat_button, "field 'chatting'", ImageView.class);
    chattingButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onNavigationClick(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_settings_button, "field 'settings' and method 'onNavigationClick'");
    target.settings = Utils.castView(view, R.id.profile_settings_button, "field 'settings'", ImageView.class);
    settingsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onNavigationClick(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_more_button, "field 'more' and method 'onNavigationClick'");
    target.more = Utils.castView(view, R.id.profile_more_button, "field 'more'", ImageView.class);
    moreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onNavigationClick(p1);
      }
    });
    target.editLayout = Utils.findRequiredViewAsType(source, R.id.profile_edit_layout, "field 'editLayout'", RelativeLayout.class);
    target.defaultLayout = Utils.findRequiredViewAsType(source, R.id.profile_default_layout, "field 'defaultLayout'", RelativeLayout.class);
    // Save and cancel have no target field, only a listener, so the only reference to each is kept
    // here for unbind.
    view = Utils.findRequiredView(source, R.id.profile_save_button, "method 'onNavigationClick'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onNavigationClick(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_cancel_button, "method 'onNavigationClick'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onNavigationClick(p1);
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy is taken so that the target's fields can still be reached after this.target is
    // nulled.
    MyProfileActivity target = this.target;
    // A second unbind fails loudly instead of calling methods on views whose references have
    // already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.defaultButtonsSpace = null;
    target.editButtonsSpace = null;
    target.viewPager = null;
    target.circleIndicator = null;
    target.userNameText = null;
    target.userAgeText = null;
    target.userDistanceText = null;
    target.userDescriptionEdit = null;
    target.userDescriptionText = null;
    target.back = null;
    target.chatting = null;
    target.settings = null;
    target.more = null;
    target.editLayout = null;
    target.defaultLayout = null;

    ((TextView) descriptionEditView).removeTextChangedListener(descriptionTextWatcher);
    descriptionTextWatcher = null;
    descriptionEditView = null;

    // Each listener holds a reference to the activity, so clearing them keeps the views from
    // keeping the activity alive.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    chattingButtonView.setOnClickListener(null);
    chattingButtonView = null;
    settingsButtonView.setOnClickListener(null);
    settingsButtonView = null;
    moreButtonView.setOnClickListener(null);
    moreButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}

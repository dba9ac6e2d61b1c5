/*
 * Connects the views to SettingsActivity in the constructor, using the view passed in as source.
 * Plain fields are assigned one by one. The action rows come from the id table, and each gets a
 * debounced listener that forwards to onActionClick. unbind can run once per instance: it nulls
 * the target's fields and removes the listeners it set.
 */
package me.pear.ui.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.pear.R;
import me.pear.ui.common.views.ActionToolbar;
import me.pear.ui.settings.views.SettingsRangeView;
import me.pear.ui.settings.views.SettingsToggleView;

/**
 * Connects SettingsActivity's toolbar, setting rows and version text, and sends the clicks of its
 * action rows to onActionClick; unbind() undoes the links.
 */
public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Index i of this table matches index i of actionViews.
   */
  private static final int[] ACTION_IDS = {R.id.settings_algorithm_text, R.id.settings_contribute_feedback_text,
      R.id.settings_contribute_share_text, R.id.settings_delete_account_text, R.id.settings_logout_text,
      R.id.settings_privacy_text, R.id.settings_support_text, R.id.settings_terms_text, R.id.settings_tutorial_text};

  private SettingsActivity target;

  /**
   * The bound rows are kept so unbind can remove their click listeners.
   */
  private View[] actionViews = new View[ACTION_IDS.length];

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or has another type. The string names
    // the field in that error.
    target.actionToolbar = Utils.findRequiredViewAsType(source, R.id.settings_action_toolbar, "field 'actionToolbar'", ActionToolbar.class);
    target.ageRangeView = Utils.findRequiredViewAsType(source, R.id.settings_age_range_view, "field 'ageRangeView'", SettingsRangeView.class);
    target.distanceRangeView = Utils.findRequiredViewAsType(source, R.id.settings_distance_range_view, "field 'distanceRangeView'", SettingsRangeView.class);
    target.hideProfileToggleView = Utils.findRequiredViewAsType(source, R.id.settings_hide_profile_toggle, "field 'hideProfileToggleView'", SettingsToggleView.class);
    target.matchesToggleView = Utils.findRequiredViewAsType(source, R.id.settings_matches_toggle, "field 'matchesToggleView'", SettingsToggleView.class);
    target.messagesToggleView = Utils.findRequiredViewAsType(source, R.id.settings_messages_toggle, "field 'messagesToggleView'", SettingsToggleView.class);
    target.systemNotificationsToggleView = Utils.findRequiredViewAsType(source, R.id.settings_system_notifications_toggle, "field 'systemNotificationsToggleView'", SettingsToggleView.class);
    target.versionTextView = Utils.findRequiredViewAsType(source, R.id.settings_version_text, "field 'versionTextView'", TextView.class);
    // Every action row goes to the same method, which tells them apart by id; debounced so a
    // double tap does not act twice.
    for (int i = 0; i < ACTION_IDS.length; i++) {
      // A missing action row also throws, and the message names onActionClick.
      View view = Utils.findRequiredView(source, ACTION_IDS[i], "method 'onActionClick'");
      actionViews[i] = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // p0 is the clicked row, which onActionClick tells apart by its id.
          target.onActionClick(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later call fails at the check above.
    this.target = null;

    target.actionToolbar = null;
    target.ageRangeView = null;
    target.distanceRangeView = null;
    target.hideProfileToggleView = null;
    target.matchesToggleView = null;
    target.messagesToggleView = null;
    target.systemNotificationsToggleView = null;
    target.versionTextView = null;

    for (View view : actionViews) {
      view.setOnClickListener(null);
    }
    // After this the instance holds no views or target and cannot be bound again.
    actionViews = null;
  }
}

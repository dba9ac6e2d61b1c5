/*
 * Fills ActionToolbar's annotated fields by looking up the three child views by id with a type
 * check. It also converts two dimension resources to whole pixel sizes using the view's own
 * resources. unbind releases the view references once and nulls its own target first, so a second
 * call throws.
 */
package me.pear.ui.common.views;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.pear.R;

public class ActionToolbar_ViewBinding implements Unbinder {
    private ActionToolbar target;

    public ActionToolbar_ViewBinding(ActionToolbar target, View view) {
        this.target = target;
        target.titleTextView = Utils.findRequiredViewAsType(view, R.id.action_toolbar_title, "field 'titleTextView'", TextView.class);
        target.leftButtonImage = Utils.findRequiredViewAsType(view, R.id.action_toolbar_left_button, "field 'leftButtonImage'", ImageView.class);
        target.rightButtonImage = Utils.findRequiredViewAsType(view, R.id.action_toolbar_right_button, "field 'rightButtonImage'", ImageView.class);

        Resources res = view.getContext().getResources();
        target.sidePadding = res.getDimensionPixelSize(R.dimen.space_20);
        target.topPadding = res.getDimensionPixelSize(R.dimen.toolbar_padding_top);
    }

    @Override
    public void unbind() {
        ActionToolbar target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Only the three view fields are cleared; the padding ints keep their values.
        this.target = null;

        target.titleTextView = null;
        target.leftButtonImage = null;
        target.rightButtonImage = null;
    }
}

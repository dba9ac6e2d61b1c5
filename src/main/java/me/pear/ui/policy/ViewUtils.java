/*
 * Two static helpers. One maps a boolean onto VISIBLE or GONE, and the other shows the no-internet
 * snackbar.
 */
package me.pear.ui.policy;

import android.app.Activity;
import android.view.View;

import me.pear.R;
import me.pear.util.CommonUtils;

/**
 * Static view helpers; holds no state.
 */
public class ViewUtils {

    public static void setVisible(View view, boolean visible) {
        // Hidden views use GONE, so they also give up their layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void showNoInternetSnackbar(Activity activity) {
        CommonUtils.showSnackbar(activity, R.string.general_no_internet);
    }
}

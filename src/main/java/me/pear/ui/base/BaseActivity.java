/*
 * Base activity that adds a single tracked progress dialog, ButterKnife binding released on
 * destroy, Calligraphy font wrapping, and a server validity check. checkValidity asks
 * VersionChecker for a result. With a caller callback, the result goes straight to that callback;
 * without one, an invalid result opens a ValidityResultDialogFragment. That dialog's button
 * reports back through onButtonClick, which logs the user out only for BANNED. The tag
 * "validityResultDialog" is shared by checkValidity and showValidityResult, so no new check starts
 * while that dialog is attached.
 */
package me.pear.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;

import me.pear.network.actions.VersionChecker;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.models.validity.ValidityResponse;
import me.pear.network.status.NetworkError;
import me.pear.network.status.VersionStatus;
import me.pear.ui.common.dialogs.ValidityResultDialogFragment;
import me.pear.util.CommonUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity implements ValidityResultDialogFragment.ValidityResultListener {

    /**
     * At most one progress dialog is tracked, and each new one replaces the previous one.
     */
    private MaterialDialog dialog;

    /**
     * Set only when a subclass calls bindViews; onDestroy allows for it staying null.
     */
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void showProgressDialog(String message) {
        // The old dialog is dismissed first so that it is not left on screen with no reference to
        // close it.
        if (isDialogShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        // Indeterminate and not cancelable, so only dismissDialog, a new showProgressDialog call
        // or onDestroy removes it.
        dialog = new MaterialDialog.Builder(this)
                .content(message)
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build();
        dialog.show();
    }

    protected void showProgressResDialog(int message) {
        showProgressDialog(getString(message));
    }

    protected void bindViews() {
        unbinder = ButterKnife.bind(this);
    }

    protected boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismissDialog() {
        // The field is not cleared here, but isDialogShowing still reports false afterwards
        // because it also checks isShowing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before the window goes away avoids leaking the dialog's window; unbinding
        // afterwards releases the bound views.
        dismissDialog();
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    @Override
    public void onButtonClick(VersionStatus status) {
        if (status == VersionStatus.BANNED)
            CommonUtils.logout(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes Calligraphy apply to every view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //Helpers

    public void checkValidity(ResponseCallback<ValidityResponse> callback) {
        // While the result dialog is attached, the check is skipped completely and the callback is
        // never called.
        if (getSupportFragmentManager().findFragmentByTag("validityResultDialog") != null) {
            return;
        }

        VersionChecker.checkValidity(getApplicationContext(), new ResponseCallback<ValidityResponse>() {
            @Override
            public void onError(NetworkError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onSuccess(ValidityResponse response) {
                // When a callback is given, this method shows no dialog even for an invalid
                // response, so handling it is up to the caller.
                if (callback != null) {
                    callback.onSuccess(response);
                } else {
                    if (!response.isValid()) {
                        showValidityResult(response);
                    }
                }
            }
        });
    }

    protected void showValidityResult(ValidityResponse response) {
        ValidityResultDialogFragment.newInstance(response.getMessage(), response.getLink(), response.getType())
                .show(getSupportFragmentManager(), "validityResultDialog");
    }

}

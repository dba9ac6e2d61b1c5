/*
 * Shows a non-cancelable dialog whose text, link and VersionStatus arrive through the newInstance
 * arguments. The host Context must implement ValidityResultListener, and onAttach checks this.
 * onViewCreated sets the positive button label and, for UPDATE, shows a negative button that
 * dismisses. onPositiveClick then acts on the status: UPDATE and FORCE_UPDATE open the link and
 * leave the dialog shown, WARNING dismisses, and BANNED dismisses and then tells the listener.
 */
package me.pear.ui.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import me.pear.R;
import me.pear.network.status.VersionStatus;
import me.pear.util.CommonUtils;

public class ValidityResultDialogFragment extends DialogFragment {

    @BindView(R.id.dialog_validity_result_text)
    TextView messageTextView;
    @BindView(R.id.dialog_validity_result_negative_button)
    Button negativeButton;
    @BindView(R.id.dialog_validity_result_positive_button)
    Button button;

    private Unbinder unbinder;

    /**
     * The attaching Context cast to the listener type; it is set in onAttach and cleared in
     * onDetach.
     */
    private ValidityResultListener listener;
    private String message;
    private String link;
    private VersionStatus type;

    public static ValidityResultDialogFragment newInstance(String message, String link,
                                                           VersionStatus type) {
        Bundle bundle = new Bundle();
        bundle.putString("me.pear.ui.common.dialogs.Message", message);
        bundle.putString("me.pear.ui.common.dialogs.Link", link);
        // Stored as a Serializable, which works because VersionStatus is an enum; loadArguments
        // casts it back.
        bundle.putSerializable("me.pear.ui.common.dialogs.Type", type);

        ValidityResultDialogFragment fragment = new ValidityResultDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    private void loadArguments() {
        Bundle args = getArguments();

        if (args != null) {
            message = args.getString("me.pear.ui.common.dialogs.Message");
            link = args.getString("me.pear.ui.common.dialogs.Link");
            type = (VersionStatus) args.getSerializable("me.pear.ui.common.dialogs.Type");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface fails here with a message naming that host,
        // instead of failing later on a click.
        try {
            listener = (ValidityResultListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement ValidityResultListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not cancelable, so back presses and outside touches do not close it and only the buttons
        // act.
        setCancelable(false);
        loadArguments();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.background_dialog);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_validity_result, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the old host; onPositiveClick checks for
        // null before calling it.
        listener = null;
    }

    @OnClick(R.id.dialog_validity_result_positive_button)
    protected void onPositiveClick() {
        switch (type) {
            case UPDATE:
            case FORCE_UPDATE:
                // The dialog is not dismissed here, so it stays shown after the link is opened.
                CommonUtils.openUrl(getContext(), link);
                break;
            case WARNING:
                dismiss();
                break;
            case BANNED:
                // Dismissing comes before the callback, so the dialog is already closing when the
                // host reacts.
                dismiss();
                if (listener != null) {
                    listener.onButtonClick(type);
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageTextView.setText(message);

        // Example: FORCE_UPDATE gets the update label and no negative-button handler, while
        // WARNING keeps the positive label from the layout.
        switch (type) {
            case UPDATE:
                button.setText(R.string.general_update);
                negativeButton.setVisibility(View.VISIBLE);
                // Only UPDATE gets a handler on the second button, and that handler only
                // dismisses.
                negativeButton.setOnClickListener(v -> dismiss());
                break;
            case FORCE_UPDATE:
                button.setText(R.string.general_update);
                break;
            case WARNING:
                break;
            case BANNED:
                button.setText(R.string.general_ok);
                break;
        }
    }

    public interface ValidityResultListener {

        void onButtonClick(VersionStatus type);

    }

}

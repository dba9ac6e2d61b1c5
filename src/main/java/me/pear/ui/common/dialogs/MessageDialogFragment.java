/*
 * Shows a cancelable dialog with one message string and a button that dismisses it. The text
 * travels in the fragment's argument Bundle from newInstance, is read back in onCreate, and is put
 * into the view in onViewCreated. Keeping it in the arguments lets it survive when the system
 * recreates the fragment. ButterKnife binds the text view and the button click in onCreateView,
 * and onDestroyView releases the binding.
 */
package me.pear.ui.common.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import me.pear.R;

public class MessageDialogFragment extends DialogFragment {

    @BindView(R.id.dialog_message_text)
    TextView messageTextView;

    private Unbinder unbinder;

    private String message;

    public static MessageDialogFragment newInstance(String message) {
        Bundle bundle = new Bundle();
        // loadArguments must read with this same key. ValidityResultDialogFragment stores its
        // message under the same key in its own Bundle.
        bundle.putString("me.pear.ui.common.dialogs.Message", message);

        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    private void loadArguments() {
        Bundle args = getArguments();

        // Without arguments, message stays null and the dialog shows empty text.
        if (args != null) {
            message = args.getString("me.pear.ui.common.dialogs.Message");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        loadArguments();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // getWindow can return null, so the custom background is set only when a window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.background_dialog);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_message, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is null if onCreateView never ran, so the check avoids a NullPointerException.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @OnClick(R.id.dialog_message_button)
    protected void onPositiveClick() {
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreate has already run at this point, so message is loaded before it is shown.
        messageTextView.setText(message);
    }

}

/*
 * Holds one chat message row: the row's root view plus its bound text views. The adapter calls the
 * setters on each bind to set message text, status text, status visibility and the row click
 * listener.
 */
package me.pear.ui.chat.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.pear.R;
import me.pear.ui.policy.ViewUtils;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.recycler_item_message_text)
    protected TextView messageTextView;
    @BindView(R.id.recycler_item_message_status)
    protected TextView statusTextView;
    @BindView(R.id.recycler_item_message_text_layout)
    protected FrameLayout messageLayout;

    /**
     * The row root, so a click anywhere on the row goes to the listener given to setClickListener.
     */
    private View view;

    public MessageViewHolder(View view) {
        super(view);

        this.view = view;
        // Fills the @BindView fields from this view. The returned Unbinder is not kept, so the
        // fields stay set for the holder's life.
        ButterKnife.bind(this, this.view);
    }

    public void setClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public void setMessageText(String text) {
        messageTextView.setText(text);
    }

    public void setStatusVisible(boolean visible) {
        ViewUtils.setVisible(statusTextView, visible);
    }

    public void setStatusText(String text) {
        statusTextView.setText(text);
    }

}

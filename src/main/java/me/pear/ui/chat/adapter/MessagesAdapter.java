/*
 * Feeds a RecyclerView with the messages of one conversation, taken from the messaging SDK's
 * RecyclerViewController, whose query is set by loadConversation. The controller owns the item
 * list. The inner QueryCallback turns each controller change event into the matching notify call.
 * While auto-load is on and a listener is set, it also reports when inserts reach the end of the
 * list. Each row gets a layout chosen by sender, then bindMessage fills in the text and a status
 * line: date, time and recipient status for the user's own messages, and date and time for others'
 * messages, which are also marked as read. One shared statusVisible flag, flipped by tapping any
 * row, shows or hides the status line on every row.
 */
package me.pear.ui.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Identity;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.query.Predicate;
import com.calroto.sdk.query.Query;
import com.calroto.sdk.query.RecyclerViewController;
import com.calroto.sdk.query.SortDescriptor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import me.pear.R;
import me.pear.ui.chat.holders.MessageViewHolder;
import me.pear.ui.chat.util.MessageText;

public class MessagesAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Compared with senders and with recipient-status keys. It may be null, and then
     * getItemViewType gives every row type 2.
     */
    private Identity currentUser;

    private RecyclerViewController<Message> controller;
    private QueryCallback callback;

    private MessagesAdapterListener listener;
    /**
     * One flag for all rows rather than one per message. It starts false, and each row tap flips
     * it and rebinds every item.
     */
    private boolean statusVisible;
    /**
     * Gates the onEndReached calls in QueryCallback; it stays false until enableAutoLoad is
     * called.
     */
    private boolean autoLoadEnabled;

    public MessagesAdapter(Context context, LayerClient layerClient) {
        this.context = context;
        currentUser = layerClient.getAuthenticatedUser();
        callback = new QueryCallback();
        // Change events from the controller reach this adapter only through callback.
        controller = layerClient.newRecyclerViewController(null, null, callback);
    }

    /**
     * Joins the sent-at text and the delivery status with a single space, and returns null only
     * when both are null. For example, a date line, newline and time line plus the delivered
     * string gives "date\ntime delivered-string".
     */
    private String buildSubtitle(Message message) {
        CharSequence sent = formatSentAt(message);
        String delivery = getDeliveryStatus(message);

        if (sent != null && delivery != null) {
            return sent + " " + delivery;
        } else if (sent != null) {
            return sent.toString();
        } else if (delivery != null) {
            return delivery;
        } else {
            return null;
        }
    }

    /**
     * Uses the short date and short time formats of the default locale, on two lines. Returns null
     * when getSentAt returns null.
     */
    private String formatSentAt(Message message) {
        Date sentAt = message.getSentAt();
        if (sentAt != null) {
            return new StringBuilder()
                    .append(SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(sentAt.getTime()))
                    .append("\n")
                    .append(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(sentAt.getTime()))
                    .toString();
        }

        return null;
    }

    /**
     * Reduces the statuses of all recipients except the current user to one string. Any READ wins
     * at once; otherwise DELIVERED beats SENT, and SENT beats PENDING, whatever the map order.
     * Returns null when there are no other recipients or none of these four statuses appear, since
     * other values fall through the switch.
     */
    private String getDeliveryStatus(Message message) {
        boolean sent = false;
        boolean delivered = false;
        String deliveryStatus = null;

        for (Map.Entry<Identity, Message.RecipientStatus> entry : message.getRecipientStatus().entrySet()) {
            // Skip my identity
            if (entry.getKey().equals(currentUser)) continue;

            // Returning here lets READ outrank every other status regardless of where it sits in
            // the map.
            if (entry.getValue() == Message.RecipientStatus.READ) {
                return context.getString(R.string.message_status_read);
            }

            switch (entry.getValue()) {
                case SENT:
                    sent = true;
                    // A SENT seen after a DELIVERED in iteration order must not downgrade the
                    // result.
                    if (!delivered) deliveryStatus =
                            context.getString(R.string.message_status_sent);
                    break;
                case DELIVERED:
                    delivered = true;
                    deliveryStatus = context.getString(R.string.message_status_delivered);
                    break;
                case PENDING:
                    // Pending shows only when no recipient has reached sent or delivered. For
                    // example, PENDING then SENT, and SENT then PENDING, both end with the sent
                    // string.
                    if (!sent && !delivered) {
                        deliveryStatus = context.getString(R.string.message_status_pending);
                    }
                    break;
            }
        }

        return deliveryStatus;
    }

    /**
     * View type 1 (the user's own message) gets the "me" layout, and any other value gets the
     * "them" layout. attachToRoot is false because the RecyclerView attaches the row itself.
     */
    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.recycler_item_message_me :
                R.layout.recycler_item_message_them;

        return new MessageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false));
    }

    public void enableAutoLoad() {
        autoLoadEnabled = true;
    }

    /**
     * Replaces the controller's query with one for this conversation's messages in ascending
     * position order and runs it. The results arrive through QueryCallback, not as a return value.
     */
    public void loadConversation(Conversation conversation) {
        Query<Message> query = Query.builder(Message.class)
                .predicate(new Predicate(Message.Property.CONVERSATION,
                        Predicate.Operator.EQUAL_TO, conversation))
                .sortDescriptor(new SortDescriptor(Message.Property.POSITION,
                        SortDescriptor.Order.ASCENDING)).build();

        controller.setQuery(query);
        controller.execute();
    }

    public void setLoadMoreListener(MessagesAdapterListener listener) {
        this.listener = listener;
    }

    public void bindMessage(final MessageViewHolder holder, int position) {
        Message message = controller.getItem(position);
        // Relies on getItemViewType, where 1 means the current user sent the message.
        boolean fromMe = holder.getItemViewType() == 1;
        String statusText;

        if (fromMe) {
            statusText = buildSubtitle(message);
        } else {
            try {
                // Each bind of an incoming row calls markAsRead. Any exception it throws is
                // discarded, and binding continues.
                message.markAsRead();
            } catch (Exception ignored) {
            }
            statusText = formatSentAt(message);
        }

        holder.setStatusText(statusText);
        holder.setMessageText(MessageText.getMessageText(message));
        holder.setStatusVisible(statusVisible);
        // The listener toggles the shared flag and rebinds all items, so every row's status line
        // follows it, not only the tapped one.
        holder.setClickListener(v -> {
            statusVisible = !statusVisible;
            notifyItemRangeChanged(0, controller.getItemCount());
        });
    }

    public void disableAutoLoad() {
        autoLoadEnabled = false;
    }

    /**
     * Detaches the adapter from controller change events, so later data changes no longer produce
     * notify calls or onEndReached.
     */
    public void clearCallback() {
        callback = null;
        controller.setCallback(null);
    }

    @Override
    public int getItemCount() {
        return controller.getItemCount();
    }

    // 1 for messages sent by the current user, 2 for everyone else
    @Override
    public int getItemViewType(int position) {
        Message message = controller.getItem(position);
        // A null message or a null current user both give 2, so such rows use the "them" layout.
        return message != null && currentUser != null && currentUser.equals(message.getSender()) ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MessageViewHolder instances.
        bindMessage((MessageViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createMessageViewHolder(viewGroup, viewType);
    }

    /**
     * Notified when inserted items reach the last position while auto-load is enabled.
     */
    public interface MessagesAdapterListener {
        void onEndReached();
    }

    /**
     * Forwards each controller change to the adapter with the same positions; none of these
     * callbacks alter the data.
     */
    private class QueryCallback implements RecyclerViewController.Callback {

        @Override
        public void onQueryDataSetChanged(RecyclerViewController recyclerViewController) {
            notifyDataSetChanged();
        }

        @Override
        public void onQueryItemChanged(RecyclerViewController recyclerViewController, int position) {
            notifyItemChanged(position);
        }

        @Override
        public void onQueryItemInserted(RecyclerViewController recyclerViewController, int position) {
            notifyItemInserted(position);
            // Example: with 10 items after the insert, an insert at position 9 is the last item (9
            // + 1 == 10) and triggers onEndReached.
            if (autoLoadEnabled && listener != null && position + 1 == getItemCount()) {
                listener.onEndReached();
            }
        }

        @Override
        public void onQueryItemMoved(RecyclerViewController recyclerViewController, int fromPosition, int toPosition) {
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onQueryItemRangeChanged(RecyclerViewController recyclerViewController,
                                            int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onQueryItemRangeInserted(RecyclerViewController recyclerViewController,
                                             int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
            // Example: 5 items inserted from position 15 into a list that now holds 20 reach the
            // end (15 + 5 == 20).
            if (autoLoadEnabled && listener != null && positionStart + itemCount == getItemCount()) {
                listener.onEndReached();
            }
        }

        @Override
        public void onQueryItemRangeRemoved(RecyclerViewController recyclerViewController,
                                            int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onQueryItemRemoved(RecyclerViewController recyclerViewController, int position) {
            notifyItemRemoved(position);
        }

    }

}

package com.calroto.sdk.messaging;

import android.net.Uri;

import com.calroto.sdk.internal.messaging.Messenger;
import com.calroto.sdk.query.Queryable;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A message: its parts, its sender, when the server took it (null while it is pending) and how far
 * it has reached each participant. A message read from the SDK is a snapshot; queries hand out new
 * ones as it changes. Two snapshots are equal when they show the same.
 */
public class Message implements Queryable {
    private final Messenger messenger;
    private final Uri id;
    private final MessageOptions options;
    private final List<MessagePart> parts;
    private final Identity sender;
    private final Date sentAt;
    /**
     * This map is never null: a new message gets an empty one, so equals can compare it without a
     * check.
     */
    private final Map<Identity, RecipientStatus> recipientStatus;

    /**
     * A new message, not yet sent.
     */
    public Message(Messenger messenger, Uri id, MessageOptions options, List<MessagePart> parts) {
        this(messenger, id, options, parts, null, null, Collections.<Identity, RecipientStatus>emptyMap());
    }

    public Message(Messenger messenger, Uri id, MessageOptions options, List<MessagePart> parts, Identity sender, Date sentAt, Map<Identity, RecipientStatus> recipientStatus) {
        this.messenger = messenger;
        this.id = id;
        this.options = options;
        this.parts = parts;
        this.sender = sender;
        this.sentAt = sentAt;
        this.recipientStatus = recipientStatus;
    }

    public Uri getId() {
        return id;
    }

    public MessageOptions getOptions() {
        return options;
    }

    public List<MessagePart> getMessageParts() {
        return parts;
    }

    public Identity getSender() {
        return sender;
    }

    public Date getSentAt() {
        return sentAt;
    }

    public Map<Identity, RecipientStatus> getRecipientStatus() {
        return recipientStatus;
    }

    /**
     * Marks this message, and those before it in its conversation, read by the signed-in user.
     */
    public void markAsRead() {
        messenger.markAsRead(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Message)) return false;
        Message that = (Message) o;
        // Id, sent time and recipient status are compared, so a rerun query sees a send or a read
        // receipt as a change; parts, sender and options are not compared.
        return id.equals(that.id) && Objects.equals(sentAt, that.sentAt) && recipientStatus.equals(that.recipientStatus);
    }

    @Override
    public int hashCode() {
        // The hash uses the id only, which every snapshot of one message shares, so it stays
        // consistent with equals.
        return id.hashCode();
    }

    public enum RecipientStatus {
        PENDING,
        SENT,
        DELIVERED,
        READ
    }

    public enum Property implements Queryable.Property {
        CONVERSATION,
        POSITION
    }
}

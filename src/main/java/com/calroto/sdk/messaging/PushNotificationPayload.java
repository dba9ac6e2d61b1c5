package com.calroto.sdk.messaging;

import android.os.Bundle;

/**
 * What the push for a message shows on the other participants' devices. The sender sets it with
 * MessageOptions.defaultPushNotificationPayload; it travels with the message to the server, which
 * pushes it to the others. The SDK broadcasts a chat push with its title and text under the extras
 * EXTRA_TITLE and EXTRA_TEXT, beside the conversation's Uri under "layer-conversation-id".
 */
public class PushNotificationPayload {
    public static final String EXTRA_TITLE = "layer-push-title";
    public static final String EXTRA_TEXT = "layer-push-text";

    private final String title;
    private final String text;

    /**
     * The constructor is private, so payloads come from the Builder when sending or from push
     * extras on receipt.
     */
    private PushNotificationPayload(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public static PushNotificationPayload fromLayerPushExtras(Bundle extras) {
        // Either extra may be missing, and Bundle.getString then gives null for that field.
        return new PushNotificationPayload(extras.getString(EXTRA_TITLE), extras.getString(EXTRA_TEXT));
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public static class Builder {
        private String title;
        private String text;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /**
         * A title or text that was never set stays null.
         */
        public PushNotificationPayload build() {
            return new PushNotificationPayload(title, text);
        }
    }
}

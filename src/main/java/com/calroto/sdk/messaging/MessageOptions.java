package com.calroto.sdk.messaging;

/**
 * How a new message is sent: the push that its recipients get.
 */
public class MessageOptions {
    private PushNotificationPayload pushNotificationPayload;

    /**
     * This returns this so calls can be chained; a second call replaces the payload.
     */
    public MessageOptions defaultPushNotificationPayload(PushNotificationPayload payload) {
        this.pushNotificationPayload = payload;
        return this;
    }

    public PushNotificationPayload getDefaultPushNotificationPayload() {
        return pushNotificationPayload;
    }
}

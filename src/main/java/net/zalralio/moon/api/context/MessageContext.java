/*
 * Request body pairing a message with its notification. The no-argument constructor leaves both
 * null and there are no setters, so only the two-argument constructor fills them.
 */
package net.zalralio.moon.api.context;

import net.zalralio.moon.model.Notification;
import net.zalralio.moon.ui.community.Message;

/**
 * The body of a create request to the message service: the message and its notification.
 */
public class MessageContext {

    private Message message;
    private Notification notification;

    public MessageContext() {
    }

    public MessageContext(Message message, Notification notification) {
        this.message = message;
        this.notification = notification;
    }

    public Message getMessage() {
        return message;
    }

    public Notification getNotification() {
        return notification;
    }
}

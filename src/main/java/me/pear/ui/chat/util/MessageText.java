/*
 * Turns a message into display text. A plain-text first part is decoded as text, and anything else
 * becomes a numbered list of part sizes and MIME types.
 */
package me.pear.ui.chat.util;

import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;

import java.util.List;

public class MessageText {

    public static String getMessageText(Message message) {
        List<MessagePart> parts = message != null ? message.getMessageParts() : null;

        // A null message, a null part list or an empty part list all give null.
        if (parts == null || parts.isEmpty()) {
            return null;
        }

        MessagePart part = parts.get(0);
        // Only the first part is checked. When it is plain text, the other parts are ignored; the
        // bytes decode with the platform default charset.
        return part.getMimeType().equals("text/plain") ? new String(part.getData())
                : buildPartsSummary(parts);
    }

    /**
     * Example: parts of 12 bytes image/png and 40 bytes text/plain give "[0]: 12-byte `image/png`"
     * and "[1]: 40-byte `text/plain`" on separate lines.
     */
    private static String buildPartsSummary(List<MessagePart> messageParts) {
        StringBuilder sb = new StringBuilder();
        int i = 0;

        for (MessagePart part : messageParts) {
            if (i != 0) sb.append("\n");
            sb.append("[").append(i).append("]: ").append(part.getSize())
                    .append("-byte `").append(part.getMimeType()).append("`");

            i++;
        }

        return sb.toString();
    }

}

package app.push;

import android.os.Bundle;

/**
 * A push message read from the extras PushReceiver puts on its intents: "i" message id, "t"
 * message type (T text, H html, L link), "message" the rich content (html or URL).
 */
public class PushMessage {
    public String msgId;
    public String notiTitle;
    public String notiMsg;
    public String msgType;
    public String category;
    public String message;
    public String richContent;
    public String readList;

    public PushMessage(Bundle extras) {
        msgId = extras.getString("i");
        notiTitle = extras.getString("notiTitle");
        notiMsg = extras.getString("notiMsg");
        msgType = extras.getString("t");
        category = extras.getString("category");
        message = extras.getString("message");
        // The rich popup shows the message body; the read list names this message.
        richContent = message;
        readList = msgId;
    }

    @Override
    public String toString() {
        return String.format("[PushMsg] msgId=%s, notiTitle=%s, notiMsg=%s, msgType=%s, category=%s, message=%s",
                msgId, notiTitle, notiMsg, msgType, category, message);
    }
}

package app.push;

import android.os.Bundle;

/**
 * One push payload, read from the extras PushReceiver copies out of the message JSON. richContent
 * is the body of an H/L message (HTML or a URL) and readList the message id a read receipt names.
 */
public class PushMessage {
    public String msgId;
    public String notiTitle;
    public String notiMsg;
    public String notiImg;
    public String message;
    public String msgType;
    public String data;
    public String category;
    public String richContent;
    public String readList;

    public PushMessage(Bundle extras) {
        // With no extras every field stays null.
        if (extras == null) {
            return;
        }
        msgId = extras.getString("i");
        notiTitle = extras.getString("notiTitle");
        notiMsg = extras.getString("notiMsg");
        notiImg = extras.getString("notiImg");
        message = extras.getString("message");
        msgType = extras.getString("t");
        data = extras.getString("d");
        category = extras.getString("category");
        // richContent and readList copy message and msgId; they are not read from keys of their
        // own.
        richContent = message;
        readList = msgId;
    }

    @Override
    public String toString() {
        // message and richContent are left out of this text.
        return "msgId:" + msgId + ", notiTitle:" + notiTitle + ", notiMsg:" + notiMsg + ", notiImg:" + notiImg
                + ", msgType:" + msgType + ", data:" + data + ", category:" + category;
    }
}

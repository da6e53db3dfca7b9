/*
 * Holds one message as plain strings, filled either field by field from a TBL_MSG row or from a
 * JSON object of the message list.
 */
package app.model;

import org.json.JSONObject;

/**
 * One message of the newMsg.m list, or a row of TBL_MSG.
 */
public class MessageItem {
    public String userMsgId;
    public String msgGrpCode;
    public String msgId;
    public String msgText;
    public String msgPriority;
    public String readYn;
    public String regDt;
    public String sendDate;

    public MessageItem() {
    }

    public MessageItem(JSONObject json) {
        userMsgId = json.optString("userMsgId");
        // The JSON key is msgGrpCd, while the field is msgGrpCode.
        msgGrpCode = json.optString("msgGrpCd");
        msgId = json.optString("msgId");
        msgText = json.optString("msgText");
        msgPriority = json.optString("msgPriority");
        // A missing readYn is treated as unread ("N"). The other missing keys become "" through
        // optString.
        readYn = json.optString("readYn", "N");
        regDt = json.optString("regDt");
        sendDate = json.optString("sendDate");
    }
}

/*
 * On result code "000", removes the message with the stored id from the MessageDatabase, which is
 * reached through the sender's context. It then forwards the code and reply to the delegate if one
 * was given. Any other code leaves the local copy untouched.
 */
package app.message;

import app.api.ApiClient;
import app.db.MessageDatabase;

import org.json.JSONObject;

public class MessageDeleteListener implements ApiClient.ResponseCallback {
    public final ApiClient.ResponseCallback delegate;
    public final String msgId;
    public final MessageReadSender sender;

    @Override
    public void onResponse(String resultCode, JSONObject json) {
        if ("000".equals(resultCode)) {
            MessageDatabase.getInstance(this.sender.context).deleteMessage(this.msgId);
        }
        if (this.delegate != null) {
            this.delegate.onResponse(resultCode, json);
        }
    }

    public MessageDeleteListener(MessageReadSender sender, String msgId, ApiClient.ResponseCallback delegate) {
        this.sender = sender;
        this.msgId = msgId;
        this.delegate = delegate;
    }
}

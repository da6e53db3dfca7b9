/*
 * Reports read messages to "readMsg.m", sending the given array under the key "reads". On result
 * code "000", each entry's msgId is deleted from the local MessageDatabase, and then the callback
 * receives the code and reply.
 */
package app.message;

import android.content.Context;

import app.api.ApiClient;
import app.db.MessageDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageReadSender {
    public ApiClient client;
    public Context context;

    public MessageReadSender(Context context) {
        this.client = ApiClient.getInstance(context);
        this.context = context;
    }

    public void sendReadReceipts(final JSONArray reads, final ApiClient.ResponseCallback callback) {
        try {
            JSONObject body;
            try {
                body = new JSONObject();
                body.put("reads", reads);
            } catch (Exception e) {
                e.printStackTrace();
                body = null;
            }
            this.client.request("readMsg.m", body, new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String resultCode, JSONObject json) {
                    if ("000".equals(resultCode)) {
                        MessageDatabase db = MessageDatabase.getInstance(MessageReadSender.this.context);
                        for (int i = 0; i < reads.length(); i++) {
                            // Entries are deleted one at a time; an entry without a readable msgId
                            // is logged and skipped, and the rest are still deleted.
                            try {
                                db.deleteMessage(reads.getJSONObject(i).getString("msgId"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onResponse(resultCode, json);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

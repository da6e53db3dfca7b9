/*
 * Downloads the message list page by page from "newMsg.m" and mirrors it into the local message
 * database. fetchMessages saves its arguments in fields and sends the request. The reply handler
 * stores new or changed messages, gives each new H or L message a group of its own and refreshes
 * each group's latest message. When a page comes back full, the handler calls fetchMessages again
 * from those fields for the next page. The callback runs only once finished is set, so the caller
 * hears only from the page that ends the chain.
 */
package app.message;

import android.content.Context;
import android.database.Cursor;

import app.api.ApiClient;
import app.config.DateUtils;
import app.config.SdkSettings;
import app.config.StringUtil;
import app.config.TmsLog;
import app.db.MessageDatabase;
import app.model.MessageItem;
import app.store.ConfigStore;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListFetcher {
    public ApiClient.ResponseCallback callback;
    public ApiClient client;
    public Context context;
    public MessageDatabase database;
    /**
     * Set only when paging ends, the reply cannot be read or the request fails; the caller's
     * callback waits for it.
     */
    public boolean finished;
    public String msgGrpCode;
    public String msgType;
    public String pageNo;
    public String reqUserMsgId;
    public String rowCount;

    /**
     * Uses the ApiClient from getInstance and its logDatabase, which is the store the reply
     * handler writes to.
     */
    public MessageListFetcher(Context context) {
        this.client = ApiClient.getInstance(context);
        this.context = context;
        this.database = this.client.logDatabase;
    }

    /**
     * Puts type, reqUserMsgId and msgGrpCd at the top level and nests page and row under pageInfo,
     * keeping the strings as given. Returns null if building the JSON throws.
     */
    public JSONObject buildRequestJson(String type, String userMsgId, String msgGrpCode, String pageNo, String rowCount) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("reqUserMsgId", userMsgId);
            json.put("msgGrpCd", msgGrpCode);
            JSONObject pageInfo = new JSONObject();
            pageInfo.put("page", pageNo);
            pageInfo.put("row", rowCount);
            json.put("pageInfo", pageInfo);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void fetchMessages(String type, String userMsgId, String msgGrpCode, String pageNo, String rowCount, ApiClient.ResponseCallback callback) {
        // These fields are overwritten before the request because the reply handler rebuilds the
        // next-page call from them; calls that overlap on one instance share them.
        this.finished = false;
        this.msgType = type;
        this.reqUserMsgId = userMsgId;
        this.msgGrpCode = msgGrpCode;
        this.pageNo = pageNo;
        this.rowCount = rowCount;
        this.callback = callback;
        try {
            this.client.request("newMsg.m", buildRequestJson(type, userMsgId, msgGrpCode, pageNo, rowCount), new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String resultCode, JSONObject json) {
                    if ("000".equals(resultCode)) {
                        MessageListFetcher fetcher = MessageListFetcher.this;
                        try {
                            HashMap<String, MessageItem> latestByGroup = new HashMap<>();
                            // maxUserMsgId is saved before the array is read, so it is kept even
                            // when msgs is missing or empty.
                            ConfigStore.put(fetcher.context, "max_user_msg_id", json.getString("maxUserMsgId"));
                            JSONArray msgs = json.getJSONArray("msgs");
                            int length = msgs.length();
                            TmsLog.info("msgListSize=" + length);
                            if (length < 1) {
                                fetcher.finished = true;
                            } else {
                                for (int i = 0; i < length; i++) {
                                    // regDt and the current time are both divided by 1,000,000,
                                    // which drops their last six digits before the comparison. For
                                    // example, 1234567890 and 1234000000 both give 1234.
                                    MessageItem item = new MessageItem(msgs.getJSONObject(i));
                                    // messages whose date lies before today are skipped
                                    if (Long.parseLong(item.regDt) / 1000000L >= Long.parseLong(DateUtils.currentDateTime()) / 1000000L) {
                                        // A message already stored under its userMsgId is updated
                                        // in place, and an H or L message is first moved to group
                                        // "-1".
                                        if (fetcher.database.findMessage(item.userMsgId) != null) {
                                            if ("H".equals(item.msgPriority) || "L".equals(item.msgPriority)) {
                                                item.msgGrpCode = "-1";
                                            }
                                            fetcher.database.updateMessage(item);
                                        } else {
                                            item.readYn = "N";
                                            if ("H".equals(item.msgPriority) || "L".equals(item.msgPriority)) {
                                                String suffix = SdkSettings.getMsgTextSuffix(fetcher.context);
                                                if (!StringUtil.isEmpty(suffix)) {
                                                    item.msgText = item.msgText + suffix;
                                                }
                                                // The query returns the lowest numeric group code,
                                                // or -1 when there are no rows, and the result is
                                                // clamped to at most 0. An empty table gives a new
                                                // code of -2, a lowest code of 5 gives -1, and a
                                                // lowest code of -3 gives -4.
                                                Cursor cursor = fetcher.database.rawQuery("SELECT IFNULL(MIN(CAST(MSG_GRP_CD AS INTEGER)), -1)  FROM TBL_MSG_GRP",
                                                        null);
                                                cursor.moveToFirst();
                                                int minGrpCode = cursor.getInt(0);
                                                if (!cursor.isClosed()) {
                                                    cursor.close();
                                                }
                                                if (minGrpCode > 0) {
                                                    minGrpCode = 0;
                                                }
                                                // H/L messages get a group of their own with the next free negative code
                                                item.msgGrpCode = String.valueOf(minGrpCode - 1);
                                                // The group row is inserted before the message
                                                // itself.
                                                fetcher.database.insertGroup(item);
                                            }
                                            fetcher.database.insertMessage(item);
                                        }
                                        // For each group, keeps the item whose sendDate is later
                                        // or equal and whose userMsgId is strictly larger than the
                                        // held one's. Both fields are parsed as longs, so a
                                        // non-numeric value ends the parse in the outer catch.
                                        if ((!"H".equals(item.msgPriority) || !"L".equals(item.msgPriority)) && (!latestByGroup.containsKey(item.msgGrpCode)
                                                || latestByGroup.containsKey(item.msgGrpCode)
                                                && Long.parseLong(latestByGroup.get(item.msgGrpCode).sendDate) <= Long.parseLong(item.sendDate)
                                                && Long.parseLong(latestByGroup.get(item.msgGrpCode).userMsgId) < Long.parseLong(item.userMsgId))) {
                                            latestByGroup.put(item.msgGrpCode, item);
                                        }
                                    }
                                }
                                // Each group's kept item then updates the existing group row, or
                                // inserts one if the group is not stored yet.
                                for (String grpCode : latestByGroup.keySet()) {
                                    MessageItem latest = latestByGroup.get(grpCode);
                                    if (fetcher.database.findGroup(grpCode) != null) {
                                        fetcher.database.updateGroup(latest);
                                        continue;
                                    }
                                    fetcher.database.insertGroup(latest);
                                }
                                try {
                                    // a full page means more messages may follow, so the next page is requested
                                    if (length >= Integer.parseInt(fetcher.rowCount)) {
                                        // With pageNo "1", rowCount "20" and 20 messages, page "2"
                                        // is requested. That call clears finished before it
                                        // returns, so this reply's callback check stays silent.
                                        fetcher.fetchMessages(fetcher.msgType, fetcher.reqUserMsgId, fetcher.msgGrpCode, "" + (Integer.parseInt(fetcher.pageNo) + 1), fetcher.rowCount, fetcher.callback);
                                    } else {
                                        fetcher.finished = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A reply that cannot be read ends the paging, so the caller still hears back.
                            fetcher.finished = true;
                        } finally {
                            // Runs for every "000" reply, whether parsing succeeded or threw, so
                            // the database is committed and its transaction ended.
                            fetcher.database.commit();
                            fetcher.database.endTransaction();
                        }
                    } else {
                        // Any other result code ends paging at once, so the caller receives the
                        // failing code.
                        MessageListFetcher.this.finished = true;
                    }
                    if (callback != null && MessageListFetcher.this.finished) {
                        callback.onResponse(resultCode, json);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Methods that page script in the rich popup web view calls through the "tms" name. addRichClick
 * saves a click record as JSON to the stored "click_list" and sends a read receipt for the message
 * id. It then sends the whole stored click list and, when the result code is "000", empties
 * "click_list" in the "pref_tms" preferences.
 */
package app.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiClient;
import app.message.ClickLogSender;
import app.message.MessageReadSender;
import app.config.DateUtils;
import app.config.SdkSettings;
import app.config.TmsLog;

/**
 * @Description 
 * 스마트 리치 PPy를 웹뷰를 통해 보여줄 때 클릭시 호출하는 JavaScript 에서 사용할 Class
 */
public class TmsJsInterface {
	public final Context context;

	public TmsJsInterface(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public boolean isReplaceLink() {
		TmsLog.info("call isReplaceLink");
		return true;
	}

	@JavascriptInterface
	public void addRichClick(String msgId, String linkSeq, String linkUrl, String msgPushType) {
		TmsLog.info("call onRichClick");
		JSONObject json = new JSONObject();
		try {
			json.put("msgId", msgId);
			json.put("linkSeq", linkSeq);
			json.put("linkUrl", linkUrl);
			json.put("msgPushType", msgPushType);
			// Each record is stamped with the current date-time from DateUtils.
			json.put("workday", DateUtils.currentDateTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		TmsLog.debug(String.format("msgId:%s,linkSeq:%s,linkUrl:%s,pushMsgId:%s", msgId, linkSeq, linkUrl, msgPushType));
		SdkSettings.appendToJsonArray(context, "click_list", json);
		TmsLog.debug("clickList:" + SdkSettings.loadJsonArray(context, "click_list"));
		JSONArray jsonMsgArray = new JSONArray();
		jsonMsgArray.put(SdkSettings.createMessageJson(msgId));
		MessageReadSender messageSender = new MessageReadSender(context);
		messageSender.sendReadReceipts(jsonMsgArray, null);

		ClickLogSender clickLogSender = new ClickLogSender(context);
		// The whole stored list is sent, so records not yet cleared are sent again along with each
		// later click.
		clickLogSender.sendClicks(SdkSettings.loadJsonArray(context, "click_list"), new ApiClient.ResponseCallback() {
			@Override
			public void onResponse(String resultCode, JSONObject responseData) {
				// Only result code "000" clears the list; any other code writes nothing.
				if ("000".equals(resultCode)) {
					SharedPreferences pref = context.getSharedPreferences("pref_tms", Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor editor = pref.edit();
					try {
						editor.putString("click_list", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					editor.commit();
				}
			}
		});
	}
}

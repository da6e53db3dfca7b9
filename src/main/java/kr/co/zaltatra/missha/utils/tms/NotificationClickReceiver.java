/*
 * Handles a tapped TMS notification: after the base receiver runs, it works out which link to open
 * and reports the message as read. The link is the "l" field of the JSON in the "d" extra, with
 * the home URL as fallback. That link goes into a MainActivity intent, which is handed to an
 * ActionHandler. The read report uses the message id from the intent held by the base class. It
 * sends a readMsg.m request whose listener receives a DelegatingListener wrapping that handler.
 */
package kr.co.zaltatra.missha.utils.tms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.api.ApiClient;
import app.config.SdkSettings;
import app.config.TmsLog;
import app.message.MessageDeleteListener;
import app.message.MessageReadSender;
import app.notification.DelegatingListener;
import app.notification.NotificationReceiver;

import kr.co.zaltatra.missha.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.UrlConfig;

import action.ActionHandler;

public class NotificationClickReceiver extends NotificationReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// This call must come first: the check further down relies on the base class's context and
		// intent fields, and the message logged there asks for this call.
		super.onReceive(context, intent);
		String msgId = "";
		String notiTitle = "";
		String notiMsg = "";
		String notiImg = "";
		String message = "";
		String sound = "";
		String msgType = "";
		String dataJson = "";
		String category = "";
		String content = "";
		String frameTime = "";
		int notificationId;

		Bundle bundle = intent.getExtras();
		// Missing keys give null here, not the empty defaults declared above.
		if (bundle != null) {
			msgId = bundle.getString("i");
			notiTitle = bundle.getString("notiTitle");
			notiMsg = bundle.getString("notiMsg");
			notiImg = bundle.getString("notiImg");
			message = bundle.getString("message");
			sound = bundle.getString("sound");
			msgType = bundle.getString("t");
			dataJson = bundle.getString("d");
			category = bundle.getString("category");
			content = bundle.getString("c");
			frameTime = bundle.getString("ft");
			notificationId = bundle.getInt("notificationId");
		}

		// Stays the home URL when "d" is absent, is not valid JSON, or has no "l" field, because
		// each of those cases throws inside the try.
		String pushUrl = UrlConfig.getHomeUrl(context);
		JSONObject jsonData;
		try {
			jsonData = new JSONObject(dataJson);
			pushUrl = jsonData.getString("l");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent activityIntent = new Intent(context, MainActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("push_url", pushUrl);
		activityIntent.putExtras(mBundle);
		activityIntent.setAction(Intent.ACTION_MAIN);
		activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Starts MainActivity as a new task that replaces the existing one, with push_url as its
		// only extra.
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		ActionHandler actionHandler = new ActionHandler(this, context, activityIntent);

		// Returns before any read report when either base class field is unset.
		if (this.context == null || this.intent == null) {
			TmsLog.error("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");
			return;
		} else {
			Bundle storedExtras = this.intent.getExtras();
			String storedMsgId = "";
			if (storedExtras != null) {
				storedMsgId = storedExtras.getString("i");
				String storedNotiTitle = storedExtras.getString("notiTitle");
				String storedNotiMsg = storedExtras.getString("notiMsg");
				String storedNotiImg = storedExtras.getString("notiImg");
				String storedMessage = storedExtras.getString("message");
				String storedSound = storedExtras.getString("sound");
				String storedMsgType = storedExtras.getString("t");
				String storedDataJson = storedExtras.getString("d");
				String storedCategory = storedExtras.getString("category");
				String storedContent = storedExtras.getString("c");
				String storedFrameTime = storedExtras.getString("ft");
				int storedNotificationId = storedExtras.getInt("notificationId");
			}

			// The read report goes out only for a non-empty message id from the stored intent;
			// getString gives null for a missing key, and isEmpty counts that as empty.
			if (!TextUtils.isEmpty(storedMsgId)) {
				MessageReadSender sender = new MessageReadSender(this.context);
				DelegatingListener delegatingListener = new DelegatingListener(this, actionHandler);
				try {
					ApiClient client = sender.client;
					JSONArray reads = new JSONArray();
					// The request body is {"reads": [message JSON]}, with one entry for this id.
					reads.put(SdkSettings.createMessageJson(storedMsgId));
					JSONObject data = null;
					try {
						data = new JSONObject();
						data.put("reads", reads);
					} catch (Exception e) {
						e.printStackTrace();
						// If building the body fails, the request is still sent, with null data.
						data = null;
					}
					client.request("readMsg.m", data, new MessageDeleteListener(sender, storedMsgId, delegatingListener));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				TmsLog.info("[NotificationReceiver] requestReadMsg() msgId is null");
			}
		}
	}
}

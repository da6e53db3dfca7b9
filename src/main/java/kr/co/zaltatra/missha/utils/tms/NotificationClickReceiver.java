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
		super.onReceive(context, intent);
		String i = "";
		String notiTitle = "";
		String notiMsg = "";
		String notiImg = "";
		String message = "";
		String sound = "";
		String url = "";
		String d = "";
		String category = "";
		String c = "";
		String ft = "";
		int notificationId;

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			i = bundle.getString("i");
			notiTitle = bundle.getString("notiTitle");
			notiMsg = bundle.getString("notiMsg");
			notiImg = bundle.getString("notiImg");
			message = bundle.getString("message");
			sound = bundle.getString("sound");
			url = bundle.getString("t");
			d = bundle.getString("d");
			category = bundle.getString("category");
			c = bundle.getString("c");
			ft = bundle.getString("ft");
			notificationId = bundle.getInt("notificationId");
		}

		String _url = UrlConfig.getHomeUrl(context);
		JSONObject jsonData;
		try {
			jsonData = new JSONObject(d);
			_url = jsonData.getString("l");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent activityIntent = new Intent(context, MainActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("push_url", _url);
		activityIntent.putExtras(mBundle);
		activityIntent.setAction(Intent.ACTION_MAIN);
		activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		ActionHandler actionHandler = new ActionHandler(this, context, activityIntent);

		if (this.context == null || this.intent == null) {
			TmsLog.error("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");
			return;
		} else {
			Bundle bundle2 = this.intent.getExtras();
			String msgId2 = "";
			if (bundle2 != null) {
				msgId2 = bundle2.getString("i");
				String notiTitle2 = bundle2.getString("notiTitle");
				String notiMsg2 = bundle2.getString("notiMsg");
				String notiImg2 = bundle2.getString("notiImg");
				String message2 = bundle2.getString("message");
				String sound2 = bundle2.getString("sound");
				String url2 = bundle2.getString("t");
				String d2 = bundle2.getString("d");
				String category2 = bundle2.getString("category");
				String c2 = bundle2.getString("c");
				String ft2 = bundle2.getString("ft");
				int notificationId2 = bundle2.getInt("notificationId");
			}

			if (!TextUtils.isEmpty(msgId2)) {
				MessageReadSender sender = new MessageReadSender(this.context);
				DelegatingListener delegatingListener = new DelegatingListener(this, actionHandler);
				try {
					ApiClient aClient = sender.client;
					JSONArray j = new JSONArray();
					j.put(SdkSettings.createMessageJson(msgId2));
					JSONObject data = null;
					try {
						data = new JSONObject();
						data.put("reads", j);
					} catch (Exception e) {
						e.printStackTrace();
						data = null;
					}
					aClient.request("readMsg.m", data, new MessageDeleteListener(sender, msgId2, delegatingListener));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				TmsLog.info("[NotificationReceiver] requestReadMsg() msgId is null");
			}
		}
	}
}

/*
 * Handles Firebase Cloud Messaging events. A data message whose "type" is non-empty gets this
 * app's own notification; tapping it opens MainActivity with the full data as JSON. Any other data
 * message goes to the TMS push SDK. First an interceptor broadcast carries selected fields, when a
 * receiver class name is configured. Then a broadcast goes to PushReceiver, when the sender
 * matches the configured project id. New tokens are saved in ConfigStore and logged, and send
 * results are only logged.
 */
package kr.co.zaltatra.missha.utils.tms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import app.config.SdkSettings;
import app.config.TmsLog;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.tms.sdk.push.PushReceiver;

import app.store.ConfigStore;

import kr.co.zaltatra.missha.R;
import kr.co.zaltatra.missha.ui.MainActivity;

import tms.dialog.DeviceInfo;

import org.json.JSONObject;

import com.google.firebase.messaging.RemoteMessage;

import androidx.core.app.NotificationCompat;

public class FCMPushService extends FirebaseMessagingService {
	/**
	 * Holds the id of the last notification posted; it is rewritten for every typed message, so
	 * each notification gets a fresh id.
	 */
	public static int notificationId = 0;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock releases itself after 3000 ms, and nothing releases it earlier.
		PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		wakelock.acquire(3000);

		// Messages without data get no notification and no forwarding here.
		if (remoteMessage.getData().size() > 0) {
			JSONObject object = new JSONObject(remoteMessage.getData());
			String moreAction = remoteMessage.getData().get("type");
			if (moreAction != null && moreAction.length() > 0) {
				String title = remoteMessage.getData().get("title");
				String message = remoteMessage.getData().get("message");
				String target = remoteMessage.getData().get("target_url");
				// Casting the millisecond time to int keeps its low 32 bits, so ids differ between
				// messages but can be negative.
				notificationId = (int) (System.currentTimeMillis());

				String data = object.toString();
				// This channel id must match the channel created below for Android 8.0 and above.
				final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "nunc_noti_01");
				Intent newInt = new Intent(this, MainActivity.class);
				Bundle bundle = new Bundle();
				if (data != null && data.length() > 0) bundle.putString("data", data);
				newInt.putExtras(bundle);
				// NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task and drops
				// the activities already in that task.
				newInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, newInt, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				Bitmap picture = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

				NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
				style.bigText(message);
				style.setBigContentTitle(title);
				builder.setContentIntent(contentIntent);
				builder.setSmallIcon(R.drawable.notification_icon);
				builder.setLargeIcon(picture);
				builder.setContentTitle(title);
				builder.setContentText(message);
				builder.setPriority(Notification.PRIORITY_MAX);
				builder.setStyle(style);
				builder.setAutoCancel(true);
				builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				builder.setVibrate(new long[]{500, 1000});

				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// Re-creating an existing channel with the same id keeps its current settings;
					// on Android 8.0 and above the channel must exist before notify.
					NotificationChannel channel = new NotificationChannel("nunc_noti_01", "언니톡", NotificationManager.IMPORTANCE_HIGH);
					notificationManager.createNotificationChannel(channel);
				}

				Notification notification = builder.build();
				notificationManager.notify(notificationId, notification);
			} else {
				try {
					DeviceInfo.getInstance(getApplicationContext());
					Context mContext = getApplicationContext();
					String notificationInterceptorReceiver = ConfigStore.getString(mContext, "notificationInterceptorReceiver");
					// The nested check treats null and empty alike, so the interceptor broadcast
					// goes out only when a receiver class name is configured.
					if (!TextUtils.isEmpty(TextUtils.isEmpty(notificationInterceptorReceiver) ? "" : notificationInterceptorReceiver)) {
						Intent intent = new Intent();
						String extraValue;
						// Only these keys are copied into the extras; any other data fields still
						// reach the interceptor inside the attached RemoteMessage.
						if (object.has("i")) {
							extraValue = object.getString("i");
							intent.putExtra("i", extraValue);
						}
						if (object.has("notiTitle")) {
							extraValue = object.getString("notiTitle");
							intent.putExtra("notiTitle", extraValue);
						}
						if (object.has("t")) {
							extraValue = object.getString("t");
							intent.putExtra("t", extraValue);
						}
						if (object.has("notiMsg")) {
							extraValue = object.getString("notiMsg");
							intent.putExtra("notiMsg", extraValue);
						}
						if (object.has("message")) {
							extraValue = object.getString("message");
							intent.putExtra("message", extraValue);
						}
						if (object.has("sound")) {
							extraValue = object.getString("sound");
							intent.putExtra("sound", extraValue);
						}
						if (object.has("notiImg")) {
							extraValue = object.getString("notiImg");
							intent.putExtra("notiImg", extraValue);
						}
						if (object.has("d")) {
							extraValue = object.getString("d");
							intent.putExtra("d", extraValue);
						}
						if (object.has("category")) {
							extraValue = object.getString("category");
							intent.putExtra("category", extraValue);
						}
						if (object.has("c")) {
							extraValue = object.getString("c");
							intent.putExtra("c", extraValue);
						}
						if (object.has("ft")) {
							extraValue = object.getString("ft");
							intent.putExtra("ft", extraValue);
						}
						sendInterceptorBroadcast(intent.getExtras(), remoteMessage);
					}
					// Runs whether or not an interceptor is configured, but is skipped if any step
					// above throws.
					forwardToTmsReceiver(remoteMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Builds the notification payload once if the message carries one
		remoteMessage.getNotification();
	}

	/**
	 * Sends the interceptor broadcast with the given extras plus the whole RemoteMessage. The
	 * action comes from configuration, or defaults to "com.tms.sdk.push.interceptor." followed by
	 * the package name. The intent is explicit when the configured receiver class can be loaded,
	 * and implicit otherwise.
	 */
	public final void sendInterceptorBroadcast(Bundle extras, RemoteMessage remoteMessage) {
		if (remoteMessage.getData().size() > 0) {
			Context context = getApplicationContext();
			String notificationInterceptorAction = ConfigStore.getString(context, "notificationInterceptorAction");
			String defaultInterceptorAction = "com.tms.sdk.push.interceptor." + context.getPackageName();
			String interceptorAction = TextUtils.isEmpty(notificationInterceptorAction) ? defaultInterceptorAction : notificationInterceptorAction;
			String targetPushReceiver = ConfigStore.getString(getApplicationContext(), "notificationInterceptorReceiver");
			targetPushReceiver = TextUtils.isEmpty(targetPushReceiver) ? "" : targetPushReceiver;

			Intent intent = null;
			if (targetPushReceiver != null) {
				try {
					// An empty name makes Class.forName fail; the error is logged and intent stays
					// null, so the implicit fallback below is used.
					Class<?> receiverClass = Class.forName(targetPushReceiver);
					intent = new Intent(getApplicationContext(), receiverClass);
					intent.putExtras(extras).setAction(interceptorAction);
				} catch (ClassNotFoundException e) {
					TmsLog.error(e.getMessage());
				}
			}

			if (intent == null) {
				TmsLog.debug("innerIntent == null");
				intent = new Intent(interceptorAction);
				intent.putExtras(extras);
			}

			intent.putExtra("remoteMessage", remoteMessage);
			sendBroadcast(intent);
		} else {
			TmsLog.error("RemoteMessage's data is null, getFrom=" + remoteMessage.getFrom());
		}
	}

	public final void forwardToTmsReceiver(RemoteMessage remoteMessage) {
		// contains is a substring test on the stored project id string, so the sender id only has
		// to appear somewhere within it.
		if (SdkSettings.getGcmProjectId(this).contains(remoteMessage.getFrom())) {
			Intent intent = new Intent(getApplicationContext(), PushReceiver.class);
			intent.setAction("com.google.android.fcm.intent.RECEIVE");
			intent.addCategory(getApplication().getPackageName());
			// The whole data map travels as one JSON string under this key, with the Firebase
			// message id in a separate extra.
			intent.putExtra("org.mosquitto.android.mqtt.MSG", new JSONObject(remoteMessage.getData()).toString());
			String messageId = remoteMessage.getMessageId();
			intent.putExtra("message_id", messageId);
			sendBroadcast(intent);
		} else {
			TmsLog.error("No Match SenderID");
		}
	}

	@Override
	public void onMessageSent(String msgId) {
		TmsLog.error("onMessageSent() " + msgId);
	}

	@Override
	public void onNewToken(String registrationId) {
		String message;
		if (TextUtils.isEmpty(registrationId)) {
			message = "onNewToken() token is null";
		} else {
			Context context = getApplicationContext();
			// The token is saved only when non-empty; an empty token is just logged.
			ConfigStore.putString(context, "registration_id", registrationId);
			message = "onNewToken, registration ID = " + registrationId;
		}
		TmsLog.info(message);
	}

	@Override
	public void onSendError(String msgId, Exception exception) {
		TmsLog.error("onSendError() " + msgId + ", " + exception.toString());
	}
}

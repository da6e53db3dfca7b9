/*
 * Turns incoming push broadcasts into app broadcasts, stored message ids, status-bar
 * notifications, popups and launcher badge updates. onReceive copies JSON fields from the MQTT
 * message extra into intent extras. Categories A and S then go to services, and every other
 * message goes through an optional image download into handlePushMessage, which forwards,
 * deduplicates, checks do-not-disturb and posts. Click and delete intents come back to onReceive,
 * which adjusts the badge and refreshes the group summary. The image callback sets imageLoaded and
 * pushImage before showNotification reads them, and onReceive must set prefs before any badge
 * method runs.
 */
package com.tms.sdk.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import app.config.DateUtils;
import app.config.PrefsHelper;
import app.config.PropertiesLoader;
import app.config.SdkSettings;
import app.config.StringUtil;
import app.config.TmsLog;

import tms.dialog.DeviceInfo;

import app.db.MessageDatabase;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.ImageLoader;

import app.image.BitmapCache;

import java.lang.reflect.Field;
import java.util.Date;

import app.model.MessageItem;
import app.push.PushMessage;

import app.api.HttpQueueHolder;

import app.notification.AnimatedNotificationService;
import app.notification.NotificationSlideService;
import app.notification.PushPopupActivity;

import org.json.JSONObject;

import app.store.ConfigStore;

import androidx.core.app.NotificationCompat;

import com.tms.sdk.push.mqtt.MqttRestartReceiver;

/**
 * Keeps per-delivery state in public fields. Most methods are synchronized on the instance, so
 * onReceive, dispatch and notification building on one instance never interleave; loadPushImage
 * itself is not synchronized, but it hands off to the synchronized handlePushMessage.
 */
public class PushReceiver extends BroadcastReceiver {

    /**
     * Assigned anew on every onReceive. The badge methods read and write "pref_badge_count"
     * through it, so they assume onReceive already ran on this instance.
     */
    public PrefsHelper prefs;

    /**
     * Created with the looper of the thread that constructs the receiver, and used only to
     * schedule the delayed wake lock release.
     */
    public final Handler handler = new Handler();
    public PowerManager powerManager;
    /**
     * Replaced each time a notification is shown with screen wakeup enabled. It is acquired only
     * while the screen is off and is released 30 seconds later by releaseWakeLockTask.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Set to true only by a successful image download in loadPushImage and to false on a download
     * error; showNotification uses it to choose the picture style over the text style.
     */
    public boolean imageLoaded = false;
    /**
     * Bitmap from the image download, used as the big picture in showImageStyleNotification.
     */
    public Bitmap pushImage;


    /**
     * Checks isHeld first, so running after the lock was already released does nothing instead of
     * failing.
     */
    public final Runnable releaseWakeLockTask = () -> {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    };

    @Override
    public synchronized void onReceive(Context context, Intent intent) {

        TmsLog.info("onReceive() -> " + intent.toString());
        // Must come before any badge handling below, since decreaseBadge, increaseBadge and
        // setBadgeCount all go through prefs.
        prefs = new PrefsHelper(context);
        String action = intent.getAction();

        // Registration results are ignored entirely: no fields are copied and nothing is
        // dispatched.
        if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
            return;
        }

        // The MQTT path carries the whole payload as one JSON string. If that extra is missing or
        // is not valid JSON, the exception is logged and the intent keeps the extras it arrived
        // with, so intents without that extra pass through unchanged.
        try {
            String message = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");
            TmsLog.info("onReceive() action : " + intent.getAction() + " message : " + message);

            JSONObject json = new JSONObject(message);

            // Each known key present in the JSON is copied as a string extra, overwriting any
            // extra of the same name. PushMessage and the notification builders later read these
            // keys from the extras.
            if (json.has("i")) {
                intent.putExtra("i", json.getString("i"));
            }

            if (json.has("notiTitle")) {
                intent.putExtra("notiTitle", json.getString("notiTitle"));
            }

            if (json.has("t")) {
                intent.putExtra("t", json.getString("t"));
            }

            if (json.has("notiMsg")) {
                intent.putExtra("notiMsg", json.getString("notiMsg"));
            }

            if (json.has("message")) {
                intent.putExtra("message", json.getString("message"));
            }

            if (json.has("sound")) {
                intent.putExtra("sound", json.getString("sound"));
            }

            if (json.has("notiImg")) {
                intent.putExtra("notiImg", json.getString("notiImg"));
            }

            if (json.has("d")) {
                intent.putExtra("d", json.getString("d"));
            }

            if (json.has("category")) {
                intent.putExtra("category", json.getString("category"));
            }

            if (json.has("c")) {
                intent.putExtra("c", json.getString("c"));
            }

            if (json.has("ft")) {
                intent.putExtra("ft", json.getString("ft"));
            }

        } catch (Exception e) {
            TmsLog.error(e.getMessage());
        }

        // Broadcasts built by createPendingIntent arrive here with a badge type: 1 for a dismissed
        // notification and 2 for a click, while types 3 and 4 set or clear the badge directly.
        if (action.equals("pushreceiver.badge.action")) {
            // Defaults to 0 when absent, which falls to the default branch and returns without
            // touching the badge.
            int badgeType = intent.getIntExtra("pushreceiver.badge.type", 0);
            switch (badgeType) {
                case 1:
                    // notification dismissed
                    long lastUpdateTime = -1L;
                    try {
                        // Start of the current dismissal window, -1 when never written. With -1
                        // the first test below is false and the gap to -1 is never under 5000 ms,
                        // so the last branch runs.
                        lastUpdateTime = prefs.prefs.getLong("pushreceiver.badge.type.time", -1L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    long currentTime = new Date().getTime();
                    int count = -1;
                    try {
                        count = prefs.prefs.getInt("pushreceiver.badge.update.countInTime", -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only a stored value of exactly 0 takes this branch, which starts the window,
                    // raises the counter and decrements the badge.
                    if(lastUpdateTime == 0) {
                        prefs.putLong("pushreceiver.badge.type.time", currentTime);
                        prefs.putInt("pushreceiver.badge.update.countInTime", count + 1);
                        decreaseBadge(context);
                    } else if((currentTime - lastUpdateTime) < 5000) {
                        // too many dismissals within a short time: reset the badge
                        if(count > 40) {
                            // Inside the 5000 ms window the start time is not refreshed, so the
                            // window stays anchored to its first dismissal. For example, the first
                            // dismissal after a gap sets the counter to 0 and each later one in
                            // the window adds one. The 43rd dismissal then sees 41, which is above
                            // 40, so this branch zeroes the badge without cancelling notifications
                            // and restarts the window.
                            clearNotifications(context, false);
                            prefs.putLong("pushreceiver.badge.type.time", currentTime);
                            prefs.putInt("pushreceiver.badge.update.countInTime", 0);
                        } else {
                            // Under the limit, each dismissal in the window decrements the badge
                            // and adds one to the counter.
                            decreaseBadge(context);
                            prefs.putInt("pushreceiver.badge.update.countInTime", count + 1);
                        }
                    } else {
                        // More than 5000 ms have passed since the window start, so this is a
                        // single decrement and the window restarts with the counter at 0.
                        decreaseBadge(context);
                        prefs.putLong("pushreceiver.badge.type.time", currentTime);
                        prefs.putInt("pushreceiver.badge.update.countInTime", 0);
                    }
                    break;
                case 2:
                    // notification clicked
                    sendClickEvent(context, intent.getExtras());
                    decreaseBadge(context);
                    break;
                case 3:
                    // Sets the badge to the given count and returns, skipping the group summary
                    // refresh below.
                    setBadgeCount(context, intent.getIntExtra("pushreceiver.badge.extra", 0));
                    return;
                case 4:
                    // A value of true also cancels all of this app's notifications; false only
                    // zeroes the badge.
                    boolean isAllClear = intent.getBooleanExtra("pushreceiver.badge.extra", false);
                    clearNotifications(context, isAllClear);
                    return;
                default:
                    return;
            }

            // Only dismissals and clicks reach here. Silent mode recounts the active notifications
            // and cancels the summary when none of this SDK's remain, but never reposts it.
            updateGroupSummary(context, true);
            return;
        }

        // Both sources, and any other action not handled above, fall through to the same dispatch;
        // these branches only log.
        if (action.equals("org.mosquitto.android.mqtt.MSGRECVD")) {
            TmsLog.info("onReceive:receive from private server");
        } else if (action.equals("com.google.android.fcm.intent.RECEIVE")) {
            TmsLog.info("onReceive:receive from FCM(GCM)");
        }

        dispatchPushMessage(context, intent);
    }


    /**
     * Routes by the category field. A and S start a service that takes over display, and any other
     * or empty category goes through loadPushImage to the normal notification path.
     */
    public final synchronized void dispatchPushMessage(Context context, Intent intent) {

        // PushMessage reads the category and the other fields from the extras set in onReceive.
        PushMessage pushMsg = new PushMessage(intent.getExtras());
        TmsLog.debug("onPushMessage pushMsg : " + pushMsg + " category : " + pushMsg.category);

        if (!TextUtils.isEmpty(pushMsg.category)) {
            if ("A".equals(pushMsg.category)) {

                // The service intent carries every extra of the incoming intent, including the
                // fields copied from the MQTT JSON.
                Intent serviceIntent = new Intent(context, AnimatedNotificationService.class);
                serviceIntent.putExtras(intent.getExtras());
                serviceIntent.setAction("NotificationAnimatedService.ACTION_START");
                // From API 26, starting a service from the background needs
                // startForegroundService, which obliges the started service to call
                // startForeground soon after.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }

                // The service path still refreshes the summary and raises the badge. Unlike
                // handlePushMessage, it stores no message id and does not forward the message.
                updateGroupSummary(context, false);
                increaseBadge(context);

                return;

            } else if ("S".equals(pushMsg.category)) {

                Intent serviceIntent = new Intent(context, NotificationSlideService.class);
                serviceIntent.putExtras(intent.getExtras());
                serviceIntent.setAction("NotificationSlideService.ACTION_START");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }

                updateGroupSummary(context, false);
                increaseBadge(context);

                return;
            }
        }

        // Reached for an empty category or for any value other than A and S.
        loadPushImage(context, intent);
    }


    // Loads the push image first when the message carries an image URL
    public final void loadPushImage(final Context context, final Intent intent) {
        Bundle pushData = intent.getExtras();
        boolean isImagePush;
        try {
            String notiImg = pushData.getString("notiImg");
            TmsLog.info("notiImg:" + notiImg);
            // An image push needs a non-empty notiImg that contains "http" somewhere. A missing
            // bundle or field throws into the catch and also means text style.
            if (notiImg == null || "".equals(notiImg) || notiImg.indexOf("http") == -1) {
                throw new Exception("no image type");
            }
            isImagePush = true;
        } catch (Exception e) {
            TmsLog.error("isImagePush:" + e.getMessage());
            isImagePush = false;
        }

        if (isImagePush) {
            try {
                // Uses the shared request queue from HttpQueueHolder with a fresh BitmapCache on
                // each call.
                RequestQueue requestQueue = HttpQueueHolder.Holder.INSTANCE.requestQueue;
                new ImageLoader(requestQueue, new BitmapCache()).get(intent.getStringExtra("notiImg"), new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed download still shows the message, in text style.
                        TmsLog.error("onErrorResponse:" + error.getMessage());
                        imageLoaded = false;
                        handlePushMessage(context, intent);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        Bitmap bitmap = response.getBitmap();
                        // Volley's ImageLoader can call onResponse right away with a null bitmap
                        // when the image is not cached, and again when it arrives. Returning here
                        // waits for the call that holds the bitmap instead of posting early.
                        if (bitmap == null) {
                            TmsLog.error("bitmap is null");
                            return;
                        }
                        imageLoaded = true;
                        pushImage = bitmap;
                        TmsLog.info("imageWidth:" + pushImage.getWidth());
                        handlePushMessage(context, intent);
                    }
                });
                // Returning leaves handlePushMessage to the listener, so the message is shown on
                // the download result. Only an exception while queueing falls through to the text
                // path below.
                return;
            } catch (Exception e) {
                TmsLog.error(e.getMessage());
            }
        }

        handlePushMessage(context, intent);
    }


    /**
     * Forwards the message to the host app, filters out incomplete and repeated messages, then
     * decides whether and how to alert the user.
     */
    public final synchronized void handlePushMessage(Context context, Intent intent) {

        Bundle pushData = intent.getExtras();
        // A fresh id taken from the clock modulo Integer.MAX_VALUE, so it lies between 0 and
        // 2147483646; a clock of 2147483650 ms gives 3. The id is written into the bundle, so it
        // also travels with the forwarded broadcast, the popup and the pending intents.
        int notiId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        pushData.putInt("notificationId", notiId);

        PushMessage pushMsg = new PushMessage(pushData);

        TmsLog.info("onMessage pushMsg : " + pushMsg);

        // The broadcast action is looked up in ConfigStore, then in the properties file, and
        // otherwise defaults to "com.tms.sdk.push." plus the package name.
        String pushReceiverAction = ConfigStore.getValue(context, "push_receiver_action");
        if (TextUtils.isEmpty(pushReceiverAction)) {
            pushReceiverAction = PropertiesLoader.loadProperty(context, "push_receiver_action");

            if (TextUtils.isEmpty(pushReceiverAction)) {
                pushReceiverAction = "com.tms.sdk.push." + context.getPackageName();
            }
        }

        // The receiver class has no default; when neither source names one, the implicit broadcast
        // below is used.
        String pushReceiverClassName = ConfigStore.getValue(context, "push_receiver_class");
        if (TextUtils.isEmpty(pushReceiverClassName)) {
            pushReceiverClassName = PropertiesLoader.loadProperty(context, "push_receiver_class");
        }

        TmsLog.info("PRO_PUSH_RECEIVER_CLASS " + pushReceiverClassName);

        Intent clientIntent = null;
        // Sends an explicit intent to the named class when it loads; a name that fails
        // Class.forName falls through to the implicit form.
        if (pushReceiverClassName != null) {
            try {
                Class<?> pushReceiverClass = Class.forName(pushReceiverClassName);
                clientIntent = new Intent(context, pushReceiverClass);
                clientIntent.putExtras(pushData);
                clientIntent.setAction(pushReceiverAction);
            } catch (ClassNotFoundException e) {
                TmsLog.error(e.getMessage());
            }
        }

        if (clientIntent == null) {
            clientIntent = new Intent(pushReceiverAction);
            // setPackage keeps the implicit broadcast inside this app.
            clientIntent.setPackage(context.getPackageName());
            clientIntent.putExtras(pushData);
        }

        if (clientIntent != null) {
            // The package name is also added as a category, so a receiver's intent filter must
            // declare it to match the implicit form.
            clientIntent.addCategory(context.getPackageName());
            // Forwarding happens before the checks below, so messages that are incomplete or
            // already stored still reach the app.
            context.sendBroadcast(clientIntent);
        }

        // All four fields are required to go further. An empty one ends the flow with nothing
        // stored and no notification shown.
        if (StringUtil.isEmpty(pushMsg.msgId) ||
                StringUtil.isEmpty(pushMsg.notiTitle) ||
                StringUtil.isEmpty(pushMsg.notiMsg) ||
                StringUtil.isEmpty(pushMsg.msgType)) {

            TmsLog.info("msgId or notiTitle or notiMsg or msgType is null");

            // When both the MQTT setting and private_flag are "Y", an incomplete message also
            // sends MqttRestartReceiver a force-start broadcast.
            if ("Y".equals(SdkSettings.getMqttFlag(context)) && "Y".equals(ConfigStore.getValue(context, "private_flag"))) {
                Intent forceStartIntent = new Intent(context, MqttRestartReceiver.class);
                forceStartIntent.setAction("MQTT.FORCE_START");
                context.sendBroadcast(forceStartIntent);
            }

            return;
        }

        MessageDatabase msgDb = MessageDatabase.getInstance(context);
        MessageItem storedMsg = msgDb.getMessage(pushMsg.msgId);
        // A message id already in the database is dropped here, so a repeated delivery neither
        // notifies nor changes the badge.
        if(storedMsg != null && storedMsg.msgId.equals(pushMsg.msgId)) {
            TmsLog.info("already exist msg");
            return;
        } else {
            TmsLog.info("msg inserted");
            // only the message id is stored, the other columns get defaults
            ContentValues values = new ContentValues();
            values.put("USER_MSG_ID", "");
            values.put("MSG_GRP_NM", "");
            values.put("APP_LINK", "");
            values.put("ICON_NAME", "");
            values.put("MSG_ID", pushMsg.msgId);
            values.put("PUSH_TITLE", "");
            values.put("PUSH_MSG", "");
            values.put("PUSH_IMG", "");
            values.put("MSG_TEXT", "");
            values.put("MAP1", "");
            values.put("MAP2", "");
            values.put("MAP3", "");
            values.put("MSG_TYPE", "");
            values.put("DEL_YN", "N");
            values.put("READ_YN", "N");
            values.put("EXPIRE_DATE", "0");
            values.put("REG_DATE", "");
            values.put("MSG_GRP_CD", "999999");
            // The row is inserted before the notification flags are checked, so a message is
            // recorded even when notifications are off or it falls inside the do-not-disturb
            // window.
            msgDb.insert("TBL_MSG", null, values);
        }

        TmsLog.info("NOTI FLAG : " + ConfigStore.getValue(context, "noti_flag"));

        // Either the notification flag or the marketing flag set to "Y" allows an alert; with
        // neither set, the message is stored but nothing is shown.
        if ("Y".equals(ConfigStore.getValue(context, "noti_flag")) ||
                "Y".equals(ConfigStore.getValue(context, "mkt_flag"))) {

            if (ConfigStore.getValue(context, "do_not_disturb_flag").equals("Y")) {
                boolean isDndTime = false;
                try {
                    // HHmmHHmm: start and end of the do-not-disturb window
                    String dndTime = ConfigStore.getValue(context, "do_not_disturb_time");
                    // For example, "22000700" gives today's date at 22:00 as the start and 07:00
                    // as the end, with seconds taken from now. A short or non-numeric value
                    // throws, isDndTime stays false, and the message is shown.
                    int startHour = Integer.parseInt(dndTime.substring(0, 2));
                    int startMin = Integer.parseInt(dndTime.substring(2, 4));
                    Date startDate = new Date();
                    startDate.setHours(startHour);
                    startDate.setMinutes(startMin);

                    int endHour = Integer.parseInt(dndTime.substring(4, 6));
                    int endMin = Integer.parseInt(dndTime.substring(6, 8));
                    Date endDate = new Date();
                    endDate.setHours(endHour);
                    endDate.setMinutes(endMin);

                    isDndTime = DateUtils.isInDoNotDisturbWindow(startDate, endDate, new Date());
                } catch (Exception e) {
                    TmsLog.error(e.getMessage());
                }

                if (isDndTime) {
                    // Inside the window the message ends silently: it is already stored and
                    // forwarded, but there is no notification, popup or badge change.
                    return;
                } else {
                    if (SdkSettings.isScreenWakeupEnabled(context)) {
                        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        // SCREEN_DIM_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when
                        // acquired. The new lock replaces any earlier one held in the field.
                        wakeLock = powerManager.newWakeLock(
                                PowerManager.SCREEN_DIM_WAKE_LOCK
                                        | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                                "myapp:tag"
                        );

                        // The lock is acquired only if the screen is off, and releaseWakeLockTask
                        // releases it after 30000 ms through the handler.
                        if (!powerManager.isScreenOn()) {

                            wakeLock.acquire();
                            handler.postDelayed(releaseWakeLockTask, 30_000);
                        }
                    }

                    // showNotification reads imageLoaded and pushImage, set by loadPushImage, to
                    // choose the style.
                    showNotification(context, pushData, notiId);

                    TmsLog.info("ALERT FLAG : " + ConfigStore.getValue(context, "alert_flag"));

                    // The popup runs when alert_flag is "Y" or empty; any other non-empty value
                    // returns here, after the notification has been posted.
                    if (!"Y".equals(ConfigStore.getValue(context, "alert_flag"))) {
                        if (!StringUtil.isEmpty(ConfigStore.getValue(context, "alert_flag"))) {
                            return;
                        }
                    }
                }
            } else {
                // The same wake, notify and alert_flag steps as the branch above, taken when
                // do_not_disturb_flag is not "Y".
                if (SdkSettings.isScreenWakeupEnabled(context)) {
                    powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(
                            PowerManager.SCREEN_DIM_WAKE_LOCK
                                    | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                            "myapp:tag"
                    );

                    if (!powerManager.isScreenOn()) {

                        wakeLock.acquire();

                        handler.postDelayed(releaseWakeLockTask, 30_000);
                    }
                }

                showNotification(context, pushData, notiId);
                TmsLog.info("ALERT FLAG : " + ConfigStore.getValue(context, "alert_flag"));
                if (!"Y".equals(ConfigStore.getValue(context, "alert_flag"))) {
                    if (!StringUtil.isEmpty(ConfigStore.getValue(context, "alert_flag"))) {
                        return;
                    }
                }
            }

            // Reached only when alerts are allowed and the message was not inside a do-not-disturb
            // window.
            showPopupActivity(context, pushData);
        }
    }


    /**
     * Picks the big picture style when the image download succeeded for this instance and the text
     * style otherwise; both post under notiId.
     */
    public final synchronized void showNotification(Context context, Bundle pushData, int notiId) {

        TmsLog.info("showNotification");

        TmsLog.info("Push Image State ->" + imageLoaded);

        if (imageLoaded) {
            showImageStyleNotification(context, pushData, notiId);
        } else {
            showTextStyleNotification(context, pushData, notiId);
        }
    }


    /**
     * Builds and posts a text notification, with big text when enabled, then refreshes the group
     * summary and raises the badge.
     */
    @SuppressLint("InlinedApi")
    public final synchronized void showTextStyleNotification(Context context, Bundle pushData, int notiId) {
        TmsLog.info("showNotificationTextStyle");

        String notiTitle = "";
        String notiMessage = "";

        // Only the title and message are kept; a null bundle leaves both as empty strings.
        if (pushData != null) {
            pushData.getString("i");
            notiTitle = pushData.getString("notiTitle");
            notiMessage = pushData.getString("notiMsg");
            pushData.getString("notiImg");
            pushData.getString("message");
            pushData.getString("sound");
            pushData.getString("t");
            pushData.getString("d");
            pushData.getString("category");
            pushData.getString("c");
            pushData.getString("ft");
            pushData.getInt("notificationId");
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is kept in ConfigStore as a string and is "0" when unset;
        // ensureNotificationChannel may replace it with a new id.
        String currentChannel = ConfigStore.getValue(context, "noti_channel_id");

        if (StringUtil.isEmpty(currentChannel)) {
            currentChannel = "0";
        }

        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and up the builder must name an existing channel, so the channel is
            // created or rebuilt first and the id it returns is used.
            String channel = ensureNotificationChannel(context, nm, currentChannel);
            mBuilder = new NotificationCompat.Builder(context, channel);
            mBuilder.setNumber(1);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }

        // content intent: reports the click
        mBuilder.setContentIntent(createPendingIntent(context, pushData, 2, notiId));

        // A dismissal comes back as badge type 1 and a click as type 2. Each has its own request
        // code from createPendingIntent, so the two don't replace each other.
        PendingIntent deleteIntent = createPendingIntent(context, pushData, 1, notiId);
        mBuilder.setDeleteIntent(deleteIntent);

        mBuilder.setAutoCancel(true);

        // group key
        mBuilder.setGroup("com.tms.sdk.notification_type");

        // The ticker holds the raw message, which updateGroupSummary later reads back as a line of
        // the summary's inbox.
        mBuilder.setTicker(notiMessage);
        mBuilder.setLights(1, 1000, 2000);

        // priority
        mBuilder.setPriority(SdkSettings.getNotificationPriority(context));

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Sound is set only in normal ringer mode and when ring_flag is "Y" or unset. On API 26
        // and up the channel's own sound setting governs instead.
        if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if ("Y".equals(ConfigStore.getValue(context, "ring_flag")) ||
                    StringUtil.isEmpty(ConfigStore.getValue(context, "ring_flag"))) {
                try {
                    int notiSound = SdkSettings.getNotiSoundResId(context);
                    TmsLog.debug("notiSound : " + notiSound);
                    // A positive resource id builds an android.resource URI to the app's sound;
                    // otherwise the default notification sound is used.
                    mBuilder.setSound(notiSound > 0 ? Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                } catch (Exception e) {
                    TmsLog.error(e.getMessage());
                }
            } else {
                TmsLog.debug("ring flag N");
            }
        }

        int iconResId = SdkSettings.getIconResId(context);
        TmsLog.info("small icon :" + iconResId);
        // Without a positive small icon id the method returns before posting, so there is no
        // notification, summary update or badge change.
        if (iconResId > 0) {
            mBuilder.setSmallIcon(iconResId);
        } else {
            TmsLog.error("You must set the small icon");
            return;
        }

        // The large icon comes from DeviceInfo first, then from a resource id, and is left out
        // when neither gives a bitmap.
        Bitmap largeIconBmp = DeviceInfo.getInstance(context).getLargeIcon();
        if (largeIconBmp == null) {
            int largeIconResId = SdkSettings.getLargeIconResId(context);
            TmsLog.info("large icon :" + largeIconResId);
            if (largeIconResId > 0) {

                largeIconBmp = BitmapFactory.decodeResource(context.getResources(), largeIconResId);
            }
        }

        if (largeIconBmp != null) {
            mBuilder.setLargeIcon(largeIconBmp);
        }

        int currentapiVersion = Build.VERSION.SDK_INT;

        // accent color
        mBuilder.setColor(Color.parseColor(SdkSettings.getNotiBackColor(context)));
        // parseColor above needs a color string it accepts, such as "#RRGGBB". Vibration follows
        // the same rule as sound: "Y" or unset means on.
        if ("Y".equals(ConfigStore.getValue(context, "vibe_flag")) ||
                StringUtil.isEmpty(ConfigStore.getValue(context, "vibe_flag"))) {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

        }

        boolean isBigTextStyle = false;

        // big_text_mode is read from ConfigStore, then from the properties file. Only "Y" enables
        // it; any other value, or neither being set, gives plain text.
        String bigTextMode = ConfigStore.getValue(context, "big_text_mode");
        if (!TextUtils.isEmpty(bigTextMode)) {
            isBigTextStyle = "Y".equals(bigTextMode);
        } else {
            String bigTextModeProp = PropertiesLoader.loadProperty(context, "big_text_mode");
            if (!TextUtils.isEmpty(bigTextModeProp)) {
                isBigTextStyle = "Y".equals(bigTextModeProp);
            }
        }

        // In big text style the expanded view shows the push title and message, while the
        // collapsed line may show the configured notification content instead, as set below.
        if (isBigTextStyle) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(mBuilder);

            if (StringUtil.isNotEmpty(notiTitle)) {
                // Html.fromHtml is used with FROM_HTML_MODE_LEGACY above API 24 and in its
                // one-argument form at 24 and below; empty text is passed as is.
                if (currentapiVersion > Build.VERSION_CODES.N) {
                    bigTextStyle.setBigContentTitle(Html.fromHtml(notiTitle, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    bigTextStyle.setBigContentTitle(Html.fromHtml(notiTitle));
                }
            } else {
                bigTextStyle.setBigContentTitle(notiTitle);
            }

            if (StringUtil.isNotEmpty(notiMessage)) {
                if (currentapiVersion > Build.VERSION_CODES.N) {
                    bigTextStyle.bigText(Html.fromHtml(notiMessage, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    bigTextStyle.bigText(Html.fromHtml(notiMessage));
                }
            } else {
                bigTextStyle.bigText(notiMessage);
            }

            // A non-empty SdkSettings.getNotiContent replaces only the collapsed text; the
            // expanded big text above already holds the push message.
            if (!StringUtil.isEmpty(SdkSettings.getNotiContent(context))) {
                notiMessage = SdkSettings.getNotiContent(context);
            }

            if (StringUtil.isNotEmpty(notiMessage)) {
                if (currentapiVersion > Build.VERSION_CODES.N) {
                    mBuilder.setContentText(Html.fromHtml(notiMessage, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    mBuilder.setContentText(Html.fromHtml(notiMessage));
                }
            } else {
                mBuilder.setContentText(notiMessage);
            }

            // attach the style to the builder
            mBuilder.setStyle(bigTextStyle);
        } else {
            // Plain style shows only the push message, with no content override.
            if (StringUtil.isNotEmpty(notiMessage)) {
                if (currentapiVersion > Build.VERSION_CODES.N) {
                    mBuilder.setContentText(Html.fromHtml(notiMessage, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    mBuilder.setContentText(Html.fromHtml(notiMessage));
                }
            } else {
                mBuilder.setContentText(notiMessage);
            }
        }

        if (StringUtil.isNotEmpty(notiTitle)) {
            if (currentapiVersion > Build.VERSION_CODES.N) {
                mBuilder.setContentTitle(Html.fromHtml(notiTitle, Html.FROM_HTML_MODE_LEGACY));
            } else {
                mBuilder.setContentTitle(Html.fromHtml(notiTitle));
            }
        } else {
            mBuilder.setContentTitle(notiTitle);
        }

        // Non-stackable mode cancels every notification of the app and zeroes the badge before
        // posting, so the count that increaseBadge raises below starts from 0.
        if(!SdkSettings.isNotificationStackable(context)) {

            clearNotifications(context, true);
        }

        Notification mNotification = mBuilder.build();
        // notiId is new for each message, so each post adds a notification instead of replacing an
        // earlier one.
        nm.notify(notiId, mNotification);

        // The summary is updated after the child is posted, so the active list it counts already
        // includes this notification.
        updateGroupSummary(context, false);
        increaseBadge(context);
    }


    /**
     * Same construction as showTextStyleNotification, but with the downloaded bitmap as a big
     * picture and the push message as its summary text.
     */
    @SuppressLint("NewApi")
    public final synchronized void showImageStyleNotification(Context context, Bundle pushData, int notiId) {

        TmsLog.info("showNotificationImageStyle");

        String notiTitle = "";
        String notiMessage = "";

        if (pushData != null) {
            pushData.getString("i");
            notiTitle = pushData.getString("notiTitle");
            notiMessage = pushData.getString("notiMsg");
            pushData.getString("notiImg");
            pushData.getString("message");
            pushData.getString("sound");
            pushData.getString("t");
            pushData.getString("d");
            pushData.getString("category");
            pushData.getString("c");
            pushData.getString("ft");
            pushData.getInt("notificationId");
        }


        final NotificationCompat.Builder mBuilder;
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String currentChannel = ConfigStore.getValue(context, "noti_channel_id");

        if (StringUtil.isEmpty(currentChannel)) {
            currentChannel = "0";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = ensureNotificationChannel(context, nm, currentChannel);
            mBuilder = new NotificationCompat.Builder(context, channel);
            mBuilder.setNumber(1);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }

        // content intent: reports the click
        mBuilder.setContentIntent(createPendingIntent(context, pushData, 2, notiId));

        PendingIntent deleteIntent = createPendingIntent(context, pushData, 1, notiId);
        mBuilder.setDeleteIntent(deleteIntent);

        mBuilder.setAutoCancel(true);

        mBuilder.setTicker(notiMessage);
        mBuilder.setLights(Color.GREEN, 1000, 2000);

        // priority
        mBuilder.setPriority(SdkSettings.getNotificationPriority(context));

        // group key
        mBuilder.setGroup("com.tms.sdk.notification_type");

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if ("Y".equals(ConfigStore.getValue(context, "ring_flag")) ||
                    StringUtil.isEmpty(ConfigStore.getValue(context, "ring_flag"))) {
                try {
                    int notiSound = SdkSettings.getNotiSoundResId(context);
                    TmsLog.debug("notiSound : " + notiSound);
                    mBuilder.setSound(notiSound > 0 ? Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                } catch (Exception e) {
                    TmsLog.error(e.getMessage());
                }
            } else {
                TmsLog.debug("ring flag N");
            }
        }

        int iconResId = SdkSettings.getIconResId(context);
        TmsLog.info("small icon :" + iconResId);
        if (iconResId > 0) {
            mBuilder.setSmallIcon(iconResId);
        } else {
            TmsLog.error("You must set the small icon");
            return;
        }

        Bitmap largeIconBmp = DeviceInfo.getInstance(context).getLargeIcon();
        if (largeIconBmp == null) {
            int largeIconResId = SdkSettings.getLargeIconResId(context);
            TmsLog.info("large icon :" + largeIconResId);
            if (largeIconResId > 0) {
                largeIconBmp = BitmapFactory.decodeResource(context.getResources(), largeIconResId);
            }
        }

        if (largeIconBmp != null) {
            mBuilder.setLargeIcon(largeIconBmp);
        }

        int currentapiVersion = Build.VERSION.SDK_INT;

        // accent color
        mBuilder.setColor(Color.parseColor(SdkSettings.getNotiBackColor(context)));
        if ("Y".equals(ConfigStore.getValue(context, "vibe_flag")) ||
                StringUtil.isEmpty(ConfigStore.getValue(context, "vibe_flag"))) {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

        }

        // A null image is only logged; the picture style is built either way.
        if (pushImage == null) {
            TmsLog.error("mPushImage is null");
        }


        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(mBuilder);
        bigPictureStyle.bigPicture(pushImage);

        if (StringUtil.isNotEmpty(notiTitle)) {
            if (currentapiVersion > Build.VERSION_CODES.N) {
                bigPictureStyle.setBigContentTitle(Html.fromHtml(notiTitle, Html.FROM_HTML_MODE_LEGACY));
            } else {
                bigPictureStyle.setBigContentTitle(Html.fromHtml(notiTitle));
            }
        } else {
            bigPictureStyle.setBigContentTitle(notiTitle);
        }

        // The summary text under the picture is the push message. A non-empty configured
        // notification content then replaces only the collapsed text.
        if (StringUtil.isNotEmpty(notiMessage)) {
            if (currentapiVersion > Build.VERSION_CODES.N) {
                bigPictureStyle.setSummaryText(Html.fromHtml(notiMessage, Html.FROM_HTML_MODE_LEGACY));
            } else {
                bigPictureStyle.setSummaryText(Html.fromHtml(notiMessage));
            }
        } else {
            bigPictureStyle.setSummaryText(notiMessage);
        }


        if (!StringUtil.isEmpty(SdkSettings.getNotiContent(context))) {
            notiMessage = SdkSettings.getNotiContent(context);
        }

        if (StringUtil.isNotEmpty(notiMessage)) {
            if (currentapiVersion > Build.VERSION_CODES.N) {
                mBuilder.setContentText(Html.fromHtml(notiMessage, Html.FROM_HTML_MODE_LEGACY));
            } else {
                mBuilder.setContentText(Html.fromHtml(notiMessage));
            }
        } else {
            mBuilder.setContentText(notiMessage);
        }

        if (StringUtil.isNotEmpty(notiTitle)) {
            if (currentapiVersion > Build.VERSION_CODES.N) {
                mBuilder.setContentTitle(Html.fromHtml(notiTitle, Html.FROM_HTML_MODE_LEGACY));
            } else {
                mBuilder.setContentTitle(Html.fromHtml(notiTitle));
            }
        } else {
            mBuilder.setContentTitle(notiTitle);
        }

        // attach the style to the builder
        mBuilder.setStyle(bigPictureStyle);

        // Same non-stackable clearing as the text path: cancel all, zero the badge, then post.
        if (!SdkSettings.isNotificationStackable(context)) {
            clearNotifications(context, true);
        }

        Notification mNotification = mBuilder.build();
        nm.notify(notiId, mNotification);

        updateGroupSummary(context, false);
        increaseBadge(context);
    }


    /**
     * Returns the channel id to post on. It creates the channel when missing or, unless users may
     * change channels, rebuilds it under a new id when its badge, sound or vibration no longer
     * match the settings.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public final String ensureNotificationChannel(Context context, NotificationManager nm, String currentChannel) {

        NotificationChannel channel = nm.getNotificationChannel(currentChannel);

        boolean isShowBadge = SdkSettings.isNotiBadgeEnabled(context);
        // Unset flags count as on, as in showNotification's builder.
        boolean isPlaySound = "Y".equals(ConfigStore.getValue(context, "ring_flag")) || StringUtil.isEmpty(ConfigStore.getValue(context, "ring_flag"));
        boolean isEnableVibe = "Y".equals(ConfigStore.getValue(context, "vibe_flag")) || StringUtil.isEmpty(ConfigStore.getValue(context, "vibe_flag"));
        String strImportance = ConfigStore.getValue(context, "notification_importance");
        // Importance defaults to IMPORTANCE_HIGH, and a non-numeric notification_importance keeps
        // that default. Importance takes effect only when a channel is created, since it is not
        // part of the comparison below.
        int nImportance = NotificationManager.IMPORTANCE_HIGH;

        try {
            if (!TextUtils.isEmpty(strImportance)) {
                nImportance = Integer.parseInt(strImportance);
            }
        } catch (Exception ignored) {
        }

        TmsLog.debug("AppSetting isShowBadge " + isShowBadge + " isPlaySound " + isPlaySound + " isEnableVibe " + isEnableVibe + " importance " + nImportance);

        // On first use of this id, the channel is built from the current settings and the same id
        // is returned.
        if (channel == null) {
            TmsLog.debug("notification initialized");

            channel = new NotificationChannel(
                    currentChannel,
                    SdkSettings.getNotificationChannelName(context),
                    nImportance);

            channel.setShowBadge(isShowBadge);
            channel.setDescription(SdkSettings.getNotificationChannelDescription(context));
            channel.enableVibration(isEnableVibe);
            channel.enableLights(true);
            channel.setLightColor(1);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (isEnableVibe) {
                channel.setVibrationPattern(new long[]{1000, 1000});
            }

            // The sound follows the same choice as the builder: the app resource when its id is
            // positive, otherwise the default notification sound, which is also the fallback for
            // any exception here.
            if (isPlaySound) {
                Uri uri = null;
                try {
                    int notiSound = SdkSettings.getNotiSoundResId(context);
                    if (notiSound > 0) {
                        uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);
                        TmsLog.debug("notiSound " + notiSound + " uri " + uri.toString());
                    } else {
                        throw new Exception("default ringtone is set");
                    }
                } catch (Exception e) {
                    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    TmsLog.error(e.getMessage());
                }

                channel.setSound(uri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                TmsLog.debug("setChannelSound ring with initialize notichannel");
            } else {
                channel.setSound(null, null);
                TmsLog.debug("setChannelSound muted with initialize notichannel");
            }

            nm.createNotificationChannel(channel);
            return currentChannel;
        } else {
            TmsLog.debug("notification is exist");

            // Name and description are refreshed on every call; re-creating an existing channel
            // updates those two fields.
            channel.setName(SdkSettings.getNotificationChannelName(context));
            channel.setDescription(SdkSettings.getNotificationChannelDescription(context));

            String userSetChannelSoundValue = ConfigStore.getValue(context, "can_modify_notification_channel_by_user");

            // Only an explicit "Y" for can_modify_notification_channel_by_user skips the
            // comparison and keeps the channel as users left it.
            if (TextUtils.isEmpty(userSetChannelSoundValue) || !userSetChannelSoundValue.equals("Y")) {
                channel.getImportance();

                boolean isChannelShowBadge = channel.canShowBadge();

                boolean isChannelPlaySound = false;
                boolean isChannelSoundUpdated = false;
                // A channel counts as playing sound when it has any sound URI. That URI is also
                // compared as text with the one the settings would choose, so switching the sound
                // resource forces a rebuild.
                if (channel.getSound() != null) {
                    isChannelPlaySound = true;

                    Uri setUri = null;
                    int notiSound = SdkSettings.getNotiSoundResId(context);
                    if (notiSound > 0) {
                        setUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);
                    } else {
                        setUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    }

                    TmsLog.debug("channel : " + channel.getSound().toString() + " set : " + setUri.toString());

                    if (!channel.getSound().toString().equals(setUri.toString())) {
                        isChannelSoundUpdated = true;
                    }
                }

                boolean isChannelEnableVibe = channel.shouldVibrate();

                TmsLog.debug("ChannelSetting isShowBadge " + (isChannelShowBadge ? "Y" : "N") + " isPlaySound " + (isChannelPlaySound ? "Y" : "N") + " isEnableVibe " + (isChannelEnableVibe ? "Y" : "N"));


                // channel settings can't be changed once created, so recreate it under a new id
                if ((isShowBadge != isChannelShowBadge) ||
                        (isPlaySound != isChannelPlaySound) ||
                        (isEnableVibe != isChannelEnableVibe) ||
                        (isChannelSoundUpdated)) {

                    TmsLog.debug("notification setting is not matched");

                    // A mismatch deletes every channel and channel group of the app, not just the
                    // current one.
                    for (NotificationChannel iChannel : nm.getNotificationChannels()) {
                        nm.deleteNotificationChannel(iChannel.getId());
                    }

                    for (NotificationChannelGroup iGroup : nm.getNotificationChannelGroups()) {
                        nm.deleteNotificationChannelGroup(iGroup.getId());
                    }

                    // The next id is the current one plus one, as a decimal string. For example,
                    // "3" becomes "4", and a non-numeric id parses as 0 and becomes "1".
                    int intCurrentChannel = 0;
                    try {
                        intCurrentChannel = Integer.parseInt(currentChannel);
                    } catch (Exception e) {
                        TmsLog.debug("currentChannel parsing " + e.getMessage());
                    }

                    String newCurrentChannel = (intCurrentChannel + 1) + "";
                    TmsLog.debug("newchannelString : " + newCurrentChannel);

                    NotificationChannel resetChannel = new NotificationChannel(
                            newCurrentChannel,
                            SdkSettings.getNotificationChannelName(context),
                            nImportance);

                    resetChannel.enableLights(true);
                    resetChannel.setDescription(SdkSettings.getNotificationChannelDescription(context));
                    resetChannel.setShowBadge(isShowBadge);
                    resetChannel.enableVibration(isEnableVibe);
                    resetChannel.setLightColor(1);
                    resetChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    if (isEnableVibe) {
                        resetChannel.setVibrationPattern(new long[]{1000, 1000});
                    }

                    if (isPlaySound) {
                        Uri uri = null;
                        try {
                            int notiSound = SdkSettings.getNotiSoundResId(context);
                            if (notiSound > 0) {
                                uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);
                                TmsLog.debug("notiSound " + notiSound + " uri " + uri.toString());
                            } else {
                                throw new Exception("default ringtone is set");
                            }
                        } catch (Exception e) {
                            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            TmsLog.error(e.getMessage());
                        }

                        resetChannel.setSound(uri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                        TmsLog.debug("setChannelSound ring with initialize notichannel");
                    } else {
                        resetChannel.setSound(null, null);
                        TmsLog.debug("setChannelSound muted with initialize notichannel");
                    }

                    // The new id is saved before the channel is created, so later calls and
                    // updateGroupSummary use it.
                    ConfigStore.putValue(context, "noti_channel_id", newCurrentChannel);
                    nm.createNotificationChannel(resetChannel);
                    return newCurrentChannel;

                }
            }


            // When the settings match, or users may change the channel, the existing channel is
            // submitted again only to apply the name and description set above.
            nm.createNotificationChannel(channel);
            return currentChannel;
        }
    }


    /**
     * Shows either a toast or a popup activity carrying the push bundle. Any exception inside is
     * logged and ends the method.
     */
    public final synchronized void showPopupActivity(Context context, Bundle pushData) {
        try {

            pushData.getString("i");
            pushData.getString("notiTitle");
            String notiMessage = pushData.getString("notiMsg");
            pushData.getString("notiImg");
            pushData.getString("message");
            pushData.getString("sound");
            String strPushKind = pushData.getString("t");

            pushData.getString("d");
            pushData.getString("category");
            pushData.getString("c");
            pushData.getString("ft");

            pushData.getInt("notificationId");

            // A toast replaces the popup only when notiorpopup_setting is "Y" and the push kind t
            // is "T".
            boolean isToastEnable = "Y".equals(ConfigStore.getValue(context, "notiorpopup_setting"));
            if (isToastEnable && strPushKind.equals("T")) {
                Toast.makeText(context, notiMessage, Toast.LENGTH_SHORT).show();
                return;
            }


            // The popup class comes from ConfigStore, then from the properties file; if neither
            // names one, no popup is shown.
            String popupActivityClassName = ConfigStore.getValue(context, "push_popup_activity");

            if (TextUtils.isEmpty(popupActivityClassName)) {
                popupActivityClassName = PropertiesLoader.loadProperty(context, "push_popup_activity");
            }

            if (StringUtil.isEmpty(popupActivityClassName)) {
                return;
            }

            // A name that fails Class.forName falls back to the SDK's PushPopupActivity rather
            // than skipping the popup.
            Class<?> pushPopupActivity = PushPopupActivity.class;
            try {
                pushPopupActivity = Class.forName(popupActivityClassName);
            } catch (ClassNotFoundException e) {
                TmsLog.error(e.getMessage());
            }

            TmsLog.info("pushPopupActivity :" + popupActivityClassName);

            // The popup receives the full push bundle, including notificationId.
            Intent intent = new Intent(context, pushPopupActivity);
            // NEW_TASK is needed to start an activity from a receiver context, MULTIPLE_TASK with
            // it opens a new task each time, and NO_HISTORY keeps the popup out of the back stack
            // once left.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            );

            intent.putExtras(pushData);

            // When ispopup_activity is "Y", the popup appears only if isLauncherOnTop finds the
            // device unlocked with a home-screen-like process on top; otherwise it always starts.
            boolean isPopupActivityShow = "Y".equals(ConfigStore.getValue(context, "ispopup_activity"));
            if (!isPopupActivityShow || isLauncherOnTop(context)) {
                context.startActivity(intent);
            }

        } catch (Exception e) {
            TmsLog.error(e.getMessage());
        }
    }


    /**
     * Reports a notification click by broadcasting the push bundle. It uses the same
     * explicit-then-implicit routing as the forward in handlePushMessage, but with the
     * notification receiver settings.
     */
    public final void sendClickEvent(Context context, Bundle pushData) {

        String notiReceiverAction = SdkSettings.getNotiReceiverAction(context);
        String notiReceiverClass = SdkSettings.getNotiReceiverClass(context);

        Intent innerIntent = null;

        if (notiReceiverClass != null) {
            TmsLog.info("PRO_NOTI_RECEIVER_CLASS " + notiReceiverClass);
            Class<?> notiReceiver = null;
            try {
                notiReceiver = Class.forName(notiReceiverClass);
                innerIntent = new Intent(context, notiReceiver).putExtras(pushData);
                innerIntent.setAction(notiReceiverAction);
            } catch (ClassNotFoundException e) {
                TmsLog.error(e.getMessage());
            }
        }

        if (innerIntent == null) {
            TmsLog.debug("innerIntent == null");
            // Falls back to an implicit broadcast with the configured action, kept inside this
            // package.
            innerIntent = new Intent(notiReceiverAction).putExtras(pushData);
            innerIntent.setPackage(context.getPackageName());
        }

        TmsLog.info("sendClickEvent " + innerIntent.toString());
        context.sendBroadcast(innerIntent);
    }


    /**
     * Posts or cancels the group summary under id 30000, which collects this SDK's notifications;
     * with isSilent it can only cancel, when none remain.
     */
    public void updateGroupSummary(Context context, boolean isSilent) {
        // Summaries apply only from API 24, so older versions return at once.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return;
        }

        // noti_group_flag is read from ConfigStore, then from the properties file. Unset means
        // grouping is on, and any value other than "Y" turns it off.
        String isStackingEnabled = ConfigStore.getValue(context, "noti_group_flag");
        boolean isStackable = true;

        if (!TextUtils.isEmpty(isStackingEnabled)) {
            isStackable = "Y".equals(isStackingEnabled);
        } else {
            String notiGroupFlagProp = PropertiesLoader.loadProperty(context, "noti_group_flag");
            if (!TextUtils.isEmpty(notiGroupFlagProp)) {
                isStackable = "Y".equals(notiGroupFlagProp);
            }
        }

        if (!isStackable) {
            return;
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // getActiveNotifications lists only notifications posted by this app.
        StatusBarNotification[] noties = nm.getActiveNotifications();

        // count only this SDK's notifications, without the summary itself
        int count = noties.length;
        // Only entries with a non-empty group key are examined. For example, three SDK
        // notifications, the summary and one from another group give 5; subtracting 1 for the
        // other group and 1 for the summary leaves 3.
        for (StatusBarNotification iNot : noties) {
            if (!TextUtils.isEmpty(iNot.getGroupKey())) {
                if (!iNot.getGroupKey().contains("com.tms.sdk.notification_type")) {
                    count--;
                }
                if (iNot.getId() == 30000) {
                    count--;
                }
            }
        }

        // With no SDK notifications left the summary is removed, even in silent mode.
        if (count < 1) {
            nm.cancel(30000);
            return;
        }

        NotificationCompat.Builder mBuilder;
        String currentChannel = ConfigStore.getValue(context, "noti_channel_id");
        if (StringUtil.isEmpty(currentChannel)) {
            currentChannel = "0";
        }

        // The app's target SDK is read because a channel is used only when both the device and the
        // target are above API 25.
        int mTargetSdk = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            try {
                mTargetSdk = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).targetSdkVersion;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && mTargetSdk > Build.VERSION_CODES.N_MR1) {
            String channel = ensureNotificationChannel(context, nm, currentChannel);
            mBuilder = new NotificationCompat.Builder(context, channel);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }

        // priority
        mBuilder.setPriority(Notification.PRIORITY_MIN);
        mBuilder.setContentTitle(SdkSettings.getAppName(context));
        // The content text is a fixed string, not taken from any message.
        mBuilder.setContentText("새로운 메시지가 있습니다");
        // group key
        mBuilder.setGroup("com.tms.sdk.notification_type");
        mBuilder.setAutoCancel(true);
        // group summary
        mBuilder.setGroupSummary(true);

        // Lines come from the ticker of every active notification except the summary, including
        // ones outside the SDK group; notifications without a ticker are skipped.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        for (StatusBarNotification iNot : noties) {
            if (iNot.getId() != 30000) {
                CharSequence tickerText = iNot.getNotification().tickerText;
                if (tickerText != null) {
                    inboxStyle.addLine(tickerText);
                }
            }
        }

        // attach the style to the builder
        mBuilder.setStyle(inboxStyle);

        int iconResId = SdkSettings.getIconResId(context);
        TmsLog.info("small icon :" + iconResId);
        // Without a small icon nothing is posted, so any earlier summary stays as it was.
        if (iconResId > 0) {
            mBuilder.setSmallIcon(iconResId);
        } else {
            TmsLog.error("You must set the small icon");
            return;
        }

        Bitmap largeIconBmp = DeviceInfo.getInstance(context).getLargeIcon();
        if (largeIconBmp == null) {
            int largeIconResId = SdkSettings.getLargeIconResId(context);
            TmsLog.info("large icon :" + largeIconResId);
            if (largeIconResId > 0) {
                largeIconBmp = BitmapFactory.decodeResource(context.getResources(), largeIconResId);
            }
        }

        if (largeIconBmp != null) {
            mBuilder.setLargeIcon(largeIconBmp);
        }

        // accent color
        mBuilder.setColor(Color.parseColor(SdkSettings.getNotiBackColor(context)));

        // Silent mode builds the summary but never posts it; only the cancel above has any effect
        // then.
        if (!isSilent) {
            nm.notify(30000, mBuilder.build());
        }
    }


    /**
     * Cancels all of the app's notifications when isAllClear is true, and in both cases sets the
     * badge to 0.
     */
    public final void clearNotifications(Context context, boolean isAllClear) {

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (isAllClear) {
            nm.cancelAll();
        }

        setBadgeCount(context, 0);
    }


    /**
     * Lowers the stored badge by one, never below 0, when launcher badge auto update is on. For
     * example, a stored 0 stays 0 and a stored 3 becomes 2.
     */
    public final void decreaseBadge(Context context) {
        if (SdkSettings.isLauncherBadgeAutoUpdateEnabled(context)) {
            int count = prefs.getInt("pref_badge_count", 0);
            int newCount = 0;
            if (count > 0) {
                newCount = count - 1;
            }
            setBadgeCount(context, newCount);
        }
    }


    /**
     * Raises the stored badge by one when auto update is on; the value is read from prefs here and
     * written back by setBadgeCount.
     */
    public final void increaseBadge(Context context) {
        if (SdkSettings.isLauncherBadgeAutoUpdateEnabled(context)) {
            int count = prefs.getInt("pref_badge_count", 0);
            int newCount = count + 1;
            setBadgeCount(context, newCount);
        }
    }


    /**
     * Tells whether the device is unlocked and the top foreground process looks like a home screen
     * or this app; showPopupActivity uses it to gate the popup.
     */
    @SuppressLint("DefaultLocale")
    public final boolean isLauncherOnTop(Context context) {

        boolean isScreenLock = false;

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // isKeyguardLocked is used from API 28 and inKeyguardRestrictedInputMode before it; a
        // locked screen returns false at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isScreenLock = km.isKeyguardLocked();
        } else {
            isScreenLock = km.inKeyguardRestrictedInputMode();
        }

        if (!isScreenLock) {
            TmsLog.debug("screen is unlocked");
        } else {
            TmsLog.debug("screen is locked");
            return false;
        }

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.RunningAppProcessInfo top = null;

        Field state = null;
        try {
            // processState is read by reflection from RunningAppProcessInfo.
            state = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (NoSuchFieldException e) {
            TmsLog.error(e.getMessage());
            // without the process state no top process can be told
            return false;
        }

        // the foreground process whose process state is 2 is the top one
        for (ActivityManager.RunningAppProcessInfo process : mActivityManager.getRunningAppProcesses()) {
            // Only foreground-importance processes are checked, and the first matching one is
            // taken. A read that fails leaves the state null, so that process is skipped.
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                continue;
            }

            Integer procState = null;
            try {
                procState = state.getInt(process);
            } catch (IllegalAccessException e) {
                TmsLog.error(e.getMessage());
            } catch (IllegalArgumentException e) {
                TmsLog.error(e.getMessage());
            }

            if (procState != null && procState == 2) {
                top = process;
                break;
            }
        }

        // no foreground process is on top, so neither is a launcher
        if (top == null) {
            return false;
        }

        String topProcessName = top.processName;
        TmsLog.error("TOP Activity : " + topProcessName);

        // A name matches if it contains "launcher" or "locker" in any case, equals one of three
        // fixed package names, or equals this app's own package.
        boolean isLauncher = topProcessName.toLowerCase().indexOf("launcher") != -1 ||
                topProcessName.toLowerCase().indexOf("locker") != -1 ||
                topProcessName.equals("com.google.android.googlequicksearchbox") ||
                topProcessName.equals("com.cashslide") ||
                topProcessName.equals("com.kakao.home") ||
                topProcessName.equals(context.getPackageName());

        return isLauncher;
    }


    /**
     * On API 26 and above this returns before anything is stored, so the pref count stays as it
     * was and increaseBadge and decreaseBadge have no effect there. Below 26, a disabled launcher
     * badge forces the count to 0.
     */
    public final void setBadgeCount(Context context, int count) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        } else {

            boolean isLauncherBadgeEnabled = SdkSettings.isLauncherBadgeEnabled(context);
            if (!isLauncherBadgeEnabled) {
                TmsLog.info("LauncherBadge is not enabled");
                count = 0;
            }

            // The count is stored before the launch intent check, so it is kept even when the app
            // has no launcher activity and no broadcast goes out.
            prefs.putInt("pref_badge_count", count);

            Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (mainIntent == null) {
                return;
            }

            ComponentName componentName = mainIntent.getComponent();

            // The update broadcast names the package and class of the launcher activity along with
            // the new count, for launchers that listen for this action.
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count_package_name", componentName.getPackageName());
            intent.putExtra("badge_count_class_name", componentName.getClassName());
            intent.putExtra("badge_count", count);
            TmsLog.debug("badge : " + count + " package : " + componentName.getPackageName() + " class : " + componentName.getClassName());

            context.sendBroadcast(new Intent(intent));
        }
    }


    /**
     * Copies the bundle into a broadcast back to this receiver, with the badge action and type.
     * The request code is notificationId plus badgeType, so a notification with id 100 gets 101
     * for dismissal and 102 for click. FLAG_UPDATE_CURRENT refreshes the extras of a matching
     * pending intent, and FLAG_IMMUTABLE keeps the sender from changing them.
     */
    public final PendingIntent createPendingIntent(Context context, Bundle pushData, int badgeType, int notificationId) {
        Intent intent = new Intent(context, PushReceiver.class);
        intent.setAction("pushreceiver.badge.action");
        intent.putExtras(pushData);
        intent.putExtra("pushreceiver.badge.type", badgeType);

        return PendingIntent.getBroadcast(context, notificationId + badgeType, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

/*
 * Shows a push message as a custom notification whose expanded view cycles through a list of
 * images, with pause and close buttons that send intents back to this service. onStartCommand
 * reads the payload, frame delay and image URL list into shared static and instance fields. The
 * start action posts the first frame as a foreground notification and begins fetching images. The
 * pause action toggles playing and starts or stops AnimationThread, which advances imageIndex
 * every frameDelay milliseconds and posts command codes to BitmapHandler, which finds the current
 * image in bitmapCache or fetches it and calls showNotification to rebuild notification 236. The
 * close action, a null intent, an unknown action and a failed list parse all end in stopSelf, and
 * onDestroy clears the shared state.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.api.HttpQueueHolder;
import app.config.SdkSettings;
import app.config.StringUtil;
import app.config.TmsLog;
import tms.dialog.DeviceInfo;
import app.image.BitmapCache;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kr.co.zaltatra.missha.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 애니메이션 알림 서비스
 */
public class AnimatedNotificationService extends Service {
    // 각 이미지별 Bitmap을 저장 하는 캐쉬
    public static HashMap<String, Bitmap> bitmapCache;
    // 각 이미지의 URL을 저장한다
    public static List<String> imageUrls;
    /**
     * Static, so it outlives the instance that created it; onCreate and onStartCommand build one
     * only when it is null, and onDestroy nulls it.
     */
    public static BitmapHandler handler;

    // 메세지 Payload
    public static Bundle payload;

    /**
     * Position in imageUrls of the frame to show; AnimationThread writes it and BitmapHandler
     * reads it, with no locking between them.
     */
    public int imageIndex;

    /**
     * True while the animation runs; ACTION_PAUSE flips it, and the thread sets it false after one
     * pass through the list.
     */
    public boolean playing;
    /**
     * The thread's loop checks this field, not its own reference, before each frame, so setting it
     * to null stops the running thread.
     */
    public AnimationThread animationThread;
    /**
     * Milliseconds between frames, set from "ft" on every start command that has an intent; at
     * least 250, and 1000 when "ft" is absent or not plain digits.
     */
    public long frameDelay;

    /**
     * showNotification sets this to false while playing is true and to true otherwise, so it
     * follows the state of the notification most recently built.
     */
    public boolean animationDone;

    /**
     * The service is only started, never bound; returning null refuses any bind request.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Turns command codes into notification updates on the thread that created it, which is the
     * main thread since it is only built in service callbacks. Codes 1, 2 and 3 all show the frame
     * at imageIndex; 237 only drops pending 237 messages. As an inner class it reads the fields of
     * the service instance it was built with; the weak reference is only checked for null.
     */
    public class BitmapHandler extends Handler {
        public final WeakReference<AnimatedNotificationService> service;

        public BitmapHandler(AnimatedNotificationService service) {
            this.service = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int commandCode = msg.what;

            // A cleared reference or a null or empty list makes every command, 237 included, do
            // nothing.
            AnimatedNotificationService liveService = service.get();

            if (liveService != null && imageUrls != null && imageUrls.size() > 0) {
                // imageIndex is not range-checked here. It relies on the thread wrapping it to 0
                // instead of reaching size(), and on ACTION_START setting it to 0 for a new list.
                String imageUrl = imageUrls.get(imageIndex);

                switch (commandCode) {
                    case 1:
                    case 2:
                    case 3:
                        if (!TextUtils.isEmpty(imageUrl)) {       // 이미지가 존재 하는지 체크
                            if (bitmapCache != null && bitmapCache.containsKey(imageUrl)) {     // 이미지를 캐시에서 얻었을때

                                TmsLog.debug("BitmapHandler " + imageIndex + " command : " + commandCode + " url : " + imageUrl + " (Cashed)");

                                // Cached: the frame is shown at once with isFirst false, so
                                // startForeground is not called again.
                                showNotification(bitmapCache.get(imageUrl), false, payload);

                            } else {

                                TmsLog.debug("BitmapHandler " + imageIndex + " command : " + commandCode + " url : " + imageUrl + " (Async)");

                                // Not cached: fetch it. The notification is rebuilt even when the
                                // bitmap is null, and then the image view is left as the layout
                                // defines it.
                                ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                        Bitmap bm = response.getBitmap();
                                        if (bm == null) {
                                            TmsLog.error("bitmap is null");
                                        }

                                        // A null bitmap is not stored, so the next time this index
                                        // comes up the fetch is tried again.
                                        if (imageUrl != null && bitmapCache != null && bm != null) {
                                            bitmapCache.put(imageUrl, bm);
                                        }

                                        // 푸시 표시
                                        showNotification(bm, false, payload);
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        TmsLog.error("onErrorResponse:" + error.getMessage());

                                        // The notification is still rebuilt without an image, so
                                        // the pause button state stays in step with playing.
                                        showNotification(null, false, payload);
                                    }
                                };

                                //이미지 로더 생성 및 이미지 받아오기
                                RequestQueue queue = HttpQueueHolder.Holder.INSTANCE.requestQueue;
                                // A new ImageLoader per request, sharing the app-wide request
                                // queue.
                                ImageLoader imgLoader = new ImageLoader(queue, new BitmapCache());
                                imgLoader.get(imageUrl, listener);
                            }
                        } else {
                            TmsLog.info("imageUrl is not loaded / " + imageIndex);
                        }

                        // Stops the thread once a stop frame has been shown. Trace: the thread,
                        // seeing playing false, sends 3 and sets animationDone; showNotification
                        // here sets it true again because playing is false; so this interrupts and
                        // nulls the thread, whose next pass sees the null field and returns.
                        if (!playing && animationDone) {
                            if (animationThread != null) {
                                animationThread.interrupt();
                                animationThread = null;
                            }
                        }
                        break;
                    // Only removes queued 237 messages; onDestroy is the sender.
                    case 237:
                        removeMessages(237);
                        break;
                }
            }
        }
    }

    /**
     * Drives the frames: each pass advances imageIndex, sends command 1 to the handler and sleeps
     * frameDelay. It ends when the animationThread field is null or names an interrupted thread,
     * or when its sleep is interrupted.
     */
    public class AnimationThread extends Thread {
        public BitmapHandler handler;

        public AnimationThread(BitmapHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            super.run();

            // One try spans the whole loop, so an interrupt during sleep ends the thread for good.
            try {
                while (true) {
                    // Read on each pass, so nulling the field from ACTION_PAUSE, the handler or
                    // onDestroy ends this thread even when it is not sleeping.
                    if (animationThread == null || animationThread.isInterrupted()) {
                        return;
                    }

                    // A copy of the list and the cache as they stand, so a start command or
                    // onDestroy clearing or nulling them on the main thread does not change them
                    // under this pass.
                    List<String> urls = imageUrls == null ? null : new ArrayList<>(imageUrls);
                    HashMap<String, Bitmap> cache = bitmapCache;

                    // Nothing to show: the thread interrupts itself, so the check at the start of
                    // the next pass returns.
                    if (handler.service == null || handler.service.get() == null || urls == null || urls.size() <= 0) {
                        this.interrupt();
                        continue;
                    }

                    // playing false means the animation should stop. That branch sends command 3
                    // once and then loops without sleeping until the thread is dropped or
                    // interrupted.
                    if (handler != null && playing) {
                        Message message;

                        // Sends command 3 without moving imageIndex, so the current frame is
                        // redrawn.
                        if (animationDone) {                    //  애니메이션이 곧 끝난다

                            message = handler.obtainMessage();
                            message.what = 3;

                        } else {

                            // Example: with 4 entries and index 3, the index wraps to 0 and playing
                            // turns false, so a single pass through the list ends the animation.
                            // The index never holds size(), since BitmapHandler may read it at
                            // any time.
                            if (imageIndex + 1 >= urls.size()) {
                                imageIndex = 0;
                                playing = false;
                            } else {
                                imageIndex = imageIndex + 1;
                            }

                            // [방어조건] 로딩되지 않은 이미지면 바로 다음
                            if (cache != null && !cache.containsKey(urls.get(imageIndex))
                                    && imageIndex + 1 < urls.size()) {
                                imageIndex = imageIndex + 1;
                            }

                            message = handler.obtainMessage();
                            message.what = 1;
                        }

                        // The message carries only its code; the handler reads imageIndex when it
                        // handles the message, not when it is sent.
                        handler.sendMessage(message);

                    } else {

                        if (!animationDone) {
                            // 애니메이션을 멈춘다
                            Message message = handler.obtainMessage();
                            message.what = 3;
                            handler.sendMessage(message);

                            animationDone = true;
                        }

                        continue;
                    }

                    // 정해진 프레임 대로 딜레이 준다
                    Thread.sleep(frameDelay);
                }
            } catch (InterruptedException e) {
                TmsLog.info("animateThread is stoppped");
            }
        }
    }

    /**
     * Builds the shared cache, list, handler and an unstarted thread only where each is null, then
     * resets the playback state of this instance. The thread is started later, by ACTION_PAUSE.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if (bitmapCache == null) {
            bitmapCache = new HashMap<>();
        }

        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }

        if (handler == null) {
            handler = new BitmapHandler(this);
        }

        if (animationThread == null) {
            animationThread = new AnimationThread(handler);
        }

        playing = false;
        animationDone = false;
        imageIndex = 0;
    }

    /**
     * Every call with an intent replaces payload and frameDelay and rebuilds imageUrls before the
     * action is read; the pause and close intents carry the payload as extras, so they reload the
     * same list.
     */
    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        if (intent != null) {

            if (bitmapCache == null) {
                bitmapCache = new HashMap<>();
            }

            if (imageUrls == null) {
                imageUrls = new ArrayList<>();
            }

            if (handler == null) {
                handler = new BitmapHandler(this);
            }

            if (animationThread == null) {
                animationThread = new AnimationThread(handler);
            }

            String action = intent.getAction();

            TmsLog.debug("NotificationAnimatedService startId : " + startId + " action : " + action);

            // Static and shared with the handler, the listeners and buildClickIntent. When the
            // intent has no extras it is null, contentJson stays empty, the parse below fails and
            // the service stops.
            payload = intent.getExtras();

            // Payload 에서 필요한 필드 추출
            String contentJson = "";
            String frameTime = "";

            if (payload != null) {
                String msgId = payload.getString("i");
                String notiTitle = payload.getString("notiTitle");
                String notiMsg = payload.getString("notiMsg");
                String notiImg = payload.getString("notiImg");
                String message = payload.getString("message");
                String sound = payload.getString("sound");
                String msgType = payload.getString("t");
                String data = payload.getString("d");
                String category = payload.getString("category");
                contentJson = payload.getString("c", "");
                frameTime = payload.getString("ft");
                int notificationId = payload.getInt("notificationId");
            }

            // Examples: "100" gives 250, "1500" gives 1500, and "-5" or "1.5" keep 1000 because
            // isDigitsOnly rejects them.
            long frameDelayTime = 1000L;        //기본 딜레이는 1초

            // 딜레이 타임이 정해 졌을 경우
            if (!TextUtils.isEmpty(frameTime) && TextUtils.isDigitsOnly(frameTime)) {
                try {
                    // A digit string too long for a long throws NumberFormatException, which is
                    // caught and keeps the 1000 default.
                    long delayTime = Long.parseLong(frameTime);
                    // 딜레이는 최소 0.25초로 제한 함
                    if (delayTime < 250) {
                        delayTime = 250;
                    }
                    frameDelayTime = delayTime;

                    TmsLog.info("getFrameDelayTime : " + frameDelayTime);

                } catch (Exception e) {
                }
            }

            // 위에서 정한 딜레이 값 설정
            frameDelay = frameDelayTime;

            if (imageUrls == null) {
                imageUrls = new ArrayList<>();
            }

            // Cleared in place; the thread copies this static list on each pass, so it sees the
            // new entries from its next pass on.
            imageUrls.clear();

            // 이미지를 모두 임시 JSON 배열 변수에 담는다
            JSONArray jsonArray = null;

            try {
                // A missing or empty "c" value (read as "") throws JSONException here, which
                // leaves imageUrls null.
                JSONObject jo = new JSONObject(contentJson);

                // The img value is parsed as JSON array text. An absent key throws JSONException,
                // and an empty value leaves jsonArray null, which nulls the list below.
                String imageUrlsJson = jo.getString("img");

                if (imageUrlsJson.length() > 0) {
                    jsonArray = new JSONArray(imageUrlsJson);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The first URL is added twice, so entries 0 and 1 are the same. Example:
                        // ["a","b","c"] gives a, a, b, c, and image a normally holds for two
                        // frames.
                        if (i == 0) {
                            imageUrls.add(String.valueOf(jsonArray.getString(i)));
                        }
                        imageUrls.add(String.valueOf(jsonArray.getString(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

                jsonArray = null;
            }

            // 이미지 목록을 얻지 못하면 목록을 null 로 둔다
            if (jsonArray == null) {
                imageUrls = null;
            }

            // Any other outcome, a failed parse or an empty list included, falls through to
            // stopSelf below.
            if (jsonArray != null && imageUrls != null && imageUrls.size() > 0) {
                if ("NotificationAnimatedService.ACTION_START".equals(action)) {     // 최초 시작
                    // A new push starts at its first frame, so the index fits its list.
                    imageIndex = 0;

                    String imageUrl = imageUrls.get(0);

                    // 첫번째 이미지 로드
                    if (bitmapCache != null && bitmapCache.containsKey(imageUrl)) {       // 첫번째 이미지가 이미 로드 되어 있을때

                        // isFirst true makes showNotification call startForeground with this
                        // notification before posting it.
                        showNotification(bitmapCache.get(imageUrl), true, payload);

                    } else {

                        // 푸시 표시 (첫번째 이미지는 아직 로드중)
                        showNotification(null, true, payload);

                        // 다음 이미지들 로딩
                        for (int i = 2; i < imageUrls.size(); i++) {
                            // Starts at 2 because entry 1 repeats entry 0, which the request below
                            // fetches. Each ImageLoadCallback only stores its bitmap in the shared
                            // cache; it does not rebuild the notification.
                            String url = imageUrls.get(i);

                            if (!TextUtils.isEmpty(url)) {

                                ImageLoader.ImageListener listener = new ImageLoadCallback(this, i, url);

                                //이미지 로더 생성 및 이미지 받아오기
                                RequestQueue queue = HttpQueueHolder.Holder.INSTANCE.requestQueue;
                                ImageLoader imgLoader = new ImageLoader(queue, new BitmapCache());
                                imgLoader.get(url, listener);

                            } else {
                                TmsLog.info("imageUrl is not loaded / " + imageIndex);
                            }
                        }

                        if (!TextUtils.isEmpty(imageUrl)) {       // 이미지가 존재 하는지 체크
                            // On success the first image is cached and the notification rebuilt
                            // with it, isFirst false because the service is already in the
                            // foreground.
                            ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    Bitmap bm = response.getBitmap();
                                    if (bm == null) {
                                        TmsLog.error("bitmap is null");
                                    }

                                    TmsLog.debug("getImageListByAsync() image 0 is cashed" + imageUrl);

                                    if (imageUrl != null && bitmapCache != null && bm != null) {
                                        bitmapCache.put(imageUrl, bm);
                                    }

                                    // 푸시 표시
                                    showNotification(bm, false, payload);
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    TmsLog.error("onErrorResponse:" + error.getMessage());

                                    // 이미지 없이 기본 알림을 표시한다
                                    Bundle extras = payload;
                                    // On failure a plain notification under the same id replaces
                                    // the custom one: no RemoteViews, so no image and no pause or
                                    // close buttons, only title, text and the click intent.
                                    boolean showBadge = SdkSettings.isNotiBadgeEnabled(getApplicationContext());

                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    NotificationCompat.Builder mNoti;

                                    // Same channel id as showNotification; it is created only if
                                    // absent, and an existing channel keeps its settings.
                                    String CHANNEL_ID = "NotificationRich.ID";
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        NotificationChannel mChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
                                        if (mChannel == null) {
                                            mChannel = new NotificationChannel(CHANNEL_ID, SdkSettings.getNotificationChannelMutedName(getApplicationContext()), NotificationManager.IMPORTANCE_HIGH);
                                            String desc = SdkSettings.getNotificationChannelMutedDescription(getApplicationContext());
                                            if (!TextUtils.isEmpty(desc)) {
                                                mChannel.setDescription(desc);
                                            }
                                            mChannel.setShowBadge(showBadge);
                                            mChannel.enableLights(false);
                                            mChannel.enableVibration(false);
                                            mChannel.setSound(null, null);
                                            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                                            mNotificationManager.createNotificationChannel(mChannel);
                                        }

                                        mNoti = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);

                                        mNoti.setPriority(NotificationCompat.PRIORITY_HIGH);
                                    } else {
                                        mNoti = new NotificationCompat.Builder(getApplicationContext());
                                    }

                                    mNoti.setGroup("notification_type_rich");

                                    if (extras != null) {
                                        String title = extras.getString("notiTitle");
                                        String msg = extras.getString("notiMsg");

                                        if (StringUtil.containsHtml(title)) {
                                            mNoti.setContentTitle((Build.VERSION.SDK_INT > Build.VERSION_CODES.N) ? Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(title));
                                        } else {
                                            mNoti.setContentTitle(title);
                                        }

                                        if (StringUtil.containsHtml(msg)) {
                                            mNoti.setContentText((Build.VERSION.SDK_INT > Build.VERSION_CODES.N) ? Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(msg));
                                        } else {
                                            mNoti.setContentText(msg);
                                        }

                                        mNoti.setTicker(msg);

                                        String strColor = SdkSettings.getNotiBackColor(getApplicationContext());
                                        if (!TextUtils.isEmpty(strColor)) {
                                            mNoti.setColor(Color.parseColor(strColor));
                                        }

                                        int iconResId = SdkSettings.getIconResId(getApplicationContext());
                                        TmsLog.info("small icon :" + iconResId);
                                        // Without a small icon nothing is posted and the custom
                                        // notification already shown stays.
                                        if (iconResId > 0) {
                                            mNoti.setSmallIcon(iconResId);
                                            mNoti.setVibrate(new long[0]);
                                            mNoti.setAutoCancel(true);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                mNoti.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN);
                                            } else {
                                                mNoti.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_ALL);
                                            }
                                            mNoti.setContentIntent(buildClickIntent());

                                            mNotificationManager.notify(236, mNoti.build());
                                        } else {
                                            TmsLog.error("You must set the small icon");
                                        }
                                    } else {
                                        TmsLog.info("payload is null");
                                        stopSelf();
                                    }
                                }
                            };

                            //이미지 로더 생성 및 이미지 받아오기
                            RequestQueue queue = HttpQueueHolder.Holder.INSTANCE.requestQueue;
                            ImageLoader imgLoader = new ImageLoader(queue, new BitmapCache());
                            imgLoader.get(imageUrl, listener);

                        } else {
                            TmsLog.info("imageUrl is not loaded / " + imageIndex);
                        }
                    }

                    // Returns before the common stopSelf, keeping the service alive;
                    // START_NOT_STICKY means the system does not recreate it with a null intent
                    // after killing it.
                    return START_NOT_STICKY;

                } else if ("NotificationAnimatedService.ACTION_PAUSE".equals(action)) {        // 일시 정지 또는 애니메이션 시작

                    // While the animation is playing, this branch stops it.
                    if (playing) {

                        playing = false;

                        if (animationThread != null) {
                            // 애니메이션을 멈춘다
                            animationThread.interrupt();
                            // Nulling the field also stops the thread at its next check if the
                            // interrupt lands outside sleep; the next resume builds a new thread.
                            animationThread = null;
                        }

                        // If no stop frame has been shown yet, command 1 asks for one now; with
                        // playing false, showNotification then sets animationDone and shows the
                        // pause button.
                        if (!animationDone) {
                            // 어븐 한프레임 업데이트 시켜 준다
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            handler.sendMessage(message);
                        }

                    } else {

                        // Resuming keeps imageIndex, so playback continues from the current frame,
                        // runs to the end of the list and stops itself.
                        playing = true;

                        if (handler == null) {
                            handler = new BitmapHandler(this);
                        }

                        // A new thread is made only when the field is null, as after a stop or
                        // onDestroy; otherwise start() is called on the thread the field already
                        // holds, such as the one onCreate built.
                        if (animationThread == null) {
                            animationThread = new AnimationThread(handler);
                        }

                        animationThread.start();
                        TmsLog.info("animateThread is started");
                    }

                    // Sent for both toggles, so the notification is rebuilt with the new playing
                    // state at once.
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    handler.sendMessage(message);

                    return START_NOT_STICKY;

                } else if ("NotificationAnimatedService.ACTION_STOP".equals(action)) { // 닫기
                    // 아래에서 서비스를 종료한다
                }
            }

        } else {
            TmsLog.info("intent is null");
        }

        // Reached for the close action, an unknown action, an empty or unparsable list and a null
        // intent; stopSelf leads to onDestroy, which clears the shared state.
        this.stopSelf();

        return START_NOT_STICKY;
    }

    /**
     * Builds and posts notification 236 with custom collapsed and expanded views. It also sets
     * animationDone from playing, so calling it affects when the thread stops.
     */
    public final void showNotification(Bitmap bitmap, boolean isFirst, Bundle payload) {
        RemoteViews viewCollapsed, viewExpanded;
        android.os.Bundle extras;
        String title, msg, message, url;
        boolean showBadge = SdkSettings.isNotiBadgeEnabled(getApplicationContext());

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mNoti;

        // The channel is made once with lights, vibration and sound off; later calls reuse it as
        // it was created.
        String CHANNEL_ID = "NotificationRich.ID";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
            if (mChannel == null) {
                mChannel = new NotificationChannel(CHANNEL_ID, SdkSettings.getNotificationChannelMutedName(getApplicationContext()), NotificationManager.IMPORTANCE_HIGH);
                String desc = SdkSettings.getNotificationChannelMutedDescription(getApplicationContext());
                if (!TextUtils.isEmpty(desc)) {
                    mChannel.setDescription(desc);
                }
                mChannel.setShowBadge(showBadge);

                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                mChannel.setSound(null, null);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            //메시지 작성하여 띄우기
            mNoti = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);

            mNoti.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            mNoti = new NotificationCompat.Builder(getApplicationContext());
        }

        mNoti.setGroup("notification_type_rich");

        // A null payload posts nothing and stops the service.
        if (payload != null) {
            extras = payload;

            String msgId = extras.getString("i");
            title = extras.getString("notiTitle");
            msg = extras.getString("notiMsg");
            url = extras.getString("notiImg");
            message = extras.getString("message");
            String sound = extras.getString("sound");
            String msgType = extras.getString("t");
            String data = extras.getString("d");
            String category = extras.getString("category");
            String contentJson = extras.getString("c");
            String frameTime = extras.getString("ft");
            int notificationId = extras.getInt("notificationId");

            // Text that contains HTML is rendered with Html.fromHtml, using the legacy mode flag
            // above N.
            if (StringUtil.containsHtml(title)) {
                mNoti.setContentTitle((Build.VERSION.SDK_INT > Build.VERSION_CODES.N) ? Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(title));
            } else {
                mNoti.setContentTitle(title);
            }

            String contentText;
            // A configured content string replaces msg in the builder and the collapsed view; the
            // expanded view always shows msg.
            if (StringUtil.isEmpty(SdkSettings.getNotiContent(getApplicationContext()))) {
                if (StringUtil.containsHtml(msg)) {
                    mNoti.setContentText((Build.VERSION.SDK_INT > Build.VERSION_CODES.N) ? Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(msg));
                } else {
                    mNoti.setContentText(msg);
                }
                contentText = msg;
            } else {
                contentText = SdkSettings.getNotiContent(getApplicationContext());
                mNoti.setContentText(contentText);
            }

            mNoti.setTicker(msg);
            mNoti.setAutoCancel(true);

            String strColor = SdkSettings.getNotiBackColor(getApplicationContext());
            if (!TextUtils.isEmpty(strColor)) {
                mNoti.setColor(Color.parseColor(strColor));
            } else {
                // This fallback only tints the custom views below N; the builder's color stays
                // unset. strColor must be a string Color.parseColor accepts, since it is parsed
                // here and six more times below N.
                strColor = "#999999";
            }

            //SMALL 아이콘 설정
            int iconResId = SdkSettings.getIconResId(getApplicationContext());
            TmsLog.info("small icon :" + iconResId);
            // Returning here skips posting and leaves animationDone untouched, so the previous
            // notification and state stay.
            if (iconResId > 0) {
                mNoti.setSmallIcon(iconResId);
            } else {
                TmsLog.error("You must set the small icon");
                return;
            }

            //LARGE 아이콘 리소스 디코딩 (결과는 사용하지 않음)
            if (DeviceInfo.getInstance(getApplicationContext()).getLargeIcon() == null) {
                int largeIconId = SdkSettings.getLargeIconResId(getApplicationContext());
                TmsLog.info("large icon :" + largeIconId);
                if (largeIconId > 0) {
                    BitmapFactory.decodeResource(getResources(), largeIconId);
                }
            }

            // An empty pattern asks for no vibration on each frame update.
            mNoti.setVibrate(new long[0]);
            mNoti.setAutoCancel(true);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            	mNoti.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN);
            } else{
            	mNoti.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_ALL);
            }
            mNoti.setContentIntent(buildClickIntent());
            RemoteViews mRemote;
            RemoteViews mRemoteExpanded;

            //메시지 확장 영역 디자인
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                mNoti.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

                mRemote = new RemoteViews(getPackageName(), R.layout.notification_animated_v24);
                mRemote.setTextViewText(R.id.notification_textview_title, title);
                mRemote.setTextViewText(R.id.notification_textview_description, contentText);

                mRemoteExpanded = new RemoteViews(getPackageName(), R.layout.notification_animated_expanded_v24);
                mRemoteExpanded.setTextViewText(R.id.notification_textview_title, title);
                mRemoteExpanded.setTextViewText(R.id.notification_textview_description, msg);
            } else{
                mRemote = new RemoteViews(getPackageName(), R.layout.notification_animated);
                mRemote.setTextViewText(R.id.notification_textview_title, title);
                mRemote.setTextViewText(R.id.notification_textview_description, contentText);
                String appName = SdkSettings.getAppName(getApplicationContext());
                mRemote.setTextViewText(R.id.notification_textview_appName, appName);
                Date now = new Date();
                // The current time as hours and minutes in 12-hour form without a marker, taken at
                // each rebuild.
                String formatTime = new SimpleDateFormat("h:mm").format(now);
                mRemote.setTextViewText(R.id.notification_textview_time, formatTime);

                mRemoteExpanded = new RemoteViews(getPackageName(), R.layout.notification_animated_expanded);
                mRemoteExpanded.setTextViewText(R.id.notification_textview_title, title);
                mRemoteExpanded.setTextViewText(R.id.notification_textview_description, msg);
                mRemoteExpanded.setTextViewText(R.id.notification_textview_appName, appName);
                mRemoteExpanded.setTextViewText(R.id.notification_textview_time, formatTime);

                if (iconResId > 0) {
                    mRemoteExpanded.setImageViewResource(R.id.notification_imageview_smallIcon, iconResId);
                    mRemote.setImageViewResource(R.id.notification_imageview_smallIcon, iconResId);
                }

                //텍스트 색 지정
                mRemote.setTextColor(R.id.notification_textview_appName, Color.parseColor(strColor));
                mRemote.setInt(R.id.notification_imageview_smallIcon, "setColorFilter", Color.parseColor(strColor));
                mRemote.setInt(R.id.notification_imageview_expand, "setColorFilter", Color.parseColor(strColor));

                mRemoteExpanded.setTextColor(R.id.notification_textview_appName, Color.parseColor(strColor));
                mRemoteExpanded.setInt(R.id.notification_imageview_smallIcon, "setColorFilter", Color.parseColor(strColor));
                mRemoteExpanded.setInt(R.id.notification_imageview_expand, "setColorFilter", Color.parseColor(strColor));
            }

            viewCollapsed = mRemote;
            viewExpanded = mRemoteExpanded;

            // 일시정지 버튼 처리
            if (playing) {
                // The pause button shows only while not playing, and tapping it sends
                // ACTION_PAUSE, which resumes playback; while playing the button is hidden.
                animationDone = false;

                viewExpanded.setViewVisibility(R.id.notification_imageview_pause, View.GONE);
            } else {
                animationDone = true;

                viewExpanded.setViewVisibility(R.id.notification_imageview_pause, View.VISIBLE);
                // Notification Animated Service 연결
                Intent pauseIntent = new Intent(getApplicationContext(), AnimatedNotificationService.class);
                // The button's intent carries the whole payload, so onStartCommand can rebuild the
                // list when it handles the tap.
                pauseIntent.putExtras(payload);
                pauseIntent.setAction("NotificationAnimatedService.ACTION_PAUSE");
                PendingIntent pendingIntent;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Request code 3 with FLAG_UPDATE_CURRENT: each rebuild reuses one pending
                    // intent and replaces its extras with the current payload.
                    pendingIntent = PendingIntent.getService(
                            getApplicationContext(), 3, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getService(
                            getApplicationContext(), 3, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                viewExpanded.setOnClickPendingIntent(R.id.notification_relativelayout_pause, pendingIntent);
            }

            // 비트맵 설정
            if (bitmap != null) {
                viewExpanded.setImageViewBitmap(R.id.notification_imageview, bitmap);
            }

            // 닫기 버튼 처리
            // Notification Animated Service 연결
            Intent stopIntent = new Intent(getApplicationContext(), AnimatedNotificationService.class);
            // Close sends ACTION_STOP with the payload, and onStartCommand then stops the service;
            // request code 2 and the action keep this pending intent apart from the pause one.
            stopIntent.putExtras(payload);
            stopIntent.setAction("NotificationAnimatedService.ACTION_STOP");
            PendingIntent pendingIntent;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pendingIntent = PendingIntent.getService(
                        getApplicationContext(), 2, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getService(
                        getApplicationContext(), 2, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            viewExpanded.setOnClickPendingIntent(R.id.notification_relativelayout_close, pendingIntent);

            // Only the expanded view holds the image and the buttons; the collapsed view also
            // serves as the heads-up view on N and later.
            mNoti.setCustomBigContentView(viewExpanded);
            mNoti.setCustomContentView(viewCollapsed);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                mNoti.setCustomHeadsUpContentView(viewCollapsed);
            }

            // Only the first frame of a start command promotes the service with startForeground;
            // every call then posts under id 236, replacing the previous frame.
            if(isFirst) {
                startForeground(236, mNoti.build());
            }

            // 설정된 값으로 푸시
            mNotificationManager.notify(236, mNoti.build());
        } else {
            TmsLog.info("payload is null");
            this.stopSelf();
        }
    }

    /**
     * Builds the tap action as a broadcast: an explicit intent to the receiver class named in
     * settings with the configured action, or, when that class is unset or cannot be loaded, an
     * implicit intent with the action alone. Both carry the payload extras and a fixed marker
     * extra. Request code 236 with FLAG_UPDATE_CURRENT gives one pending intent whose extras each
     * call overwrites.
     */
    public final PendingIntent buildClickIntent() {
        String noti_receiver_action = SdkSettings.getNotiReceiverAction(getApplicationContext());
        String noti_receiver_class = SdkSettings.getNotiReceiverClass(getApplicationContext());

        Intent innerIntent = null;
        if (noti_receiver_class != null) {
            TmsLog.info("PRO_NOTI_RECEIVER_CLASS " + noti_receiver_class);
            try {
                // Loads the class by name at run time; a ClassNotFoundException is logged and
                // leaves innerIntent null for the fallback below.
                Class<?> receiverClass = Class.forName(noti_receiver_class);
                innerIntent = new Intent(getApplicationContext(), receiverClass);
                if (payload != null) {
                    innerIntent.putExtras(payload);
                }
                if (noti_receiver_action != null) {
                    innerIntent.setAction(noti_receiver_action);
                }
            } catch (ClassNotFoundException e) {
                TmsLog.error(e.getMessage());
            }
        }

        if (innerIntent == null) {
            TmsLog.debug("innerIntent == null");

            innerIntent = new Intent(noti_receiver_action);

            if (payload != null) {
                innerIntent.putExtras(payload);
            }
        }

        innerIntent.putExtra("com.tms.sdk.push", "A");

        TmsLog.info("sendClickEvent " + innerIntent.toString());

        return PendingIntent.getBroadcast(getApplicationContext(), 236, innerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Tears down what onStartCommand and the thread share: stops the thread, drops the handler,
     * and clears then nulls the static list, cache and payload, so a later start begins empty.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        TmsLog.debug("NotificationAnimatedService onDestroy()");

        if (animationThread != null) {
            // interrupt() wakes the thread from sleep; nulling the field below makes its loop
            // return even if it was not sleeping.
            if (!animationThread.isInterrupted()) {
                // 애니메이션을 멈춘다
                animationThread.interrupt();
            }

            animationThread = null;
        }

        if (handler != null) {
            // Sent before the static reference is dropped; the message still goes to the handler
            // object.
            handler.sendEmptyMessage(237);
            handler = null;
        }

        if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }

        if (bitmapCache != null) {
            // The thread's local reference sees the emptied map, and ImageLoadCallback, finding
            // the field null, makes a new one.
            bitmapCache.clear();
            bitmapCache = null;
        }

        if (payload != null) {
            payload.clear();
            payload = null;
        }

        playing = false;
        animationDone = false;

        // Removes the notification posted with startForeground as well as leaving the foreground
        // state.
        this.stopForeground(true);
        this.stopSelf();
    }
}

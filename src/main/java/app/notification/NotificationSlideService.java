/*
 * Runs a notification that slides through a list of images, driven by intents whose actions are
 * ACTION_START, ACTION_PREV, ACTION_NEXT and ACTION_STOP. Each command rebuilds imageUrls from the
 * "img" field of the JSON in extra "c", keeps the extras in the static payload and moves the
 * instance's index. Images are fetched through Volley's ImageLoader and kept in the static
 * cachedBitmaps map. showRichNotification builds custom layouts whose back, next and close buttons
 * send the same extras back here with the matching action, and a tap on the body broadcasts the
 * payload through buildContentIntent.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.api.HttpQueueHolder;
import app.config.SdkSettings;
import app.config.StringUtil;
import app.config.TmsLog;
import tms.dialog.DeviceInfo;
import app.image.BitmapCache;

import kr.co.zaltatra.missha.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.NotificationCompat;

public class NotificationSlideService extends Service {
    /**
     * The same id serves startForeground, every notify and the content PendingIntent's request
     * code, so each update replaces the one notification on screen.
     */
    static final int NOTIFICATION_ID = 235;

    /**
     * Static and rebuilt by every onStartCommand. It is null after a failed parse or after
     * onDestroy, which is why both onCreate and onStartCommand recreate it.
     */
    public static List<String> imageUrls; // 이미지 url 리스트
    /**
     * Position of the image now shown. As an instance field it starts at 0 in each new service
     * object, and PREV and NEXT keep it within 0 to imageUrls.size() - 1 by wrapping.
     */
    public int index; // 이미지 index
    /**
     * Maps an image URL to its decoded bitmap. It is filled by the image listeners here and by
     * SlideImageLoadCallback, and checked before any request, so a shown image is fetched once per
     * service lifetime.
     */
    public static HashMap<String, Bitmap> cachedBitmaps = null;

    /**
     * Extras of the latest command. Listeners read it when they finish and buildContentIntent
     * reads it when it runs, so both use whatever command came last; onDestroy clears it.
     */
    public static Bundle payload;

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }

    /**
     * Returns START_NOT_STICKY on every path, so the system does not recreate the service with a
     * null intent after killing it. Paths that show an image return early; only STOP, an unknown
     * action, a null intent or a payload without image URLs reach the stopSelf at the end.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (cachedBitmaps == null) {
            cachedBitmaps = new HashMap<String, Bitmap>();
        }

        if (imageUrls == null) {
            imageUrls = new ArrayList<String>();
        }

        if (intent != null) {
            String action = intent.getAction();
            TmsLog.info("NotificationSlideService startId : " + startId + " action : " + action);
            Bundle bundle = intent.getExtras();
            // Stored before parsing, so listeners still running from an earlier command use these
            // extras when they complete.
            payload = bundle;
            // With no extras or no "c" this stays "", the JSONObject parse fails, and imageUrls
            // becomes null, so the service stops itself below.
            String messageJson = "";
            if (bundle != null) {
                String msgId = bundle.getString("i");
                String notiTitle = bundle.getString("notiTitle");
                String notiMsg = bundle.getString("notiMsg");
                String notiImg = bundle.getString("notiImg");
                String message = bundle.getString("message");
                String sound = bundle.getString("sound");
                String msgType = bundle.getString("t");
                String data = bundle.getString("d");
                String category = bundle.getString("category");

                messageJson = bundle.getString("c", "");

                String frameTime = bundle.getString("ft");
                int notificationId = bundle.getInt("notificationId");
            }

            // 이미지 링크 뽑아오기 (json 문자열에서)
            if(imageUrls == null) {
                imageUrls = new ArrayList<>();
            }
            // The list is rebuilt from the payload on every command. ACTION_START sets the index
            // back to the first image; PREV and NEXT keep it, their payload being the same.
            imageUrls.clear();
            try {
                JSONObject messageJsonObj = new JSONObject(messageJson);

                // getString throws JSONException when "img" is absent, which lands in the catch
                // below. The value is read as text and parsed a second time as a JSONArray, so the
                // text ["u1","u2"] gives a list of two URLs.
                String imageUrlArray = messageJsonObj.getString("img");

                if (imageUrlArray.length() > 0) {
                    JSONArray array = new JSONArray(imageUrlArray);

                    for(int i = 0; i < array.length(); i++) {
                        imageUrls.add(array.getString(i));
                    }
                } else {
                    // An empty "img" text means no slides; null makes the size check below fall
                    // through to stopSelf.
                    imageUrls = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any parse failure, such as non-JSON "c" or "img" text that is not an array, is
                // handled like having no images.
                imageUrls = null;
            }

            // 이미지 로딩 시작
            if (imageUrls != null && imageUrls.size() > 0) {
                // Actions are matched as full strings, the same ones set on the button intents in
                // showRichNotification, so a change to one must be made in both places.
                if ("NotificationSlideService.ACTION_START".equals(action)) {
                    // 처음 시작
                    index = 0;

                    String imageUrl = imageUrls.get(index);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        // On a cache hit for the first image, the notification goes up in the
                        // foreground at once and this command returns without starting any loads;
                        // other slides are then fetched on demand by PREV or NEXT.
                        if (cachedBitmaps != null && cachedBitmaps.containsKey(imageUrl)) {
                            // 이미 로딩 한번 한 이미지입니다.
                            // 로딩없이 뿌려죽기
                            showRichNotification(cachedBitmaps.get(imageUrl), true, payload);
                            return START_NOT_STICKY;
                        } else {
                            // On a miss, a slide without a picture is shown first with isStart
                            // true so startForeground runs right away; the listener below shows it
                            // again with the bitmap and isStart false.
                            showRichNotification(null, true, payload);
                        }

                        // 세 번째 이미지부터 비동기로 미리 가져온다.
                        final List<String> urls = imageUrls;
                        // Starting at 2 skips the first image, loaded just below, and the second,
                        // which is fetched only when NEXT reaches it. With five URLs, indexes 2, 3
                        // and 4 are prefetched into cachedBitmaps by SlideImageLoadCallback.
                        for(int i = 2; i < urls.size(); i++) {
                            String url = urls.get(i);
                            if (!TextUtils.isEmpty(url)) {
                                RequestQueue queue = HttpQueueHolder.Holder.INSTANCE.requestQueue;
                                // A new ImageLoader is made for each request on the shared Volley
                                // request queue held by HttpQueueHolder.
                                ImageLoader imageLoader = new ImageLoader(queue, new BitmapCache());
                                imageLoader.get(url, new SlideImageLoadCallback(NotificationSlideService.this, url, i));
                            } else {
                                // This logs the current index, still 0 here, rather than the
                                // skipped position i.
                                TmsLog.debug("imageUrl is not loaded / " + index);
                            }
                        }

                        // 먼저 첫번째 이미지를 가져옵니다.
                        final String imageUrl0 = imageUrls.get(0);
                        if (!TextUtils.isEmpty(imageUrl0)) {
                            RequestQueue queue = HttpQueueHolder.Holder.INSTANCE.requestQueue;
                            ImageLoader imageLoader = new ImageLoader(queue, new BitmapCache());
                            imageLoader.get(imageUrl0, new ImageLoader.ImageListener() {

                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                    // Volley's ImageLoader first calls onResponse with isImmediate
                                    // true and a null bitmap when the image is not in its memory
                                    // cache, then again once it is loaded. The first call only
                                    // redraws the slide without a picture; the second caches the
                                    // bitmap and shows it.
                                    final Bitmap bitmap = response.getBitmap();
                                    if (bitmap == null) {
                                        TmsLog.error("bitmap is null");
                                    }

                                    if (imageUrl0 != null) {
                                        TmsLog.info("getImageListByAsync() image " + 0 + " is cashed" + imageUrl0);
                                        if (cachedBitmaps != null && bitmap != null) {
                                            cachedBitmaps.put(imageUrl0, bitmap);
                                        }
                                    }

                                    // 이후 Notification을 뿌려준다.

                                    showRichNotification(bitmap, false, payload);
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    TmsLog.error("onErrorResponse:" + error.getMessage());
                                    // A failed first image falls back to a plain notification with
                                    // no custom layouts and no slide buttons.
                                    showNotificationWithoutImage(payload);
                                }
                            });
                        } else {
                            // 빈 이미지이면  ImageLoader 로 로딩하지 않는다.
                            TmsLog.debug("imageUrl is not loaded / " + index);
                        }
                    } else {
                        // 빈 이미지이면  ImageLoader 로 로딩하지 않는다.
                        TmsLog.debug("imageUrl is not loaded / " + index);
                    }
                    // Returns without stopSelf so the service keeps running to receive PREV and
                    // NEXT.
                    return START_NOT_STICKY;
                } else if ("NotificationSlideService.ACTION_PREV".equals(action)){
                    // Wraps from the first image to the last: with three URLs, index 0 becomes -1
                    // and is set to 2.
                    --index;
                    if (index < 0) {
                        // 끝
                        index = imageUrls.size() - 1;
                    }
                    final String imageUrl = imageUrls.get(index);

                    TmsLog.debug("notifyNotificationWithImage " + imageUrl + "(" + index + ")");

                    // An empty URL at this position leaves the notification as it was, but the
                    // index has still moved, so the next press continues from here.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        // 현재 이미지를 가져온 후에 notification을 뿌려주게 합니다.
                        if (cachedBitmaps != null && cachedBitmaps.containsKey(imageUrl)) {
                            // 이미 로딩 한번 한 이미지입니다.
                            // 로딩없이 뿌려죽기
                            showRichNotification(cachedBitmaps.get(imageUrl), false, payload);
                            return START_NOT_STICKY;
                        }

                        RequestQueue queue = HttpQueueHolder.Holder.INSTANCE.requestQueue;
                        ImageLoader imageLoader = new ImageLoader(queue, new BitmapCache());
                        // Same two-call pattern as the first-image load, except that an error
                        // redraws the slide without a picture instead of falling back to the plain
                        // notification.
                        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                final Bitmap bitmap = response.getBitmap();
                                if (bitmap == null) {
                                    TmsLog.error("bitmap is null");
                                }

                                if (imageUrl != null) {
                                    TmsLog.info("getImageListByAsync() image " + index + " is cashed" + imageUrl);
                                    if (cachedBitmaps != null && bitmap != null) {
                                        cachedBitmaps.put(imageUrl, bitmap);
                                    }
                                }

                                // 이후 Notification을 뿌려준다.

                                showRichNotification(bitmap, false, payload);
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                TmsLog.error("onErrorResponse:" + error.getMessage());
                                // Keeps the slide buttons on screen so the user can move past an
                                // image that failed to load.
                                showRichNotification(null, false, payload);
                            }
                        });
                    } else {
                        // 빈 이미지이면  ImageLoader 로 로딩하지 않는다.
                        TmsLog.debug("imageUrl is not loaded / " + index);
                    }
                    return START_NOT_STICKY;
                } else if ("NotificationSlideService.ACTION_NEXT".equals(action)) {
                    // Wraps from the last image to the first: with three URLs, index 2 becomes 3,
                    // which is not below the size, so it returns to 0.
                    ++index;
                    if (index >= imageUrls.size()) {
                        index = 0;
                    }

                    final String imageUrl = imageUrls.get(index);

                    TmsLog.debug("notifyNotificationWithImage " + imageUrl + "(" + index + ")");

                    // As in PREV, a cached bitmap is shown with no request; otherwise the listener
                    // below caches and shows it.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        // 현재 이미지를 가져온 후에 notification을 뿌려주게 합니다.
                        if (cachedBitmaps != null && cachedBitmaps.containsKey(imageUrl)) {
                            // 이미 로딩 한번 한 이미지입니다.
                            // 로딩없이 뿌려죽기
                            showRichNotification(cachedBitmaps.get(imageUrl), false, payload);
                            return START_NOT_STICKY;
                        }

                        RequestQueue queue = HttpQueueHolder.Holder.INSTANCE.requestQueue;
                        ImageLoader imageLoader = new ImageLoader(queue, new BitmapCache());
                        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                final Bitmap bitmap = response.getBitmap();
                                if (bitmap == null) {
                                    TmsLog.error("bitmap is null");
                                }

                                if (imageUrl != null) {
                                    TmsLog.info("getImageListByAsync() image " + index + " is cashed" + imageUrl);
                                    if (cachedBitmaps != null && bitmap != null) {
                                        cachedBitmaps.put(imageUrl, bitmap);
                                    }
                                }

                                // 이후 Notification을 뿌려준다.

                                showRichNotification(bitmap, false, payload);
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                TmsLog.error("onErrorResponse:" + error.getMessage());
                                // As in PREV, a failed load still shows the slide notification,
                                // just without a picture.
                                showRichNotification(null, false, payload);
                            }
                        });
                    } else {
                        // 빈 이미지이면  ImageLoader 로 로딩하지 않는다.
                        TmsLog.debug("imageUrl is not loaded / " + index);
                    }
                    return START_NOT_STICKY;
                } else if ("NotificationSlideService.ACTION_STOP".equals(action)) {
                    // 아래에서 서비스를 종료한다.
                }
            }
        } else {
            TmsLog.debug("intent is null");
        }

        // stopSelf leads to onDestroy, which clears the static list, cache and payload and removes
        // the foreground notification.
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * Makes sure the static collections exist before the first command; they are null again after
     * an earlier instance's onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if (cachedBitmaps == null) {
            cachedBitmaps = new HashMap<String, Bitmap>();
        }

        if (imageUrls == null) {
            imageUrls = new ArrayList<String>();
        }
    }

    /**
     * Clears and nulls every static field so a later start begins with no cached bitmaps, no URLs
     * and no payload. stopForeground(true) also removes the notification that startForeground
     * posted under the same id.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        TmsLog.info("NotificationSlideService onDestroy()");

        if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }

        if (cachedBitmaps != null) {
            cachedBitmaps.clear();
            cachedBitmaps = null;
        }

        if (payload != null) {
            payload.clear();
            payload = null;
        }

        stopForeground(true);

        stopSelf();
    }

    /**
     * Builds and posts the slide notification for the given bitmap, or with no picture when bitmap
     * is null, using the title and message in extras. isStart true also promotes the service to
     * the foreground with this notification, and every call then notifies under NOTIFICATION_ID,
     * replacing the previous slide. It posts nothing when no small icon is configured, and stops
     * the service when extras is null.
     */
    public final void showRichNotification(Bitmap bitmap, boolean isStart, Bundle extras) {
        boolean bShowBadge = SdkSettings.isNotiBadgeEnabled(getApplicationContext());

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder notiBuilder;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelID = "NotificationRich.ID";
            // The channel is created only once, so its muted settings and badge flag are fixed
            // then; later changes to the badge setting do not reach an existing channel.
            NotificationChannel channel = nm.getNotificationChannel(channelID);
            if (channel == null) {
                // High importance allows heads-up display, while the settings below keep it free
                // of sound, lights and vibration.
                channel = new NotificationChannel(channelID, SdkSettings.getNotificationChannelMutedName(getApplicationContext()), NotificationManager.IMPORTANCE_HIGH);

                String channelDesc = SdkSettings.getNotificationChannelMutedDescription(getApplicationContext());
                if (! TextUtils.isEmpty(channelDesc)) {
                    channel.setDescription(channelDesc);
                }
                channel.setShowBadge(bShowBadge);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setSound(null, null);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                nm.createNotificationChannel(channel);
            }

            notiBuilder = new NotificationCompat.Builder(getApplicationContext(), channelID);
            // Sets the count shown with this notification, for example in a launcher badge, to 1.
            notiBuilder.setNumber(1);
        } else {
            // Before Android O there are no channels, so the builder is made without an id.
            notiBuilder = new NotificationCompat.Builder(getApplicationContext());
        }
        // Same group as showNotificationWithoutImage, so both kinds of notification share one
        // group.
        notiBuilder.setGroup("notification_type_rich");

        if (extras != null) {
            String msgId = extras.getString("i");
            String notiTitle = extras.getString("notiTitle");
            String notiMsg = extras.getString("notiMsg");
            String notiImg = extras.getString("notiImg");
            String message = extras.getString("message");
            String sound = extras.getString("sound");
            String msgType = extras.getString("t");
            String description = extras.getString("d");
            String category = extras.getString("category");
            String messageJson = extras.getString("c");
            String frameTime = extras.getString("ft");

            int notificationId = extras.getInt("notificationId");

            // title
            if (StringUtil.containsHtml(notiTitle)) {
                Spanned spanned;
                // The flag form of Html.fromHtml is used only above N, so devices on N itself take
                // the single-argument form.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(notiTitle, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spanned = Html.fromHtml(notiTitle);
                }
                notiBuilder.setContentTitle(spanned);
            } else {
                notiBuilder.setContentTitle(notiTitle);
            }
            // description
            if (StringUtil.isEmpty(SdkSettings.getNotiContent(getApplicationContext()))) {
                // With no fixed content configured, the pushed notiMsg is shown and also becomes
                // description for the collapsed layout. Otherwise the configured text replaces it
                // there, while the expanded layout always shows notiMsg.
                if (StringUtil.containsHtml(notiMsg)) {
                    Spanned spanned;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                        spanned = Html.fromHtml(notiMsg, 0);
                    } else {
                        spanned = Html.fromHtml(notiMsg);
                    }
                    notiBuilder.setContentText(spanned);
                } else {
                    notiBuilder.setContentText(notiMsg);
                }
                description = notiMsg;
            } else {
                description = SdkSettings.getNotiContent(getApplicationContext());
                notiBuilder.setContentText(description);
            }
            // The ticker always uses notiMsg, even when configured content replaces the visible
            // text.
            notiBuilder.setTicker(notiMsg);

            // Without a configured color the builder keeps its default, and "#999999" is used only
            // to tint the pre-N custom layouts below.
            String notificationColor = SdkSettings.getNotiBackColor(getApplicationContext());
            if (!TextUtils.isEmpty(notificationColor)) {
                // A value that Color.parseColor cannot read throws IllegalArgumentException out of
                // this method.
                notiBuilder.setColor(Color.parseColor(notificationColor));
            } else {
                notificationColor = "#999999";
            }

            // small icon
            int smallIconResId = SdkSettings.getIconResId(getApplicationContext());
            TmsLog.debug("small icon :" + smallIconResId);
            // A notification cannot be posted without a small icon, so the method returns before
            // startForeground and notify, leaving nothing on screen.
            if (smallIconResId > 0) {
                notiBuilder.setSmallIcon(smallIconResId);
            } else {
                TmsLog.error("You must set the small icon");
                return ;
            }
            // large icon
            Bitmap icon = DeviceInfo.getInstance(getApplicationContext()).getLargeIcon();
            if (icon == null) {
                int largeIconResId = SdkSettings.getLargeIconResId(getApplicationContext());
                TmsLog.debug("large icon :" + largeIconResId);
                if (largeIconResId > 0) {
                    icon = BitmapFactory.decodeResource(getResources(), largeIconResId);
                }
            }

            // default vibrate
            long[] vibrate = new long[0];
            // An empty pattern asks for no vibration on the pre-O path, matching the channel's
            // disabled vibration.
            notiBuilder.setVibrate(vibrate);

            notiBuilder.setAutoCancel(true);

            // Priority is used only before Android O; from O on, the channel importance set above
            // applies instead.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notiBuilder.setPriority(Notification.PRIORITY_MAX);
            }else{
                notiBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            }

            // contentIntent
            PendingIntent contentIntent = buildContentIntent();
            // A tap on the body sends the broadcast from buildContentIntent, and setAutoCancel
            // then dismisses the notification.
            notiBuilder.setContentIntent(contentIntent);

            RemoteViews remoteViews;
            RemoteViews expandedViews;
            // From N on, DecoratedCustomViewStyle has the system draw the header with app name,
            // time and icon, so the v24 layouts get only title and description. Before N the
            // layouts fill those header fields themselves.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationCompat.Style style = new NotificationCompat.DecoratedCustomViewStyle();
                notiBuilder.setStyle(style);

                remoteViews = new RemoteViews(getPackageName(), R.layout.notification_slide_v24);
                remoteViews.setTextViewText(R.id.notification_textview_title, notiTitle);
                remoteViews.setTextViewText(R.id.notification_textview_description, description);

                expandedViews = new RemoteViews(getPackageName(), R.layout.notification_slide_expanded_v24);
                expandedViews.setTextViewText(R.id.notification_textview_title, notiTitle);
                expandedViews.setTextViewText(R.id.notification_textview_description, notiMsg);
            } else {
                // notification layout
                remoteViews = new RemoteViews(getPackageName(), R.layout.notification_slide);
                remoteViews.setTextViewText(R.id.notification_textview_title, notiTitle);
                remoteViews.setTextViewText(R.id.notification_textview_description, description);
                remoteViews.setTextViewText(R.id.notification_textview_appName, SdkSettings.getAppName(getApplicationContext()));

                Date now = new Date();
                // "h:mm" is a 12-hour clock with no AM/PM marker, so 14:05 shows as 2:05. The time
                // is taken when the notification is built, so each slide change refreshes it.
                remoteViews.setTextViewText(R.id.notification_textview_time, new SimpleDateFormat("h:mm").format(now));

                if (smallIconResId > 0) {
                    remoteViews.setImageViewResource(R.id.notification_imageview_smallIcon, smallIconResId);
                }
                remoteViews.setTextColor(R.id.notification_textview_appName, Color.parseColor(notificationColor));
                // setColorFilter is invoked through RemoteViews with the parsed int, tinting the
                // small icon and the expand arrow in the notification color.
                remoteViews.setInt(R.id.notification_imageview_smallIcon, "setColorFilter", Color.parseColor(notificationColor));
                remoteViews.setInt(R.id.notification_imageview_expand, "setColorFilter", Color.parseColor(notificationColor));

                // notification expanded layout
                expandedViews = new RemoteViews(getPackageName(), R.layout.notification_slide_expanded);
                expandedViews.setTextViewText(R.id.notification_textview_title, notiTitle);
                expandedViews.setTextViewText(R.id.notification_textview_description, notiMsg);
                expandedViews.setTextViewText(R.id.notification_textview_appName, SdkSettings.getAppName(getApplicationContext()));

                now = new Date();
                expandedViews.setTextViewText(R.id.notification_textview_time, new SimpleDateFormat("h:mm").format(now));

                if (smallIconResId > 0) {
                    expandedViews.setImageViewResource(R.id.notification_imageview_smallIcon, smallIconResId);
                }
                expandedViews.setTextColor(R.id.notification_textview_appName, Color.parseColor(notificationColor));
                expandedViews.setInt(R.id.notification_imageview_smallIcon, "setColorFilter", Color.parseColor(notificationColor));
                expandedViews.setInt(R.id.notification_imageview_expand, "setColorFilter", Color.parseColor(notificationColor));
            }

            // PREVIOUS
            Intent previousIntent = new Intent(getApplicationContext(), NotificationSlideService.class);
            // Each button intent targets this service with the full extras, so the next
            // onStartCommand can rebuild imageUrls and payload from them.
            previousIntent.setAction("NotificationSlideService.ACTION_PREV");
            previousIntent.putExtras(extras);
            // FLAG_UPDATE_CURRENT makes an existing PendingIntent for this action take the current
            // extras, and FLAG_IMMUTABLE keeps them from being changed when it is sent. Request
            // codes 1, 2 and 3 keep the three buttons apart.
            PendingIntent pendingPreviousIntent = PendingIntent.getService(getApplicationContext(), 1, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            expandedViews.setOnClickPendingIntent(R.id.notification_relativelayout_back, pendingPreviousIntent);

            // NEXT
            Intent nextIntent = new Intent(getApplicationContext(), NotificationSlideService.class);
            nextIntent.setAction("NotificationSlideService.ACTION_NEXT");
            nextIntent.putExtras(extras);
            PendingIntent pendingNextIntent = PendingIntent.getService(getApplicationContext(), 2, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            expandedViews.setOnClickPendingIntent(R.id.notification_imageview_next, pendingNextIntent);

            // CLOSE
            Intent closeIntent = new Intent(getApplicationContext(), NotificationSlideService.class);
            closeIntent.setAction("NotificationSlideService.ACTION_STOP");
            closeIntent.putExtras(extras);
            // Close sends ACTION_STOP, which falls through to stopSelf; onDestroy then removes the
            // notification.
            PendingIntent pendingCloseIntent = PendingIntent.getService(getApplicationContext(), 3, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            expandedViews.setOnClickPendingIntent(R.id.notification_relativelayout_close, pendingCloseIntent);

            // 이미지를 뿌려죽
            if (bitmap != null) {
                // A null bitmap leaves the image view as the layout defines it, which is how the
                // loading state and failed loads appear.
                expandedViews.setImageViewBitmap(R.id.notification_imageview, bitmap);
            }

            // The slide controls exist only in expandedViews, so the big content view is the one
            // carrying the buttons.
            notiBuilder.setCustomBigContentView(expandedViews);
            // The collapsed layout is the heads-up view on all versions, but the normal content
            // view only from N; before N the standard collapsed content built from title and text
            // is used.
            notiBuilder.setCustomHeadsUpContentView(remoteViews);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notiBuilder.setCustomContentView(remoteViews);
            }

            // Only the first showing of a START command promotes the service. PREV, NEXT and the
            // image listeners pass false and only update through notify.
            if (isStart) {

                startForeground(NOTIFICATION_ID, notiBuilder.build());
            }

            // Posting again under NOTIFICATION_ID replaces the earlier slide in place.
            nm.notify(NOTIFICATION_ID, notiBuilder.build());

        } else {
            // With null extras there is nothing to show, so the service stops itself.
            TmsLog.debug("payload is null");
            stopSelf();
        }

    }

    // 이미지 없이 기본 notification을 뿌려준다.
    private void showNotificationWithoutImage(Bundle extras) {
        // Uses the same channel and group as showRichNotification but sets only title, text, color
        // and icon, with no custom layouts, slide buttons or startForeground. It is the fallback
        // when the first image fails to load.
        boolean bShowBadge = SdkSettings.isNotiBadgeEnabled(getApplicationContext());

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder notiBuilder;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelID = "NotificationRich.ID";
            NotificationChannel channel = nm.getNotificationChannel(channelID);
            if (channel == null) {
                channel = new NotificationChannel(channelID, SdkSettings.getNotificationChannelMutedName(getApplicationContext()), NotificationManager.IMPORTANCE_HIGH);

                String channelDesc = SdkSettings.getNotificationChannelMutedDescription(getApplicationContext());
                if (! TextUtils.isEmpty(channelDesc)) {
                    channel.setDescription(channelDesc);
                }
                channel.setShowBadge(bShowBadge);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setSound(null, null);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                nm.createNotificationChannel(channel);
            }

            notiBuilder = new NotificationCompat.Builder(getApplicationContext(), channelID);
            notiBuilder.setNumber(1);
        } else {
            notiBuilder = new NotificationCompat.Builder(getApplicationContext());
        }
        notiBuilder.setGroup("notification_type_rich");

        if (extras != null) {
            // Unlike showRichNotification, the text here is always notiMsg; the configured
            // notification content is not consulted.
            String notiTitle = extras.getString("notiTitle");
            String notiMsg = extras.getString("notiMsg");

            // title
            if (StringUtil.containsHtml(notiTitle)) {
                Spanned spanned;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(notiTitle, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spanned = Html.fromHtml(notiTitle);
                }
                notiBuilder.setContentTitle(spanned);
            } else {
                notiBuilder.setContentTitle(notiTitle);
            }
            // description
            if (StringUtil.containsHtml(notiMsg)) {
                Spanned spanned;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(notiMsg, 0);
                } else {
                    spanned = Html.fromHtml(notiMsg);
                }
                notiBuilder.setContentText(spanned);
            } else {
                notiBuilder.setContentText(notiMsg);
            }
            notiBuilder.setTicker(notiMsg);

            String notificationColor = SdkSettings.getNotiBackColor(getApplicationContext());
            if (!TextUtils.isEmpty(notificationColor)) {
                notiBuilder.setColor(Color.parseColor(notificationColor));
            }

            // small icon
            int smallIconResId = SdkSettings.getIconResId(getApplicationContext());
            TmsLog.debug("small icon :" + smallIconResId);
            // All remaining settings and the notify call sit inside this branch. Without a small
            // icon nothing is posted and, unlike the null-extras case, the service is not stopped.
            if (smallIconResId > 0) {
                notiBuilder.setSmallIcon(smallIconResId);

                // default vibrate
                notiBuilder.setVibrate(new long[0]);

                notiBuilder.setAutoCancel(true);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    notiBuilder.setPriority(Notification.PRIORITY_MAX);
                } else {
                    notiBuilder.setPriority(Notification.PRIORITY_DEFAULT);
                }

                // contentIntent
                notiBuilder.setContentIntent(buildContentIntent());

                // Posted under NOTIFICATION_ID, this replaces the slide without a picture that was
                // shown when START began.
                nm.notify(NOTIFICATION_ID, notiBuilder.build());
            } else {
                TmsLog.error("You must set the small icon");
            }
        } else {
            TmsLog.debug("payload is null");
            stopSelf();
        }
    }

    /**
     * Builds the broadcast sent when the notification body is tapped. It first tries an explicit
     * intent to the receiver class named in settings, with the configured action. If that name is
     * null or the class cannot be loaded, it falls back to an implicit intent with only the
     * action. Either way the static payload is attached and "com.tms.sdk.push" is set to "S", the
     * key NotificationReceiver maps to stopping this service.
     */
    public final PendingIntent buildContentIntent() {
        String notiAction = SdkSettings.getNotiReceiverAction(getApplicationContext());
        String notiReceiverClass = SdkSettings.getNotiReceiverClass(getApplicationContext());

        Intent innerIntent = null;

        if (notiReceiverClass != null) {
            TmsLog.debug("PRO_NOTI_RECEIVER_CLASS " + notiReceiverClass);

            try {
                // The class is looked up by name at runtime, so a renamed or removed receiver
                // class ends in the implicit fallback below.
                Class<?> receiverClass = Class.forName(notiReceiverClass);

                innerIntent = new Intent(getApplicationContext(), receiverClass);

                // payload is read at call time, so the intent carries the extras of the command
                // being shown.
                if (payload != null) {
                    innerIntent.putExtras(payload);
                }
                if (notiAction != null) {
                    innerIntent.setAction(notiAction);
                }
            } catch (ClassNotFoundException e) {
                TmsLog.error(e.getMessage());
            }
        }

        if (innerIntent == null) {
            TmsLog.info("innerIntent == null");

            innerIntent = new Intent(notiAction);
            if (payload != null) {
                innerIntent.putExtras(payload);
            }
        }

        innerIntent.putExtra("com.tms.sdk.push", "S");
        TmsLog.debug("sendClickEvent " + innerIntent.toString());

        // Request code NOTIFICATION_ID with FLAG_UPDATE_CURRENT means each rebuild gives the
        // existing content PendingIntent the current payload.
        return PendingIntent.getBroadcast(getApplicationContext(), NOTIFICATION_ID, innerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

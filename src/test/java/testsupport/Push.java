package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tms.sdk.push.PushReceiver;

import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import app.store.ConfigStore;
import kr.co.zaltatra.missha.R;

/** Push test helpers: messages as FCMPushService forwards them, notifications as the system shows them. */
public class Push {

    /** The settings a registration leaves: opted in by the server, licence refused ("E"), a token. */
    public static void registered(Context app) {
        ConfigStore.put(app, "noti_flag", "Y");
        ConfigStore.put(app, "license_flag", "E");
        ConfigStore.put(app, "registration_id", "token-1");
    }

    /** A complete text message of the push SDK. */
    public static JSONObject message(String id) throws JSONException {
        return new JSONObject().put("i", id).put("notiTitle", "Title " + id).put("notiMsg", "Text " + id).put("t", "T");
    }

    /** Hands a message to PushReceiver as FCMPushService forwards it. */
    public static void send(Context app, JSONObject message) {
        // An explicit intent to PushReceiver, with the FCM receive action and the message JSON
        // under the extra name it reads.
        app.sendBroadcast(new Intent(app, PushReceiver.class).setAction("com.google.android.fcm.intent.RECEIVE")
                .putExtra("org.mosquitto.android.mqtt.MSG", message.toString()));
        idle();
    }

    /** Runs what the main looper holds, delayed messages included. */
    public static void idle() {
        // Advances the clock by 200 ms, so messages posted up to 200 ms ahead run and longer
        // delays stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Runs the main looper, its clock included, until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall time. The sleep lets background threads, such as image downloads,
        // make progress between idles.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }

    public static NotificationManager notifications(Context app) {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification shown under the id, or null. */
    public static Notification shown(Context app, int id) {
        return shadowOf(notifications(app)).getNotification(id);
    }

    /** The push shown last, the group summary left out. */
    public static Notification latest(Context app) {
        // The latest by post time. If only summaries are showing, or nothing is, get() throws
        // NoSuchElementException.
        return shadowOf(notifications(app)).getAllNotifications().stream()
                .filter(n -> (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0).max(Comparator.comparingLong(n -> n.when)).get();
    }

    /** The next service the app started of the given class, waiting for it. */
    public static Intent startedService(Application app, Class<?> service) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each service read here is taken off the queue, so services of other classes read
            // before the match are gone for later calls. Those after the match stay queued.
            for (Intent i = shadowOf(app).getNextStartedService(); i != null && found[0] == null; i = shadowOf(app).getNextStartedService()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps a view of the notification's expanded layout as the system does: its click intent is sent. */
    public static void tap(Context app, Notification notification, int viewId) {
        // Inflates the expanded layout into a throwaway parent; clicking the view sends its
        // pending intent. Needs bigContentView to be set.
        notification.bigContentView.apply(app, new FrameLayout(app)).findViewById(viewId).performClick();
        idle();
    }

    /** A text of the notification (title, text, big text...), as plain text. */
    public static String text(Notification notification, String key) {
        CharSequence text = notification.extras.getCharSequence(key);
        // null when the notification has no text under the key.
        return text == null ? null : text.toString();
    }

    /** The width of the picture in the expanded layout of the notification under the id; 0 for none. */
    public static int pictureWidth(Context app, int id) {
        // -1 means there is no notification under the id, which keeps it distinct from 0 for a
        // notification without a picture.
        Notification notification = shown(app, id);
        if (notification == null) {
            return -1;
        }
        ImageView view = notification.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_imageview);
        Drawable picture = view.getDrawable();
        return picture instanceof BitmapDrawable ? ((BitmapDrawable) picture).getBitmap().getWidth() : 0;
    }
}

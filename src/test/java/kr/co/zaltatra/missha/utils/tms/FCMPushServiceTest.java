/*
 * Hands FCM data messages straight to FCMPushService.onMessageReceived and checks where each one
 * goes. A message with a type key becomes the app's own notification on a fixed channel. A message
 * without one goes to the push SDK, which stores it and shows it with a downloaded picture next to
 * a group summary. Every test starts from the registered settings that Push.registered writes.
 */
package kr.co.zaltatra.missha.utils.tms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.SdkSettings;
import app.db.MessageDatabase;
import kr.co.zaltatra.missha.R;
import testsupport.ImageServer;
import testsupport.Push;

@RunWith(RobolectricTestRunner.class)
public class FCMPushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Field initialisers run for each test, since JUnit makes a new instance per test method, so
     * every test gets a newly created service.
     */
    private final FCMPushService service = Robolectric.setupService(FCMPushService.class);

    @Before
    public void setUp() {
        // Gives each test the opted-in, tokened state of a registered device.
        Push.registered(app);
    }

    /** A data message from the app's sender, as FCM hands it over. */
    private RemoteMessage fromFcm(String... keysAndValues) {
        // Sender and message id fill the fields FCM sets on a delivered message.
        Bundle data = new Bundle();
        data.putString("from", "100000000001");
        data.putString("google.message_id", "0:1");
        // Arguments are read in pairs, so ("type", "1") becomes data type=1; an odd count throws
        // on the last key's missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    /** A message with a type is the app's own notification; its tap opens the main screen with the data. */
    @Test
    public void typedMessageShowsTheAppsNotificationWhoseTapOpensTheMainScreen() throws Exception {
        // Type 1 selects the app's own notification path.
        service.onMessageReceived(fromFcm("type", "1", "title", "Sale", "message", "Today only", "target_url", "http://127.0.0.1/sale"));

        // Index 0 is taken as the typed message's notification, the only one this path is expected
        // to post.
        Notification shown = shadowOf(Push.notifications(app)).getAllNotifications().get(0);
        assertEquals("nunc_noti_01", shown.getChannelId());
        assertEquals("Sale", Push.text(shown, NotificationCompat.EXTRA_TITLE));
        assertEquals("Today only", Push.text(shown, NotificationCompat.EXTRA_BIG_TEXT));
        assertEquals(R.drawable.notification_icon, shown.getSmallIcon().getResId());
        assertNotNull(Push.notifications(app).getNotificationChannel("nunc_noti_01"));

        // Fires the content intent as a tap would. The data travels as a JSON string in the data
        // extra.
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("kr.co.zaltatra.missha.ui.MainActivity", opened.getComponent().getClassName());
        JSONObject data = new JSONObject(opened.getStringExtra("data"));
        assertEquals("1", data.getString("type"));
        assertEquals("http://127.0.0.1/sale", data.getString("target_url"));
    }

    /** A message without a type goes to the push SDK: stored, shown with its picture, summary and badge. */
    @Test
    public void sdkMessageIsStoredAndShownWithItsPictureUnderASummary() throws Exception {
        // A real download of the picture from a loopback server; it is stopped in finally, even
        // when waiting times out.
        ImageServer images = new ImageServer();
        try {
            service.onMessageReceived(fromFcm("i", "m1", "notiTitle", "New arrivals", "notiMsg", "See them", "t", "T",
                    "notiImg", images.url(6)));
            // Two notifications are expected, the message and its summary. waitFor keeps running
            // the looper while the picture downloads.
            Push.waitFor(() -> shadowOf(Push.notifications(app)).size() == 2);
        } finally {
            images.stop();
        }

        // latest leaves out the group summary, so this is the message itself; a width of 6 shows
        // that the downloaded picture was attached.
        Notification shown = Push.latest(app);
        assertEquals("New arrivals", Push.text(shown, NotificationCompat.EXTRA_TITLE));
        assertEquals(6, ((android.graphics.Bitmap) shown.extras.getParcelable(NotificationCompat.EXTRA_PICTURE)).getWidth());
        assertEquals("com.tms.sdk.notification_type", shown.getGroup());
        // The notification under id 30000 lists the message text as its first inbox line.
        assertEquals("See them", Push.shown(app, 30000).extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES)[0].toString());
        assertTrue(Push.notifications(app).getNotificationChannel(shown.getChannelId()).canShowBadge());
        assertEquals("m1", MessageDatabase.getInstance(app).getMessage("m1").msgId);
    }

    /** A new token is kept where the SDK reads it. */
    @Test
    public void newTokenIsStoredForTheSdk() {
        // token-2 differs from the token-1 that registered wrote, so reading it back proves the
        // new token replaced the old one.
        service.onNewToken("token-2");

        assertEquals("token-2", SdkSettings.getRegistrationId(app));
    }
}

package com.tms.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.MessageDatabase;
import app.store.ConfigStore;
import testsupport.Push;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Push.registered(app);
    }

    private int shown() {
        return shadowOf(Push.notifications(app)).size();
    }

    @Test
    public void textIsShownAsBigTextUnlessBigTextModeIsOff() throws Exception {
        Push.send(app, Push.message("m1"));
        assertEquals(NotificationCompat.BigTextStyle.class.getName(), Push.latest(app).extras.getString(NotificationCompat.EXTRA_COMPAT_TEMPLATE));
        assertEquals("Text m1", Push.text(Push.latest(app), NotificationCompat.EXTRA_BIG_TEXT));

        ConfigStore.put(app, "big_text_mode", "N");
        Push.send(app, Push.message("m2"));
        assertEquals("Text m2", Push.text(Push.latest(app), NotificationCompat.EXTRA_TEXT));
        assertNull(Push.latest(app).extras.getString(NotificationCompat.EXTRA_COMPAT_TEMPLATE));
    }

    /** The accent colour from the manifest: none declared gives the default, a hex value is used. */
    @Test
    public void accentColourComesFromTheManifest() throws Exception {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = null;
        Push.send(app, Push.message("m1"));
        assertEquals(0xFF3E3E3E, Push.latest(app).color);

        info.metaData = new Bundle();
        info.metaData.putInt("TMS_NOTI_BACK", 0xFF123456);
        Push.send(app, Push.message("m2"));
        assertEquals(0xFF123456, Push.latest(app).color);
    }

    /** With the ring and vibrate flags unset, as on a fresh install, the channel rings and vibrates as the notification does. */
    @Test
    public void unsetRingAndVibrateFlagsMakeASoundingChannel() throws Exception {
        ConfigStore.put(app, "ring_flag", null);
        ConfigStore.put(app, "vibe_flag", null);
        Push.send(app, Push.message("m1"));
        NotificationChannel channel = Push.notifications(app).getNotificationChannel(Push.latest(app).getChannelId());
        assertNotNull(channel.getSound());
        assertTrue(channel.shouldVibrate());
    }

    /** With no process of the app on top, no launcher is on top either. */
    @Test
    public void noProcessOnTopIsNoLauncherOnTop() {
        assertFalse(new PushReceiver().isLauncherOnTop(app));
    }

    @Test
    public void incompleteAndRepeatedMessagesAreNotShown() throws Exception {
        Push.send(app, Push.message("m1").put("t", ""));
        assertEquals(0, shown());
        assertNull(MessageDatabase.getInstance(app).getMessage("m1"));

        Push.send(app, Push.message("m2"));
        Push.notifications(app).cancelAll();
        Push.send(app, Push.message("m2"));
        assertEquals(0, shown());
    }

    @Test
    public void optedOutDeviceStoresButDoesNotShow() throws Exception {
        ConfigStore.put(app, "noti_flag", "N");
        Push.send(app, Push.message("m1"));
        assertEquals(0, shown());
        assertNotNull(MessageDatabase.getInstance(app).getMessage("m1"));

        ConfigStore.put(app, "mkt_flag", "Y");
        Push.send(app, Push.message("m2"));
        assertEquals("Title m2", Push.text(Push.latest(app), NotificationCompat.EXTRA_TITLE));
    }

    @Test
    public void doNotDisturbWindowHoldsMessagesBack() throws Exception {
        SimpleDateFormat hhmm = new SimpleDateFormat("HHmm");
        long now = System.currentTimeMillis(), hour = 3600_000L;
        ConfigStore.put(app, "do_not_disturb_flag", "Y");
        ConfigStore.put(app, "do_not_disturb_time", hhmm.format(new Date(now - hour)) + hhmm.format(new Date(now + hour)));
        Push.send(app, Push.message("m1"));
        assertEquals(0, shown());

        ConfigStore.put(app, "do_not_disturb_time", hhmm.format(new Date(now + hour)) + hhmm.format(new Date(now + 2 * hour)));
        Push.send(app, Push.message("m2"));
        assertEquals("Title m2", Push.text(Push.latest(app), NotificationCompat.EXTRA_TITLE));
    }

    /** A dismissed push takes its summary along; the clear command as DeviceCert sends it, with "all". */
    @Test
    public void dismissAndClearCommands() throws Exception {
        Push.send(app, Push.message("m1"));
        assertEquals(2, shown());
        StatusBarNotification m1 = Arrays.stream(Push.notifications(app).getActiveNotifications())
                .filter(n -> n.getId() != 30000).findFirst().get();
        Push.notifications(app).cancel(m1.getId());
        m1.getNotification().deleteIntent.send();
        Push.idle();
        assertEquals(0, shown());

        Push.send(app, Push.message("m2"));
        Intent clear = new Intent(app, PushReceiver.class).setAction("pushreceiver.badge.action");
        clear.putExtra("pushreceiver.badge.type", 4).putExtra("pushreceiver.badge.extra", true);
        app.sendBroadcast(clear);
        Push.idle();
        assertEquals(0, shown());
    }
}

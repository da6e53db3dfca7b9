/*
 * Posts push SDK messages through Push.send, taps the newest notification and reads the activity
 * that opens. The main screen gets the push link as push_url, or the home URL when the message has
 * none. The first test also looks for the read receipt request in the SDK's log and checks that
 * the message stays stored.
 */
package kr.co.zaltatra.missha.utils.tms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.db.MessageDatabase;
import config.UrlConfig;
import testsupport.Push;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Push.registered(app);
    }

    /** Taps the push notification shown last, as the system does. */
    private Intent tapAndOpen() throws Exception {
        // idle runs what the tap's intent delivers before the started activity is read.
        Push.latest(app).contentIntent.send();
        Push.idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The tap reaches NotificationClickReceiver, the read receipt is refused (907) and the main screen opens on the link. */
    @Test
    public void tapSendsTheReadReceiptAndOpensTheMainScreenOnThePushLink() throws Exception {
        // The d field holds JSON text whose l key is the link.
        Push.send(app, Push.message("m1").put("d", "{\"l\":\"http://127.0.0.1/event/7\"}"));

        Intent opened = tapAndOpen();
        assertEquals("kr.co.zaltatra.missha.ui.MainActivity", opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/event/7", opened.getStringExtra("push_url"));
        assertTrue(ShadowLog.getLogsForTag("TMS").stream().anyMatch(l -> l.msg.contains("API:request=readMsg.m")));
        assertNotNull(MessageDatabase.getInstance(app).getMessage("m1"));
    }

    @Test
    public void tapOnAPushWithoutLinkOpensTheHomePage() throws Exception {
        Push.send(app, Push.message("m1"));

        // With no d field, the home URL from UrlConfig comes through as push_url.
        assertEquals(UrlConfig.getHomeUrl(app), tapAndOpen().getStringExtra("push_url"));
    }
}

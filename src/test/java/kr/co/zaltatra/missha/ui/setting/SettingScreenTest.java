/*
 * Drives the settings activity under Robolectric against loopback servers that the Servers rule
 * starts and stops around each test. The open helper sets device notifications and the saved
 * marketing choice before the activity is built, so the screen starts with them. The tests then
 * read what the screen did: the agreement requests recorded by the shop server, the toasts, and
 * the intents it started. Agreement requests are counted in order. The first is the sync sent on
 * opening, and later ones follow switch taps or a return from the notification settings. Because
 * they arrive asynchronously, sentPushYn polls for them.
 */
package kr.co.zaltatra.missha.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Sdk.click;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import kr.co.zaltatra.missha.ui.dialog.DefaultDialog;
import kr.co.zaltatra.missha.ui.test.ImageTestActivity;
import support.PrefUtils;
import testsupport.Sdk;
import testsupport.Servers;

/** The settings screen and the image test screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {
    /**
     * Path of the push agreement update, the one shop endpoint whose requests these tests count.
     */
    private static final String AGREEMENT = "/api/push/agreement/update";
    /**
     * New servers for each test, so every request list starts empty.
     */
    @Rule
    public final Servers servers = new Servers();

    /**
     * Notifications and both preferences are set before setup(), which runs create, start and
     * resume, so the screen sees them while it starts. NEW_VERSION 1.1.0 is the newest version
     * that the first test expects to see shown.
     */
    private static SettingActivity open(boolean notificationsOn, String marketing) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(notificationsOn);
        PrefUtils.putString("NEW_VERSION", "1.1.0");
        PrefUtils.putString("MKT_PUSH_YN", marketing);
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Pops the next started activity from the shadow's queue, so a second call returns a later
     * intent, or null once none is left.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits until exactly count agreement requests have arrived, then returns the pushYn of the
     * last of them: count 2 gives the second request's value. optString gives an empty string when
     * the field is absent. count must be at least 1.
     */
    private String sentPushYn(int count) throws InterruptedException {
        Sdk.waitUntil(() -> servers.shop.sentTo(AGREEMENT).size() == count);
        return servers.shop.sentTo(AGREEMENT).get(count - 1).optString("pushYn");
    }

    /** Versions and update, the switch synced with the server, location, call, notification settings, home. */
    @Test
    public void settingsShowVersionsAndKeepThePushSettingWithTheServer() throws Exception {
        // Notifications on and a saved Y, so no permission prompt stands between the switch and
        // the server.
        SettingActivity settings = open(true, "Y");
        assertEquals("설정", settings.getSupportActionBar().getTitle().toString());
        assertEquals("1.0.0", settings.mTvNowVersion.getText().toString());
        assertEquals("1.1.0", settings.mTvNewVersion.getText().toString());
        assertEquals(View.VISIBLE, settings.mBtnUpdate.getVisibility());

        // the saved choice is sent quietly and the switch follows it
        assertEquals("Y", sentPushYn(1));
        // Polled rather than asserted at once, since the switch follows the opening sync
        // asynchronously.
        Sdk.waitUntil(() -> settings.mSwitchAlarm.isChecked());
        assertEquals(0, ShadowToast.shownToastCount());
        // Tapping the checked switch sends N as the second request, then shows the refusal toast
        // and leaves the switch off.
        click(settings.mSwitchAlarm);
        assertEquals("N", sentPushYn(2));
        Sdk.waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("수신거부 처리 완료"));
        assertFalse(settings.mSwitchAlarm.isChecked());

        // Location permission is not granted at start, so the area switch is off. Tapping it opens
        // this app's details settings for a result.
        assertFalse(settings.mSwitchArea.isChecked());
        click(settings.mSwitchArea);
        ShadowActivity.IntentForResult details = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.getAction());
        // The permission is granted before the result is delivered, as if the user allowed it
        // there. The switch then turns on even though the result code is RESULT_CANCELED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(settings).receiveResult(details.intent, Activity.RESULT_CANCELED, null);
        assertTrue(settings.mSwitchArea.isChecked());

        click(settings.mBtnUpdate);
        assertEquals("market://details?id=kr.co.zaltatra.missha", started(settings).getDataString());
        // The call button uses ACTION_DIAL, which only fills in the dialer, so no call permission
        // is involved.
        click(settings.findViewById(kr.co.zaltatra.missha.R.id.btn_call));
        Intent call = started(settings);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:080-555-0100", call.getDataString());
        // Notification settings are opened for a result with request code 100, the same code the
        // second test expects on its way back.
        click(settings.findViewById(kr.co.zaltatra.missha.R.id.btnOpenSetting));
        ShadowActivity.IntentForResult open = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, open.intent.getAction());
        assertEquals("kr.co.zaltatra.missha", open.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals(100, open.requestCode);

        // The toolbar's home item finishes the screen.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }

    /** With device notifications off: the prompt; later keeps the switch off, allow leads through the settings to Y. */
    @Test
    public void switchingOnWithNotificationsOffGoesThroughTheirSettings() throws Exception {
        // Device notifications off and a saved N; the opening sync still sends N as the first
        // request.
        SettingActivity settings = open(false, "N");
        assertEquals("N", sentPushYn(1));

        // Turning the switch on while notifications are off shows the pushChange dialog instead of
        // sending anything.
        click(settings.mSwitchAlarm);
        DefaultDialog prompt = (DefaultDialog) settings.getSupportFragmentManager().findFragmentByTag("pushChange");
        // Cancelling leaves the switch and the saved preference both at N.
        click(prompt.dialogCancelButton);
        assertFalse(settings.mSwitchAlarm.isChecked());
        assertEquals("N", PrefUtils.getString("MKT_PUSH_YN", ""));

        click(settings.mSwitchAlarm);
        prompt = (DefaultDialog) settings.getSupportFragmentManager().findFragmentByTag("pushChange");
        // Confirming opens the notification settings, and no second agreement request has been
        // sent yet.
        click(prompt.dialogConfirmButton);
        ShadowActivity.IntentForResult notificationSettings = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notificationSettings.intent.getAction());
        assertEquals(100, notificationSettings.requestCode);
        assertEquals(1, servers.shop.sentTo(AGREEMENT).size());

        // Notifications are enabled before the result arrives, as if the user allowed them there.
        // Only after the result does Y go out as the second request, followed by the consent toast
        // and a checked switch.
        shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
        shadowOf(settings).receiveResult(notificationSettings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Y", sentPushYn(2));
        Sdk.waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("수신동의 처리 완료"));
        assertTrue(settings.mSwitchAlarm.isChecked());
    }

    /** The test button opens the image test screen, which has no source image to shrink (real bitmap decoding). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void testButtonOpensTheImageTestScreen() {
        SettingActivity settings = open(true, "N");
        click(settings.findViewById(kr.co.zaltatra.missha.R.id.btn_test));
        Intent test = started(settings);
        // The test button starts ImageTestActivity explicitly, and that intent is then used to
        // build the screen.
        assertEquals(ImageTestActivity.class.getName(), test.getComponent().getClassName());

        ImageTestActivity screen = Robolectric.buildActivity(ImageTestActivity.class, test).setup().get();
        // Building the screen leaves this directory in external storage. With no source image,
        // both size labels stay empty and the view holds a BitmapDrawable without a bitmap.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Nunc").isDirectory());
        assertEquals("", screen.mDefaultSize.getText().toString());
        assertEquals("", screen.mChangeSize.getText().toString());
        assertNull(((BitmapDrawable) screen.mChangeImg.getDrawable()).getBitmap());
    }
}

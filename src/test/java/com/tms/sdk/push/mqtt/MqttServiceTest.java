package com.tms.sdk.push.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.store.ConfigStore;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class MqttServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetMqtt() {
        // MqttManager keeps its instance and connection in statics, so clearing them stops a
        // manager left by an earlier test from leaking into this one.
        MqttManager.instance = null;
        MqttManager.connection = null;
    }

    @After
    public void reset() {
        Sdk.reset();
    }

    /** Starts the service as a caller asks Android to: the command rides in the extra "intentAction". */
    private ServiceController<MqttService> start() {
        Intent intent = new Intent(app, MqttService.class).putExtra("intentAction", "MQTT.START");
        // Going through the Application records the start with the shadow application, which
        // stopsItselfWithoutUser reads back through getNextStoppedService.
        app.startService(intent);
        // Flags 0 and start id 1. The second start in secondStartReleasesTheWakeLockToo uses start
        // id 2.
        return Robolectric.buildService(MqttService.class, intent).create().startCommand(0, 1);
    }

    /** A start wakes the screen for 30 s and the service runs until a caller stops it. */
    @Test
    public void startsAndStopsAsAsked() {
        ConfigStore.put(app, "app_user_id", "U1");
        // The screen is off, so the start has to take the wake lock for this test to see it held.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        ServiceController<MqttService> service = start();
        PowerManager.WakeLock lock = service.get().wakeLock;
        assertTrue(lock.isHeld());
        // With an app user id stored, the service must not have stopped itself.
        assertNull(shadowOf(app).getNextStoppedService());
        // Advancing the main looper by 30 s lets the timed release run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(lock.isHeld());

        // Stopped as DeviceCertCallback asks when the licence is refused; there is no MQTT connection yet.
        service.destroy();
    }

    /** A second start within the 30 s leaves no wake lock held after them. */
    @Test
    public void secondStartReleasesTheWakeLockToo() {
        ConfigStore.put(app, "app_user_id", "U1");
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        ServiceController<MqttService> service = start();
        PowerManager.WakeLock first = service.get().wakeLock;
        // This second start comes while the first lock is still held. Both locks must be released
        // after 30 s, not only the newest.
        service.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(first.isHeld());
        assertFalse(service.get().wakeLock.isHeld());
    }

    /** Before the device is registered (no app user id) the service stops itself. */
    @Test
    public void stopsItselfWithoutUser() {
        // No app_user_id is stored in this test, so the service finds no registered user.
        start();
        assertEquals(MqttService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}

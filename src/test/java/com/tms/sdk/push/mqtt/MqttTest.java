package com.tms.sdk.push.mqtt;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.store.ConfigStore;
import com.tms.sdk.push.PushReceiver;
import testsupport.Sdk;

/** MQTT private push against a real broker (Debian's mosquitto) on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MqttTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private File dir;
    private Process broker;

    /** Starts mosquitto on a free loopback port; it takes only user U1 with the app key. */
    @Before
    public void startBroker() throws Exception {
        // These are statics, so a connection from an earlier test would otherwise carry over into
        // this one.
        MqttManager.instance = null;
        MqttManager.connection = null;
        int port;
        // Port 0 lets the system pick a free port. The socket is closed again so mosquitto can
        // bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        dir = Files.createTempDirectory("mqtt").toFile();
        // -c creates the password file and -b takes the password from the arguments. waitFor makes
        // sure the file exists before the broker reads its config.
        new ProcessBuilder("mosquitto_passwd", "-b", "-c", dir + "/passwd", "U1", "missha-app-key").start().waitFor();
        // The broker listens only on loopback and refuses anonymous clients. A connection
        // therefore has to log in as U1 with the app key.
        Files.writeString(new File(dir, "conf").toPath(), "user root\nlistener " + port + " 127.0.0.1\n"
                + "allow_anonymous false\npassword_file " + dir + "/passwd\n");
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-v", "-c", dir + "/conf")
                .redirectErrorStream(true).redirectOutput(new File(dir, "log")).start();
        // Poll for up to 10 s until the broker accepts TCP connections. After that, the last
        // connect failure is rethrown.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(50);
            }
        }
        // The broker an SDK caller may set, and what the registration answer stores.
        ConfigStore.put(app, "mqtt_server_tcp_url", "tcp://127.0.0.1:" + port);
        ConfigStore.put(app, "private_flag", "Y");
        ConfigStore.put(app, "private_protocol", "T");
        ConfigStore.put(app, "app_user_id", "U1");
        ConfigStore.put(app, "app_key", "missha-app-key");
    }

    @After
    public void stopBroker() throws Exception {
        // Close the client before the broker goes away. disconnectForcibly waits 0 ms to quiesce
        // and up to 1000 ms for the disconnect.
        if (MqttManager.connection != null && MqttManager.connection.client != null) {
            MqttManager.connection.client.disconnectForcibly(0, 1000);
            MqttManager.connection.client.close();
        }
        broker.destroy();
        broker.waitFor();
        Sdk.reset();
    }

    /** A wake-up push (no id, title or message), handed to PushReceiver as FCMPushService forwards it. */
    private void wakeUp() {
        // The extra carries an empty JSON object, which is the wake-up payload. Idling runs the
        // receiver's main-looper work before the test checks anything.
        app.sendBroadcast(new Intent(app, PushReceiver.class).setAction("com.google.android.fcm.intent.RECEIVE")
                .putExtra("org.mosquitto.android.mqtt.MSG", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean connected() {
        return MqttManager.connection != null && MqttManager.connection.client != null
                && MqttManager.connection.client.isConnected();
    }

    private String brokerLog() {
        try {
            return Files.readString(new File(dir, "log").toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A wake-up push connects to the broker as the app user with the app key. */
    @Test
    public void wakeUpConnectsToTheBroker() throws Exception {
        ConfigStore.put(app, "mqtt_flag", "Y"); // as an SDK caller may switch MQTT on
        wakeUp();
        Sdk.waitUntil(this::connected);
        // The verbose broker log names the client; u'U1' is the user name it accepted and k60 the
        // keep-alive in seconds.
        assertTrue(brokerLog().contains(" as U1 (p1, c1, k60, u'U1')"));
    }

    /** The app's own settings (mqtt_flag N), or no private push from the server, start nothing. */
    @Test
    public void mqttOffStartsNothing() throws Exception {
        // The first wake-up comes with mqtt_flag unset. The second comes with MQTT on but
        // private_flag N. Neither may create a manager.
        wakeUp();
        ConfigStore.put(app, "mqtt_flag", "Y");
        ConfigStore.put(app, "private_flag", "N");
        wakeUp();
        assertNull(MqttManager.instance);
    }
}

/*
 * A deprecated service that, on an MQTT start request or at boot, briefly wakes the screen and
 * checks that an app user id is stored. It parses the server URL in onCreate, or lazily in
 * onStartCommand, takes a screen-dim wake lock for start actions, and schedules its release
 * through releaseHandler. When no app user id exists, it logs a warning and calls stopService with
 * the intent it was started with. On destroy it removes pending close messages from the shared
 * connection's handler.
 */
package com.tms.sdk.push.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import app.config.SdkSettings;
import app.config.TmsLog;

import java.net.URI;
import java.net.URISyntaxException;

@Deprecated
public class MqttService extends Service {

    public URI serverUri;

    public PowerManager.WakeLock wakeLock;

    public Intent startIntent;

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            MqttManager mqtt = MqttManager.getInstance();
            if(mqtt.connection != null) {
                // Removing messages with the current id cancels a pending close; any exception is
                // swallowed so destruction always finishes.
                mqtt.connection.handler.removeMessages(mqtt.msgId);
            }
        } catch(Exception e) {
            // Do nothing.
        }

        TmsLog.debug("onDestroy()");

    }

    @Override
    public IBinder onBind(Intent intent) {

        // Binding is not supported; the service is used only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        TmsLog.debug("onCreate()");
        super.onCreate();

        try {
            // A malformed URL is logged and leaves serverUri null, so onStartCommand tries the
            // parse again.
            serverUri = new URI(SdkSettings.getMqttServerUrl(MqttService.this.getApplicationContext()));
        } catch (URISyntaxException e) {
            TmsLog.error( e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TmsLog.debug("onStartCommand()");

        try{
            if(serverUri == null) {
                serverUri = new URI(SdkSettings.getMqttServerUrl(getApplicationContext()));
            }

            TmsLog.debug("(MQTT) serverUrl: " + SdkSettings.getMqttServerUrl(getApplicationContext()));
            String protocol = serverUri.getScheme();
            String serverHost = serverUri.getHost();
            int port = serverUri.getPort();

            // A null intent ends the command before the wake lock and user id checks.
            if(intent == null) {
                return Service.START_NOT_STICKY;
            }
            startIntent = intent;
            // The action comes from the intentAction extra, not from intent.getAction().
            String action = intent.getStringExtra("intentAction");

            TmsLog.debug("receivedAction : " + action);

            if ("MQTT.START".equals(action) || "MQTT.FORCE_START".equals(action) ||
                    Intent.ACTION_BOOT_COMPLETED.equals(action)) {

                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                // The wake lock turns the screen on. It is taken only when the screen is off and
                // not already held, and is released about 30 seconds later through
                // releaseHandler. One lock serves every command, so none is lost held.
                if(wakeLock == null) {
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:mywakelocktag");
                }
                if(!pm.isScreenOn() && !wakeLock.isHeld()) {
                    wakeLock.acquire();
                    releaseHandler.sendEmptyMessageDelayed(34590, 30 * 1000);
                }
            }

            String appUserId = SdkSettings.getAppUserId(getApplicationContext());
            // A stored app user id ends the command normally; only an empty one reaches the stop
            // below. Every path returns START_NOT_STICKY, so the system does not recreate the
            // service after killing it.
            if(!TextUtils.isEmpty(appUserId)) {
                return Service.START_NOT_STICKY;
            }
        } catch (Exception e) {
            TmsLog.error( e.getMessage());
            return Service.START_NOT_STICKY;
        }

        try {
            TmsLog.warn("AppUserId is null, Please DeviceCert first");
            stopService(startIntent);
        } catch (Exception e) {
            // Do nothing.
        }
        return Service.START_NOT_STICKY;
    }


    /**
     * Built without a looper argument, so it uses the looper of the thread that creates the
     * service. The release is posted rather than run inline, and any remaining 34590 messages are
     * removed so that queued copies do not run again.
     */
    public Handler releaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 34590) {
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        if(wakeLock != null && wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    }
                });
                removeMessages(34590);
            }
        }
    };

}

/*
 * Restarts the MQTT connection when a start or force-start broadcast arrives. It checks the
 * intent, its action and two Y flags, then reads the server URL and splits it into scheme, host
 * and port. Next it creates the MqttManager singleton if needed, calls connect with the app user
 * id and a 60-second keep-alive, and starts the resulting connection. Problems found along the way
 * are collected into one message and logged at the end.
 */
package com.tms.sdk.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.config.SdkSettings;
import app.config.TmsLog;

import app.store.ConfigStore;

import java.net.URI;

public class MqttRestartReceiver extends BroadcastReceiver {

    @Override
    public synchronized void onReceive(Context context, Intent intent) {

        String errMsg = null;
        if(intent == null) {
            errMsg = "[ RestartReceiver ] intent is null";
        } else {
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)) {
                errMsg = "[ RestartReceiver ] intent action is empty";
            } else if(!"Y".equals(SdkSettings.getMqttFlag(context)) || !"Y".equals(ConfigStore.getString(context, "private_flag"))) {
                errMsg = "[ RestartReceiver ] private is not enabled";
            } else {

                Log.d("TAG", "Device build version: " + Build.VERSION.SDK_INT +", Release version: " + Build.VERSION.RELEASE);
                if ("MQTT.FORCE_START".equals(action) || "MQTT.START".equals(action)) {

                    try {

                        String urlStr = SdkSettings.getMqttServerUrl(context);
                        if(TextUtils.isEmpty(urlStr)) {
                            TmsLog.warn("url is empty");
                            return;
                        }

                        // URI.getPort returns -1 when the URL names no port, and that value is
                        // passed into the server URI as is.
                        URI serverUri = new URI(urlStr);
                        String protocol = serverUri.getScheme();
                        String serverHost = serverUri.getHost();
                        int port = serverUri.getPort();

                        String appUserId = SdkSettings.getAppUserId(context);
                        // Without an app user id nothing is created or started, and no warning is
                        // logged.
                        if (!TextUtils.isEmpty(appUserId)) {

                            if(MqttManager.instance == null) {
                                MqttManager.instance = new MqttManager(context);
                            }
                            MqttManager.instance.connect(appUserId, protocol, serverHost, port, 60);

                            // connect can leave the connection null when the old one had no
                            // protocol, so it is checked before use; the lock matches the lock
                            // taken by start.
                            MqttManager.MqttConnection connection = MqttManager.getInstance().connection;
                            if(connection != null) {
                                synchronized (connection) {
                                    connection.start();
                                }
                            }
                        }

                    } catch (Exception e) {
                        TmsLog.error("Receiver error(mqtt) " + e.getMessage());
                    }

                }else {
                    errMsg = "[ RestartReceiver ] not support action: " + action;
                }
            }
        }

        if(!TextUtils.isEmpty(errMsg)) {
            TmsLog.warn(errMsg);
        }
    }

}

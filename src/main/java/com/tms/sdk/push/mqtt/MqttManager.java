/*
 * Keeps one MQTT client connection to a push server and drives it through Eclipse Paho's
 * asynchronous client. connect stores the user name and app key in static fields, then does one of
 * three things: builds a new MqttConnection (configure, then createClient), toggles the existing
 * one, or replaces it when the protocol has changed. It then advances a persisted close id.
 * MqttConnection reads those static credentials and the static msgId, so connect must run before
 * configure, createClient or the handler rely on them. connect does not open the connection
 * itself; start sends the connect request with the options that configure built.
 */
package com.tms.sdk.push.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.config.PrefsHelper;
import app.config.SdkSettings;
import app.config.TmsLog;

import ssl.SslHelper;

import app.store.ConfigStore;

import java.io.ByteArrayInputStream;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT
 */
public class MqttManager {
    /**
     * Assigned from outside (the restart receiver sets it); getInstance only logs when it is still
     * null and returns it anyway.
     */
    public static MqttManager instance;

    /**
     * Shared by every MqttManager; connect reuses or replaces it, and it stays null after connect
     * drops a connection that has no protocol.
     */
    public static MqttConnection connection;

    public String serverUri;
    /**
     * Static credentials read by configure, createClient and the disconnect calls; they hold
     * whatever the latest connect call stored.
     */
    public static String userName;
    public static String password;
    /**
     * Current close id; the connection handler acts only on messages whose what equals this value
     * at the time they are handled.
     */
    public static int msgId;

    public static MqttManager getInstance() {
        if(instance == null) {
            TmsLog.error("MQTTBinder is null");
        }
        return instance;
    }

    public Context context;

    public PrefsHelper prefs;

    public MqttManager(Context context) {
        this.context = context;
    }

    /**
     * The credentials are assigned before any branch because configure and createClient read the
     * static fields. When a connection with the same protocol is reused, it keeps its stored
     * serverUri and keepAlive rather than the new arguments.
     */
    public void connect(String _userName, String protocol, String serverHost, int port, int keepAliveTime) {
        MqttManager.userName = _userName;
        serverUri = protocol + "://" + serverHost + ":" + port;
        MqttManager.password = SdkSettings.getAppKey(context);

        prefs = new PrefsHelper(context);

        if(connection == null) { // create
            connection = new MqttConnection(context, protocol, serverUri, keepAliveTime);
            connection.configure();
            connection.createClient(serverUri);
        } else {

            String existingProtocol = connection.protocol;
            // A connection with no protocol cannot be compared, so it is closed and dropped;
            // returning here also skips the close id update below, and the next connect creates a
            // fresh connection.
            if(existingProtocol == null) {
                TmsLog.warn("The protocol already created is empty.");
                connection.close();
                connection = null;
                return;
            } else if(existingProtocol.equals(protocol)) {
                connection.stopAfterRun();
            } else {
                // Protocol changed: the old client is asked to disconnect before a new connection
                // with fresh options and a new client replaces it.
                connection.forceClose();

                connection = new MqttConnection(context, protocol, serverUri, keepAliveTime);
                connection.configure();

                connection.createClient(serverUri);
            }
        }

        // The id is read with default 1000 and incremented, so the first call yields 1001; a
        // stored 1000000 gives 1000001, which wraps to 1000. Storing it keeps it growing across
        // process restarts, and each change makes the handler ignore messages queued under the
        // previous id.
        msgId = prefs.getInt("KEY_HANDLER_CLOSE_ID", 1000) + 1;
        if(msgId > 1000000) {
            msgId = 1000;
        }
        prefs.putInt("KEY_HANDLER_CLOSE_ID", msgId);

    }

    /**
     * Wraps one MqttAsyncClient with the options used to connect it; client and options stay null
     * until createClient and configure have run.
     */
    public static class MqttConnection {
        public MqttAsyncClient client;
        public MqttConnectOptions options;

        public Context context;
        public String protocol;
        public String serverUri;
        public int keepAlive;

        public MqttConnection(Context context, String protocol, String serverUri, int keepAlive) {

            this.context = context;
            this.protocol = protocol;
            this.serverUri = serverUri;
            this.keepAlive = keepAlive; // second

        }

        /**
         * Closes the connection when the message with the current msgId arrives.
         */
        public Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The id is read when the message is handled, so messages sent under an older id
                // do nothing; removeMessages drops queued copies so they do not trigger close
                // again.
                int what = msg.what;
                int closeId = MqttManager.msgId;
                if (what == closeId) {
                    removeMessages(closeId);
                    MqttConnection.this.close();
                }
            }
        };

        /**
         * Only a connected client is disconnected, with a quiesce timeout of 0 and the user name
         * as user context; the call is asynchronous and failures are only logged, so close returns
         * before the disconnect completes.
         */
        public final void close() {

            if (client != null) {

                boolean isConnect = client.isConnected();

                TmsLog.debug("[[ close ]] isConnect: " + isConnect);

                if (!isConnect) {
                    return;
                }

                try {
                    client.disconnect(0, MqttManager.userName, new IMqttActionListener() {

                        @Override
                        public void onSuccess(IMqttToken token) {
                            TmsLog.debug("[[ close ]] onSuccess ");

                        }

                        @Override
                        public void onFailure(IMqttToken token, Throwable exception) {
                            TmsLog.error("[[ close ]] onFailure ");

                        }

                    });

                } catch(MqttException e) {
                    TmsLog.warn("[[ close ]] " + e.toString() );
                } catch(Exception e) {
                    // Do nothing.
                }

            } else {

                TmsLog.warn("[[ disconnect ]] client is null");
            }
        }


        /**
         * Disconnects a connected client; connects a client that is not connected.
         */
        public final void stopAfterRun() {

            if (client != null) {
                boolean isConnect = client.isConnected();

                TmsLog.debug("[[ beforeStopAfterRun ]] isConnect: " + isConnect);

                if (isConnect) {

                    try {
                        // No reconnect follows this disconnect; the listener only logs the
                        // outcome.
                        client.disconnect(0, MqttManager.userName, new IMqttActionListener() {

                            @Override
                            public void onSuccess(IMqttToken token) {
                                TmsLog.debug("[[ beforeStopAfterRun ]] onSuccess ");
                            }

                            @Override
                            public void onFailure(IMqttToken token, Throwable exception) {
                                TmsLog.error("[[ beforeStopAfterRun ]] onFailure ");
                            }

                        });


                    } catch (MqttException e) {
                        TmsLog.warn("[[ beforeStopAfterRun ]] " + e.toString() );
                    } catch(Exception e) {
                        // Do nothing.
                    }

                } else {
                    // start rebuilds options and client only when client is null, so here it just
                    // reconnects the existing client.
                    start();
                }

            }
        }


        /**
         * Runs the same checks and asynchronous disconnect as close; only the log tags differ.
         */
        public final void forceClose() {

            if (client != null) {

                boolean isConnect = client.isConnected();

                TmsLog.debug("[[ close ]] isConnect: " + isConnect);

                if (!isConnect) {
                    return;
                }

                try {
                    client.disconnect(0, MqttManager.userName, new IMqttActionListener() {

                        @Override
                        public void onSuccess(IMqttToken token) {
                            TmsLog.debug("[[ close ]] onSuccess ");

                        }

                        @Override
                        public void onFailure(IMqttToken token, Throwable exception) {
                            TmsLog.error("[[ close ]] onFailure ");

                        }

                    });

                } catch(MqttException e) {
                    TmsLog.warn("[[ forceClose ]] " + e.toString());
                } catch(Exception e) {
                    // Do nothing.
                }

            } else {

                TmsLog.warn("[[ forceClose ]] client is null");
            }
        }

        public final void createClient(String serverURI) {

            // Messages in flight are kept only in memory. The client id is the static user name,
            // so it must be set first; if construction throws, the error is logged and client
            // keeps its previous value, which is null for a new connection.
            MemoryPersistence persistence = new MemoryPersistence();
            try {
                client = new MqttAsyncClient(serverURI, MqttManager.userName, persistence);
            } catch (MqttException e) {
                TmsLog.error(e.toString() );
            }
        }

        public final void configure() {

            options = new MqttConnectOptions();

            // For the ssl protocol the stored certificate text becomes the socket factory; if this
            // throws, the method returns before clean session, keep-alive and credentials are set.
            if ( "ssl".equals(protocol) ) {
                try {
                    String cert = ConfigStore.getString(context, "ssl_sign_key");
                    ConfigStore.getString(context, "ssl_sign_pass");

                    options.setSocketFactory(SslHelper.getSocketFactory(new ByteArrayInputStream(cert.getBytes())));

                } catch (Exception e) {
                    TmsLog.error("[[ ConnectInfo ]] " + e.getMessage());
                    return;
                }

            }

            // With a clean session the broker keeps no subscriptions or queued messages between
            // connections.
            options.setCleanSession(true);
            options.setKeepAliveInterval(keepAlive);
            options.setUserName(MqttManager.userName);

            // The password is the app key stored by connect and must be non-null here.
            options.setPassword(MqttManager.password.toCharArray());

            options.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1 );
        }

        /**
         * Connection loss and arrived messages are only logged; nothing here reconnects or
         * processes payloads.
         */
        public MqttCallback callback = new MqttCallback() {

            @Override
            public void connectionLost(Throwable cause) {
                TmsLog.debug("[[ callback ]] connectionLost");
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {

                TmsLog.debug("[[ callback ]] messageArrived : topic[" + topic+"]" +"---message  : "+message);

            }

        };

        public IMqttActionListener actionListener = new IMqttActionListener() {

            @Override
            public void onSuccess(IMqttToken token) {
                TmsLog.debug("[[ actionLister ]] onSuccess ");
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                TmsLog.error("[[ actionLister ]] onFailure ");
            }

        };

        /**
         * The receiver locks the same object before calling start, so two starts cannot overlap. A
         * missing client is rebuilt first. The callback is set before connect so that arrivals are
         * caught, and the connect result arrives later through actionListener.
         */
        public final synchronized void start() {
            try {

                if(client == null) {
                    configure();
                    createClient(serverUri);
                }
                client.setCallback(callback);

                client.connect(options,  MqttManager.userName, actionListener);

            } catch (MqttSecurityException e) {
                TmsLog.error("[[ start ]] " + e.getMessage());
            } catch (MqttException e) {
                TmsLog.error("[[ start ]] " + e.toString());
            }
        }
    }
}

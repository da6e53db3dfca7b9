/*
 * Handles the deviceCert.m response. On "000" it records the registration and stores the user id,
 * key and server flags the response carries. It then resends any pending read and click lists and
 * stops the MQTT service when the license, halt or private-connection flags call for it. Unless
 * both log flags are "N", it also triggers the log upload. Whatever the code, the caller's
 * callback from CertCallback is invoked last with the same code and response.
 */
package app.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiClient;
import app.config.TmsLog;
import app.config.SdkSettings;
import app.config.StringUtil;

import crypto.KeyCipher;

import app.store.ConfigStore;

import com.tms.sdk.push.mqtt.MqttService;

public class DeviceCertCallback implements ApiClient.ResponseCallback {
    public final DeviceCert.CertCallback owner;

    public DeviceCertCallback(DeviceCert.CertCallback owner) {
        this.owner = owner;
    }

    public void onResponse(String code, JSONObject response) {
        // The completion status is saved before parsing. getString on an absent key throws
        // JSONException, which the outer catch swallows: values stored before that point persist,
        // later steps are skipped, and the caller's callback still runs.
        if ("000".equals(code)) {
            SdkSettings.saveDeviceCertStatus(this.owner.deviceCert.context, "devicecert_complete");
            DeviceCert deviceCert = this.owner.deviceCert;
            try {
                Context context = deviceCert.context;
                String appUserId = response.getString("appUserId");
                ConfigStore.put(context, "app_user_id", appUserId);
                // The user id is also written to the pref_tms SharedPreferences with
                // MODE_MULTI_PROCESS, and commit writes it synchronously before the next step.
                SharedPreferences.Editor editor = context.getSharedPreferences("pref_tms", Context.MODE_MULTI_PROCESS).edit();
                if (appUserId == null) {
                    TmsLog.error("[Prefs] value cannot be null");
                } else {
                    try {
                        editor.putString("pref_app_user_id", appUserId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    editor.commit();
                }

                ConfigStore.put(context, "enc_key", KeyCipher.convert(response.getString("encKey"), SdkSettings.decodeText()));
                // Only when the response has a license key is the stored flag replaced and
                // checked; without one the previous flag stays and the service is left running.
                // sdkHalt below follows the same rule.
                if (response.has("license")) {
                    ConfigStore.put(context, "license_flag", response.getString("license"));
                    if ("E".equals(SdkSettings.getLicenseFlag(context)) || "P".equals(SdkSettings.getLicenseFlag(context))) {
                        context.stopService(new Intent(context, MqttService.class));
                    }
                }

                if (response.has("sdkHalt")) {
                    ConfigStore.put(context, "sdk_lock_flag", response.getString("sdkHalt"));
                    if ("Y".equals(ConfigStore.get(context, "sdk_lock_flag"))) {
                        context.stopService(new Intent(context, MqttService.class));
                    }
                }

                ConfigStore.put(context, "api_log_flag", response.getString("collectApiLogFlag"));
                ConfigStore.put(context, "private_log_flag", response.getString("collectPrivateLogFlag"));
                // createDeviceCert compares against logined_cust_id to detect a new user, so it is
                // updated only after a successful registration and never with an empty id.
                if (!StringUtil.isEmpty(SdkSettings.getCustId(context))) {
                    ConfigStore.put(context, "logined_cust_id", SdkSettings.getCustId(context));
                }

                String notiFlag = response.getString("notiFlag");
                String mktFlag = response.getString("mktFlag");
                ConfigStore.put(context, "noti_flag", notiFlag);
                ConfigStore.put(context, "mkt_flag", mktFlag);
                // The callbacks for the pending read and click lists clear the stored lists only
                // on "000", so a failed send keeps them for the next successful registration.
                JSONArray readArray = SdkSettings.loadJsonArray(context, "read_list");
                if (readArray.length() > 0) {
                    new MessageReadSender(context).sendReadReceipts(readArray, new ReadListCallback(deviceCert, readArray));
                } else {
                    TmsLog.info("readArray is null");
                }

                JSONArray clickArray = SdkSettings.loadJsonArray(context, "click_list");
                if (clickArray.length() > 0) {
                    new ClickLogSender(context).sendClicks(clickArray, new ClickListCallback(deviceCert));
                } else {
                    TmsLog.info("clickArray is null");
                }

                if ("Y".equals(SdkSettings.getMqttFlag(context))) {
                    String privateFlag = response.getString("privateFlag");
                    ConfigStore.put(context, "private_flag", privateFlag);
                    if ("Y".equals(privateFlag)) {
                        String protocol = response.getString("privateProtocol");
                        String scheme = "";

                        try {
                            URI serverUri = new URI(SdkSettings.getMqttServerUrl(context));
                            if ("T".equals(protocol)) {
                                scheme = protocol.toLowerCase() + "cp";
                            } else if ("S".equals(protocol)) {
                                scheme = protocol.toLowerCase() + "sl";
                            }

                            if (scheme.equals(serverUri.getScheme())) {
                                ConfigStore.put(context, "private_protocol", protocol);
                            } else {
                                ConfigStore.put(context, "private_protocol", protocol);
                                context.stopService(new Intent(context, MqttService.class));
                            }
                        } catch (NullPointerException e) {
                            ConfigStore.put(context, "private_protocol", protocol);
                        }
                    } else {
                        // A privateFlag other than "Y" stops the service, and any exception from
                        // stopService is ignored.
                        try {
                            context.stopService(new Intent(context, MqttService.class));
                        } catch (Exception e) {
                        }
                    }
                }

                boolean loggingOff;
                // Logs are uploaded unless both stored flags are "N"; for example, api "Y" with
                // private "N" still uploads, and LogCollector then keeps only API rows.
                if ("N".equals(ConfigStore.get(context, "api_log_flag")) && "N".equals(ConfigStore.get(context, "private_log_flag"))) {
                    loggingOff = true;
                } else {
                    loggingOff = false;
                }

                if (!loggingOff) {
                    deviceCert.uploadYesterdayLogs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached for every code and after any swallowed parsing error, so the caller hears back
        // once per response.
        ApiClient.ResponseCallback callback = this.owner.callback;
        if (callback != null) {
            callback.onResponse(code, response);
        }

    }
}

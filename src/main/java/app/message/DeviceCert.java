/*
 * Drives device registration and the log upload that follows it. createDeviceCert clears a
 * launcher badge and the log database when needed and settles the stored UUID, then runs
 * DeviceCertTask. Its CertCallback sends deviceCert.m with buildDeviceInfo's payload whether the
 * token step succeeds or fails, and DeviceCertCallback later calls uploadYesterdayLogs. The
 * ApiClient singleton, its log database and its preference store are shared with the callbacks
 * that hold a reference to this object.
 */
package app.message;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tms.sdk.push.PushReceiver;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.config.DateUtils;
import app.config.DeviceUtils;
import app.config.PrefsHelper;
import app.config.PropertiesLoader;
import app.config.TmsLog;
import app.config.SdkSettings;
import app.notification.DeviceCertTask;

import app.store.ConfigStore;

import tms.dialog.DeviceInfo;

import app.db.MessageDatabase;

/**
 * Registers the device with the server: it builds the UUID, gets a push token, then sends
 * deviceCert.m.
 */
public class DeviceCert {
    public ApiClient client;

    public Context context;

    public MessageDatabase logDb;

    public PrefsHelper prefs;

    /**
     * client, logDb and prefs are all taken from the ApiClient singleton for this context, so
     * callbacks reach the same database and preference store through this object.
     */
    public DeviceCert(Context context) {
        ApiClient client = ApiClient.getInstance(context);
        this.client = client;
        this.context = context;
        this.logDb = client.logDatabase;
        this.prefs = client.preferenceStore;
    }

    /**
     * Each device lookup that can fail has its own fallback: the version name falls back to
     * "unknown", and the OS version, country and language fall back to an empty string, so one
     * failure does not drop the other fields. Null is returned only if JSONObject.put throws.
     */
    public JSONObject buildDeviceInfo() {
        try {
            JSONObject info = new JSONObject();
            info.put("appKey", SdkSettings.getAppKey(this.context));
            info.put("uuid", SdkSettings.getUuid(this.context));
            info.put("pushToken", SdkSettings.getRegistrationId(this.context));

            String versionName;
            try {
                versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = "unknown";
            }

            info.put("appVer", versionName);
            info.put("custId", SdkSettings.getCustId(this.context));
            info.put("sdkVer", "3.8.18");
            info.put("os", "A");

            String osVersion;
            try {
                osVersion = Build.VERSION.RELEASE;
            } catch (Exception e) {
                e.printStackTrace();
                osVersion = "";
            }

            info.put("osVer", osVersion);
            info.put("device", Build.MODEL);
            info.put("sessCnt", "1");

            String country;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    country = DeviceUtils.getLocale(this.context).getCountry();
                } else {
                    country = this.context.getResources().getConfiguration().locale.getCountry();
                }
            } catch (Exception e) {
                e.printStackTrace();
                country = "";
            }

            info.put("naCode", country);

            String language = "";
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    language = DeviceUtils.getLocale(this.context).getLanguage();
                } else {
                    language = this.context.getResources().getConfiguration().locale.getLanguage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            info.put("langCode", language);
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Order matters: the badge broadcast and log reset run first, and the UUID is settled before
     * DeviceCertTask starts. The server request is only sent from CertCallback once the token task
     * reports back, and the caller's callback finally receives the deviceCert.m response.
     */
    public void createDeviceCert(final ApiClient.ResponseCallback callback) {
        if (SdkSettings.isLauncherBadgeEnabled(this.context)) {
            String autoClear = ConfigStore.get(this.context, "launcher_badge_auto_clear_enabled");
            // An empty auto-clear setting counts as enabled: "" or "Y" sends the broadcast, while
            // "N" or any other stored value skips it.
            if (!TextUtils.isEmpty(autoClear) ? "Y".equals(autoClear) : true) {
                DeviceInfo.getInstance(this.context);
                Intent intent = new Intent(DeviceInfo.context, PushReceiver.class);
                intent.setAction("pushreceiver.badge.action");
                intent.putExtra("pushreceiver.badge.type", 4);
                intent.putExtra("pushreceiver.badge.extra", false);
                DeviceInfo.context.sendBroadcast(intent);
            }
        }

        // logined_cust_id is saved after a successful registration, so a different customer id
        // here means a new user and the log table is emptied before anything is collected for
        // them.
        if (!SdkSettings.getCustId(this.context).equals(ConfigStore.get(this.context, "logined_cust_id"))) {
            TmsLog.info("DeviceCert:new user");
            this.logDb.clearLogs();
        }

        String oldUuid = SdkSettings.getUuid(this.context);
        boolean created;
        // Any stored UUID longer than one character after trimming is kept; "" or a single
        // character triggers derivation.
        if (oldUuid.trim().length() > 1) {
            TmsLog.info("strOldUUID is exists, strOldUUID : " + oldUuid);
            created = false;
        } else {
            String enabled;
            try {
                enabled = PropertiesLoader.loadProperty(this.context, "enable_TmsUUID");
                // A missing, empty or unreadable enable_TmsUUID property defaults to "Y", so
                // derivation stays on unless the property holds some other value.
                if (enabled == null || enabled.length() <= 0) {
                    enabled = "Y";
                }
            } catch (Exception e) {
                TmsLog.error(e.getMessage());
                enabled = "Y";
            }

            TmsLog.info(String.format("createDeviceToken enable_SDK_UUID : %s / %s", enabled, "Y"));
            if (enabled.equals("Y") || enabled.isEmpty()) {
                String androidId = Settings.Secure.getString(this.context.getContentResolver(), "android_id");
                StringBuilder builder = new StringBuilder();
                String newUuid;
                try {
                    // One fixed android_id value is not used as a seed; devices reporting it get
                    // DeviceUtils.getDeviceUuid instead.
                    if ("9774d56d682e549c".equals(androidId)) {
                        TmsLog.warn("Not Support Devices Create androidID");
                        newUuid = DeviceUtils.getDeviceUuid(this.context);
                    } else {
                        // nameUUIDFromBytes hashes the UTF-8 bytes of android_id, so the same id
                        // yields the same UUID on every run; the text is padded with "0" up to 36
                        // characters.
                        UUID uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                        if (uuid != null) {
                            int padding = 36 - uuid.toString().length();
                            builder.append(uuid.toString());
                            for (int i = 0; i < padding; i++) {
                                builder.append("0");
                            }

                            newUuid = builder.toString();
                        } else {
                            newUuid = "";
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.getStackTrace();
                    newUuid = "";
                }

                // The UUID is written only when it differs from the stored one; "created" only
                // feeds the log line below.
                if (!oldUuid.equals(newUuid)) {
                    TmsLog.info("ChangeNewUUID : " + newUuid);
                    ConfigStore.put(this.context, "uuid", newUuid);
                    created = true;
                } else {
                    created = false;
                }
            } else {
                created = false;
            }
        }

        StringBuilder message = new StringBuilder();
        message.append("Device Cert request get UUID : ");
        message.append(created ? "Created" : "Exists");
        TmsLog.info(message.toString());

        // CertCallback carries this object and the caller's callback into the request step that
        // runs after the token task finishes.
        new DeviceCertTask(this.context, SdkSettings.getGcmProjectId(this.context), new CertCallback(this, callback)).execute(new String[0]);
    }

    /**
     * Sends logs starting from the stored "yesterday" date. If isAfter throws, dayPassed stays
     * false. With oneday_log "Y" the logs up to yesterday are already sent, so nothing is sent.
     */
    public final void uploadYesterdayLogs() {
        String day = ConfigStore.get(this.context, "yesterday");
        String today = DateUtils.currentDate();

        boolean dayPassed = false;
        try {
            // When DateUtils.isAfter(day, today) holds, oneday_log is reset to "N", which reopens
            // uploading below.
            dayPassed = DateUtils.isAfter(day, today);
        } catch (Exception e) {
        }

        if (dayPassed) {
            ConfigStore.put(this.context, "oneday_log", "N");
        }

        if (!"Y".equals(ConfigStore.get(this.context, "oneday_log"))) {
            // With no stored date the range starts today, and that date is saved so
            // LogCleanupCallback later deletes from the same start.
            if (day.equals("")) {
                day = DateUtils.currentDate();
                ConfigStore.put(this.context, "yesterday", day);
            }

            LogCollector collector = new LogCollector(this.context);

            try {
                // collectLogs returns null when no row exists in the range, which includes a
                // DateUtils.daysBetween result of 0, and then nothing is posted. On success
                // LogCleanupCallback deletes the sent days; it has no listener to notify.
                JSONObject logs = collector.collectLogs(day);
                if (logs != null) {
                    collector.apiClient.request("collectLog.m", logs, new LogCleanupCallback(collector, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /** Listener of the token task; sends the device certificate request and keeps the caller's callback. */
    public static class CertCallback implements DeviceCertTask.Listener {
        public final DeviceCert deviceCert;

        public final ApiClient.ResponseCallback callback;

        CertCallback(DeviceCert deviceCert, ApiClient.ResponseCallback callback) {
            this.deviceCert = deviceCert;
            this.callback = callback;
        }

        /**
         * onSuccess saves the returned token before requesting; onFailure requests without saving,
         * so registration is still attempted with whatever token SdkSettings already holds.
         */
        public void onSuccess(String token, boolean changed) {
            SdkSettings.savePushToken(this.deviceCert.context, token);
            this.requestCert();
        }

        public void onFailure(String message, Exception error) {
            this.requestCert();
        }

        /**
         * buildDeviceInfo may return null and is passed on as is; DeviceCertCallback gets this
         * listener so it can reach both the DeviceCert and the caller's callback.
         */
        private void requestCert() {
            TmsLog.info("Device Cert requested");

            try {
                this.deviceCert.client.request("deviceCert.m", this.deviceCert.buildDeviceInfo(), new DeviceCertCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

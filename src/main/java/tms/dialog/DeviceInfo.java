/*
 * Keeps one DeviceInfo plus a static Context for device and push data. The first getInstance call
 * creates the instance, and its constructor initialises MessageDatabase and writes defaults for
 * settings that are still empty. Every call then swaps in the caller's context and starts a
 * DeviceCertTask when the stored registration id is empty or equals "noToken". The getters read
 * the icon, UUID and token through whichever context was stored last.
 */
package tms.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import app.config.SdkSettings;
import app.config.StringUtil;
import app.config.TmsLog;
import app.notification.DeviceCertTask;

import app.store.ConfigStore;

import app.db.MessageDatabase;

import java.io.Serializable;

/**
 * Process-wide instance, created through getInstance. The static context is replaced on every
 * getInstance call.
 */
public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /*===== instance =====*/
    public static DeviceInfo instance;
    public static Context context;

    /*===== constructor =====*/
    public DeviceInfo(Context context) {
        // The database is initialised before any setting is read or written.
        MessageDatabase.init(context);

        TmsLog.debug("Version:3.8.18,UpdateDate:202004201117");
        // 기본값 설정
        if (StringUtil.isEmpty(ConfigStore.get(context, "ring_flag"))) {
            ConfigStore.put(context, "ring_flag", "Y");
        }
        if (StringUtil.isEmpty(ConfigStore.get(context, "vibe_flag"))) {
            ConfigStore.put(context, "vibe_flag", "Y");
        }
        if (StringUtil.isEmpty(ConfigStore.get(context, "alert_flag"))) {
            ConfigStore.put(context, "alert_flag", "N");
        }
        if (StringUtil.isEmpty(ConfigStore.get(context, "logined_state"))) {
            ConfigStore.put(context, "logined_state", "N");
        }
        if (StringUtil.isEmpty(ConfigStore.get(context, "max_user_msg_id"))) {
            ConfigStore.put(context, "max_user_msg_id", "-1");
        }
    }

    public static DeviceInfo getInstance(Context context) {

        // The project id is only logged here; the task below reads it again.
        String projectId = SdkSettings.getGcmProjectId(context);
        TmsLog.info("getInstance:projectId=" + projectId);
        if (instance == null) {
            instance = new DeviceInfo(context);
        }

        // This assigns the static field through the instance, so it changes the context for every
        // user of the class.
        instance.context = context;
        String registrationId = SdkSettings.getRegistrationId(context);
        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(registrationId) || "noToken".equals(registrationId)) {
            DeviceCertTask task = new DeviceCertTask(context, SdkSettings.getGcmProjectId(context), null);
            task.execute();
        }

        return instance;
    }

    public Bitmap getLargeIcon() {
        String imgstr = ConfigStore.get(context, "largeIconBitmap");
        // The icon is stored as Base64 text. decodeByteArray returns null when the bytes are not a
        // decodable image.
        byte[] imgdata = Base64.decode(imgstr, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imgdata, 0, imgdata.length);
    }

    public String getUuid() {
        return SdkSettings.getUuid(context);
    }

    public String getPushToken() {
        return SdkSettings.getRegistrationId(context);
    }
}

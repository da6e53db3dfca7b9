package support;

import org.json.JSONObject;

import app.api.ApiClient;
import app.config.TmsLog;
import kr.co.zaltatra.missha.NuncApplication;
import tms.dialog.DeviceInfo;

/**
 * The app's callback of the device certificate requested at start; logs the result with the
 * device's ids.
 */
public class DeviceCertCallback implements ApiClient.ResponseCallback {
    public final NuncApplication application;
    public final DeviceInfo deviceInfo;

    public DeviceCertCallback(NuncApplication application, DeviceInfo deviceInfo) {
        this.application = application;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onResponse(String code, JSONObject data) {
        // One line records the response code, the device's uuid and push token, and the data. The
        // callback changes no state.
        TmsLog.info("deviceCert:" + code + " uuid=" + deviceInfo.getUuid() + " token=" + deviceInfo.getPushToken()
                + " " + data);
    }
}

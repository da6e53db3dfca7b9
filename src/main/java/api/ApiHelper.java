/*
 * Builds the uuid-keyed request bodies for reading and changing push consent and sends each
 * through ApiService. ConfigResponseHandler then routes the answer to the given listener.
 */
package api;

import android.content.Context;

import com.google.gson.JsonObject;

import app.listener.CallbackListener;
import tms.dialog.DeviceInfo;

/**
 * 푸시 수신 동의 조회/변경 (기기 uuid 기준)
 */
public class ApiHelper {

    public static void fetchPushAgreement(Context context, CallbackListener listener) {
        JsonObject params = new JsonObject();
        params.addProperty("uuid", DeviceInfo.getInstance(context).getUuid());
        ApiService.getInstance().getPushAgreement(params).enqueue(new ConfigResponseHandler(listener));
    }

    /**
     * @param notiFlag 앱 알림 수신
     * @param mktFlag  광고성(마케팅) 알림 수신
     */
    public static void updatePushAgreement(Context context, String notiFlag, String mktFlag, CallbackListener listener) {
        JsonObject params = new JsonObject();
        params.addProperty("uuid", DeviceInfo.getInstance(context).getUuid());
        params.addProperty("notiFlag", notiFlag);
        // The marketing flag goes out under the key pushYn, while the app notification flag keeps
        // its own name, notiFlag.
        params.addProperty("pushYn", mktFlag);
        ApiService.getInstance().updatePushAgreement(params).enqueue(new ConfigResponseHandler(listener));
    }
}

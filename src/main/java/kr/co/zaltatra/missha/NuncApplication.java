package kr.co.zaltatra.missha;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.tms.sdk.DefaultDialog;

import app.message.DeviceCert;

import app.config.TmsLog;

import io.branch.referral.Branch;

import tms.dialog.DeviceInfo;

import kr.co.zaltatra.missha.utils.tms.NotificationClickReceiver;

import app.store.ConfigStore;

import com.facebook.FacebookSdk;

import support.CookieClearCallback;
import support.DeviceCertCallback;
import support.PrefUtils;

/**
 * Application entry point that sets up shared preferences, the Facebook SDK, deep linking, WebView
 * cookies and the TMS push configuration before any activity runs.
 */
public class NuncApplication extends Application {
    /**
     * Set in onCreate and volatile so other threads see the assigned instance; it is null until
     * onCreate has run.
     */
    public static volatile NuncApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so code reached from the later initialisation steps can already reach the
        // application through the static field.
        instance = this;

        // Only fills the shared preferences when they are unset, so a value already placed there
        // is kept; mode 0 is MODE_PRIVATE.
        if (PrefUtils.preferences == null) {
            PrefUtils.preferences = getSharedPreferences(getPackageName(), 0);
        }

        FacebookSdk.sdkInitialize(this, null);

        Branch.getAutoInstance(this);

        // 웹뷰 세션 쿠키 삭제
        CookieManager.getInstance().removeSessionCookies(new CookieClearCallback(this));

        // Runs last, after preferences and cookies are set up; it ends by starting device
        // certificate creation for TMS.
        setTmsConfig();
    }

    /**
     * Writes every TMS option into ConfigStore and then requests the device certificate; the
     * options must be stored before createDeviceCert so that step can read them.
     */
    private void setTmsConfig() {
        String googleProjectId = getString(R.string.firebase_sender_id);
        String appId = getString(R.string.tms_server_app_key);
        String serverUrl = getString(R.string.tms_server_api_url);
        // Brand purple, used further down as the background of the right (confirm) in-app message
        // button.
        int color = Color.parseColor("#8148DA");

        Context context = getApplicationContext();

        // Obtained before the DeviceInfo.context writes below and passed to the certificate
        // callback; those writes go through DeviceInfo.context, not the local context.
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);

        // GCM 센더아이디는 컨피그 파일에서 설정한다.
        if (!TextUtils.isEmpty("googleProjectId") && !TextUtils.isEmpty(googleProjectId))
            ConfigStore.putString(context, "gcm_project_id", googleProjectId);

        // APP KEY
        if (!TextUtils.isEmpty(appId))
            ConfigStore.putString(context, "app_key", appId);

        // 서버 URL
        if (!TextUtils.isEmpty("serverUrl") && !TextUtils.isEmpty(serverUrl))
            ConfigStore.putString(context, "server_url", serverUrl);

        // 디버그로그 설정
        ConfigStore.putString(context, "debug_flag", "Y"); // Y:Y/N = On/Off
        // Logging is switched on in code in addition to the stored debug_flag value.
        TmsLog.enabled = true;

        if (!TextUtils.isEmpty("TMS")) {
            // The log tag is stored under its own key, so debug_flag keeps the "Y" stored above.
            ConfigStore.putString(context, "debug_tag", "TMS");
            TmsLog.tag = "TMS";
        }

        // MQTT 사용여부 설정
        ConfigStore.putString(context, "mqtt_flag", "N"); // Y:Y/N = On/Off

        // Both MQTT URLs are null, so the block below stores nothing and any MQTT URLs saved
        // earlier stay in ConfigStore.
        String mqtt_server_ssl_url_1 = null;
        String mqtt_server_tcp_url_1 = null;

        if(!TextUtils.isEmpty(mqtt_server_ssl_url_1) || !TextUtils.isEmpty(mqtt_server_tcp_url_1)) {
            String mqtt_server_urls[] = {mqtt_server_ssl_url_1,mqtt_server_tcp_url_1};
            if(!TextUtils.isEmpty(mqtt_server_urls[0]))
                ConfigStore.putString(context, "mqtt_server_ssl_url", mqtt_server_urls[0]);
            if(!TextUtils.isEmpty(mqtt_server_urls[1]))
                ConfigStore.putString(context, "mqtt_server_tcp_url", mqtt_server_urls[1]);
        }

        // 푸시 수신 관련 설정
        ConfigStore.putString(DeviceInfo.context, "big_text_mode", "Y");
        ConfigStore.putString(DeviceInfo.context, "noti_group_flag", "Y");
        ConfigStore.putString(DeviceInfo.context, "notification_stackable", "Y");

        // FCM 수신시 진동/벨소리/화면켜기 기능 동작여부 설정
        ConfigStore.putString(DeviceInfo.context, "vibe_flag", "Y"); // Y:Y/N = On/Off
        ConfigStore.putString(DeviceInfo.context, "ring_flag", "Y"); // Y:Y/N = On/Off
        ConfigStore.putString(DeviceInfo.context, "alert_flag", "N");
        ConfigStore.putString(DeviceInfo.context, "ispopup_activity", "N");
        ConfigStore.putString(DeviceInfo.context, "screen_wakeup_flag", "Y");

        // 노티바 아이콘 및 사운드 설정
        ConfigStore.putString(DeviceInfo.context, "TMS_SET_ICON", String.valueOf(R.drawable.notification_icon));
        ConfigStore.putString(DeviceInfo.context, "TMS_SET_LARGE_ICON", String.valueOf(R.mipmap.ic_launcher));
        // A sound value of 0 is stored as "0".
        ConfigStore.putString(DeviceInfo.context, "TMS_SET_NOTI_SOUND", String.valueOf(0));

        // 푸시 팝업으로 띄워줄 액티비티
        ConfigStore.putString(DeviceInfo.context, "push_popup_activity", DefaultDialog.class.getCanonicalName());

        // Notification 채널 관련 설정.
        ConfigStore.putString(DeviceInfo.context, "notification_channel_name", "nunc"); // Notification 채널명.
        ConfigStore.putString(DeviceInfo.context, "notification_channel_description", ""); // Notification  채널 설명.
        ConfigStore.putString(DeviceInfo.context, "can_modify_notification_channel_by_user", "Y"); // 사용자가 채널명과 채널 설명에 대한 수정권한을 부여할 것인지 말것인지 지정

        // 노티바 아이템의 클릭이벤트 처리를 설정.
        if (!TextUtils.isEmpty("clickAction"))
            ConfigStore.putString(DeviceInfo.context, "noti_receiver_action", "clickAction"); // 리시버가 받아낼 Action을 지정.

        ConfigStore.putString(DeviceInfo.context, "noti_receiver_class", NotificationClickReceiver.class.getCanonicalName()); // 해당 액션을 받아내는 리시버를 지정해준다.

        String pushReceiverAction = null;
        if (!TextUtils.isEmpty(pushReceiverAction))
            ConfigStore.putString(DeviceInfo.context, "push_receiver_action", pushReceiverAction);

        // 방해금지 시간대 설정 (시작시간 + 종료시간)
        String DNDStartTime = null;
        String DNDStopTime = null;

        // The stored value is the start and stop strings joined, e.g. "2200" + "0800" gives
        // "22000800".
        if (!TextUtils.isEmpty(DNDStartTime) && !TextUtils.isEmpty(DNDStartTime))
            ConfigStore.putString(DeviceInfo.context, "do_not_disturb_time", DNDStartTime + DNDStopTime); // NNNN = DO_NOT_DISTURB_TIME

        // 뱃지 설정
        ConfigStore.putString(DeviceInfo.context, "noti_o_badge", "Y");
        ConfigStore.putString(DeviceInfo.context, "launcher_badge_enabled", "Y"); // 뱃지 사용여부 설정
        ConfigStore.putString(DeviceInfo.context, "launcher_badge_auto_update_enabled", "Y");

        // 인앱 메시지 표출방식에 대한 설정
        ConfigStore.putString(DeviceInfo.context, "isCancellable","Y");
        ConfigStore.putString(DeviceInfo.context, "hasShadow","N");
        ConfigStore.putString(DeviceInfo.context, "isDimOnOutside","Y");
        ConfigStore.putString(DeviceInfo.context, "hasTransition","N");
        ConfigStore.putString(DeviceInfo.context, "showOnLockScreen","N");

        // 인앱 메시지 표출방식에 대한 스타일 설정
        ConfigStore.putString(DeviceInfo.context, "backgroundColor", String.valueOf(Color.WHITE)); // 다이얼로그 전체 배경 색상값
        ConfigStore.putString(DeviceInfo.context, "titleTextColor", String.valueOf(Color.BLACK)); // 메시지의 TITLE 글자 색상값
        ConfigStore.putString(DeviceInfo.context, "contentTextColor", String.valueOf(Color.BLACK)); // 메시지의 내용 글자 색상값
        ConfigStore.putString(DeviceInfo.context, "leftButtonTextColor", String.valueOf(Color.BLACK)); // 좌측(취소) 버튼의 글자 색상값
        ConfigStore.putString(DeviceInfo.context, "leftButtonBackgroundColor", String.valueOf(Color.WHITE)); // 좌측(취소) 버튼의 배경 색상값
        ConfigStore.putString(DeviceInfo.context, "rightButtonTextColor", String.valueOf(Color.WHITE)); // 우측(확인) 버튼의 글자 색상값
        ConfigStore.putString(DeviceInfo.context, "rightButtonBackgroundColor", String.valueOf(color)); // 우측(확인) 버튼의 배경 색상값
        ConfigStore.putString(DeviceInfo.context, "leftButtonText", "취소"); // 좌측(취소) 버튼의 글자 내용
        ConfigStore.putString(DeviceInfo.context, "rightButtonText", "확인"); // 우측(확인) 버튼의 글자 내용

        // 인앱 메시지 버튼클릭 액션에 대한 설정
        if (!TextUtils.isEmpty("sdk.defaultdialog.click.left"))
            ConfigStore.putString(DeviceInfo.context, "leftButtonClickListenerAction", "sdk.defaultdialog.click.left");
        if (!TextUtils.isEmpty("rightButtonAction"))
            ConfigStore.putString(DeviceInfo.context, "rightButtonClickListenerAction", "rightButtonAction");
        ConfigStore.putString(DeviceInfo.context, "rightButtonClickListenerReceiver", NotificationClickReceiver.class.getCanonicalName()); // 버튼 클릭이벤트를 수신하는 리시버 클래스

        //TMS 초기화를 위한 디바이스 생성 수행.
        DeviceCert deviceCert = new DeviceCert(this);
        // Must stay the final step, because it runs after all the configuration above has been
        // written.
        deviceCert.createDeviceCert(new DeviceCertCallback(this, deviceInfo));
    }
}

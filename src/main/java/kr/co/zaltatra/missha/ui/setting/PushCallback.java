/*
 * Handles the reply to a marketing push agreement update for SettingActivity. onResult toasts the
 * raw result string. onEvent can toast a notice built from the switch's current state, then turns
 * the switch on only when the requested value is "Y" (any case) and device notifications are on.
 */
package kr.co.zaltatra.missha.ui.setting;

import app.listener.CallbackListener;

import com.google.gson.JsonObject;

import app.util2.AppUtils;

public class PushCallback implements CallbackListener {

    public final SettingActivity settingActivity;
    public final boolean showResult;
    public final String pushValue;

    public PushCallback(SettingActivity settingActivity, boolean showResult, String pushValue) {
        this.settingActivity = settingActivity;
        this.showResult = showResult;
        this.pushValue = pushValue;
    }

    @Override
    public void onResult(String resultStr) {
        settingActivity.showToast("" + resultStr);
    }

    @Override
    public void onEvent(JsonObject data) {

        if(showResult) {
            // The notice reflects the switch before it is reset below.
            settingActivity.showToast(AppUtils.buildNoticeMessage(settingActivity.mSwitchAlarm.isChecked()?"Y":"N"));
        }
        // For example, pushValue "y" with notifications off ends with the switch off.
        if(pushValue.equalsIgnoreCase("Y") && settingActivity.pushEnabled){
            settingActivity.mSwitchAlarm.setChecked(true);
        }else{
            settingActivity.mSwitchAlarm.setChecked(false);
        }

    }
}
